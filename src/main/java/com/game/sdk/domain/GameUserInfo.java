/*
 * Serializable holder of one game account, so it can be put into an Intent or Bundle.
 */
package com.game.sdk.domain;

import java.io.Serializable;

/**
 * 游戏帐号
 */
public class GameUserInfo implements Serializable {
    public String gameUserid;
    public String gameUsername;
    public String gameid;
}
