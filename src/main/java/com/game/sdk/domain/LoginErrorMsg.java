/*
 * Pairs a numeric code with a message, both set by the constructor; toString shows both for
 * printing.
 */
package com.game.sdk.domain;

/**
 * 登录失败回调给游戏的数据
 */
public class LoginErrorMsg {
    public int code;
    public String msg;

    public LoginErrorMsg(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "LoginErrorMsg{code=" + code + ", msg='" + msg + "'}";
    }
}
