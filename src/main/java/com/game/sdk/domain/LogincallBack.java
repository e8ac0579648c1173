/*
 * Public login fields; toString leaves out udtoken, so printing the object shows only the name and
 * id.
 */
package com.game.sdk.domain;

/**
 * 登录成功回调给游戏的数据
 */
public class LogincallBack {
    public String username;
    public String userId;
    public String udtoken;

    @Override
    public String toString() {
        return "LogincallBack{username='" + username + "', userId='" + userId + "'}";
    }
}
