/*
 * Game-side callback: success receives a LogincallBack, and failure receives a LoginErrorMsg.
 */
package com.game.sdk.domain;

/**
 * 游戏的登录回调
 */
public interface OnLoginListener {
    void loginSuccess(LogincallBack logincallBack);

    void loginError(LoginErrorMsg errorMsg);
}
