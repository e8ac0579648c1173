/*
 * Receives SDK login results plus notifications for account switch and logout.
 */
package com.game.sdk.domain;

public interface YXFSDKListener {
	public void onLoginResult(LoginResult result);


    void onSwitchResult();

    void onLoginOut();
}
