/*
 * Serializable account record that ResultCode's parsers fill field by field. Its own
 * JsonParseInterface methods return null or do nothing, so it never reads or writes JSON itself.
 */
package com.game.sdk.domain;

import java.io.Serializable;

import org.json.JSONObject;

public class YxfUserInfo implements JsonParseInterface, Serializable {
	private static final String TAG = "-----YxfUserInfo-----";
	/** uid uid用户ID */
	public String uid;
    /** email 邮箱 */
    public String email;
    /** flag */
    public String flag;
    /** gameid  游戏id */
    public String gameid;
    /** memkey 游戏标识 */
    public String memkey;
    /** mobile 手机号码 */
    public String mobile;
    /** nickname 昵称 */
    public String nickname;
    /** password  密码*/
    public String password;
    /** username 用户名 */
    public String username;
    /** headImg  头像*/
    public String headImg;
    /** gameUsername  游戏用户名*/
    public String gameUsername;
    /**
     * No ResultCode parser sets gameUserid or gameUsername, so they stay null unless set
     * elsewhere.
     */
    public String gameUserid;

    @Override
    public String toString() {
        // A non-null password prints as ****** so that logged objects hide it, while a null
        // password prints as null. All other fields print as stored.
        return "YxfUserInfo{" +
                "uid='" + uid + '\'' +
                ", email='" + email + '\'' +
                ", flag='" + flag + '\'' +
                ", gameid='" + gameid + '\'' +
                ", memkey='" + memkey + '\'' +
                ", mobile='" + mobile + '\'' +
                ", nickname='" + nickname + '\'' +
                ", password='" + (password == null ? null : "******") + '\'' +
                ", username='" + username + '\'' +
                ", headImg='" + headImg + '\'' +
                ", gameUsername='" + gameUsername + '\'' +
                ", gameUserid='" + gameUserid + '\'' +
                '}';
    }

    @Override
    public String getShotName() {
        return null;
    }

    @Override
    public JSONObject buildJson() {
        return null;
    }

    /**
     * Leaves every field as it is; ResultCode assigns the fields directly.
     */
    @Override
    public void parseJson(JSONObject json) {

    }

}
