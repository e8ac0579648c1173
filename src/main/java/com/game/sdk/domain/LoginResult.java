/*
 * Plain holder of three public strings, with no behaviour of its own.
 */
package com.game.sdk.domain;

/**
 * 登录结果，YXFSDKListener.onLoginResult 的参数
 */
public class LoginResult {
    public String username;
    public String userId;
    public String token;
}
