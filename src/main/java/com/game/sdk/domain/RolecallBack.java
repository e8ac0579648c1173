/*
 * Status code and message handed to both onRoleListener callbacks; toString prints the two values.
 */
package com.game.sdk.domain;

/**
 * 角色回调
 */
public class RolecallBack {
    private static final String TAG = "-----RolecallBack-----";

    /**
     * 状态码
     */
    public int code;
    /**
     * 消息提示
     */
    public String msg;

    @Override
    public String toString() {
        return "code = "+code+
                ", 消息提示 = '" + msg + '\'' +
                '}';
    }

}
