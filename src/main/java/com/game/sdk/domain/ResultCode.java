/*
 * Holds the parsed result of SDK server replies. Each parse method takes a JSONObject reply and
 * fills code and message, plus only the fields that reply carries. Missing or null keys fall back
 * to code 1 and empty strings. The richer replies (phone verify, password login, quick login,
 * avatar upload) read their nested data only when code is 0, and build YxfUserInfo and
 * GameUserInfo objects into the list fields. A JSONException is printed and swallowed, so fields
 * assigned before the failing key keep their new values and later ones stay as they were.
 */
package com.game.sdk.domain;

import com.game.sdk.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is public and mutable. A parse method writes only the fields its own reply uses, so
 * values left by an earlier parse into the same instance remain in the others.
 */
public class ResultCode implements JsonParseInterface, Serializable {
    /**
     * Log tag passed to LogUtil.getInstance for the debug lines below.
     */
    private static final String TAG = "-----ResultCode-----";
    /** 状态码 */
    public int code;
    /** 消息内容 */
    public String message;
    /** 邮箱 */
    public String email;
    /** password */
    public String password;
    /** 用户id */
    public String id;
    /** mobile 手机号码 */
    public String mobile;
    /** username 用户名 */
    public String username;
    /** memkey 游戏标识 */
    public String memkey;
    /**
     * Set only by pwdResult when ismobile is not "YES", from the userInfo object; that is the only
     * reader here that fills headImg.
     */
    public YxfUserInfo yxfUserInfo;
    /**
     * Replaced with a fresh list by phoneVertifyResult, by pwdResult when ismobile is "YES", and
     * by quickResult, which adds exactly one entry.
     */
    public List<YxfUserInfo> yxfUserList;
    /**
     * Filled only by the non-mobile branch of pwdResult, from gameUserVoList.
     */
    public List<GameUserInfo> gameUserList;
    /**
     * Set by getRedPoint from the reply's status key and kept as the raw string.
     */
    public String status;
    /** "YES" 时解析 fanUserVoList，否则解析 gameUserVoList 和 userInfo */
    public String ismobile;
    /** image 图片路径 */
    public String image;
    /** latestVersion   最新版本号 */
    public String latestVersion;
    /** method */
    public String method;
    /** url */
    public String url;

    @Override
    public String getShotName() {
        return null;
    }

    @Override
    public JSONObject buildJson() {
        return null;
    }

    /**
     * Does nothing; replies are read through the named methods below instead.
     */
    @Override
    public void parseJson(JSONObject json) {

    }

    public void getQuickAccountPwd(JSONObject json) {

        try {
            // A missing or null code becomes 1, not 0, so the code == 0 success checks in this
            // class fail for such a reply. For example, {"message":"x"} gives code 1 and message
            // "x".
            code =json.isNull("code")?1:json.getInt("code");
            // Null or missing keys become empty strings rather than null, the same rule every
            // reader in this class follows.
            password=json.isNull("password")?"":json.getString("password");
            username=json.isNull("username")?"":json.getString("username");
            message=json.isNull("message")?"":json.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the whole reply but keeps only code and message.
     */
    public void getUserGameInfo(JSONObject json) {

        try {
            LogUtil.getInstance(TAG).d("getUserGameInfo--------- json = " + json);
            code =json.isNull("code")?1:json.getInt("code");
            message=json.isNull("message")?"":json.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getMember(JSONObject json) {
        try {
            LogUtil.getInstance(TAG).d("getMember--------- json = " + json);
            code =json.isNull("code")?1:json.getInt("code");
            email =json.isNull("email")?"":json.getString("email");
            // The reply's userid key is stored in id, while the nested user objects elsewhere map
            // their id key to YxfUserInfo.uid.
            id =json.isNull("userid")?"":json.getString("userid");
            mobile=json.isNull("mobile")?"":json.getString("mobile");
            username=json.isNull("username")?"":json.getString("username");
            message=json.isNull("message")?"":json.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getMobileSms(JSONObject json) {
        try {
            code =json.isNull("code")?1:json.getInt("code");
            message=json.isNull("message")?"":json.getString("message");
            mobile=json.isNull("mobile")?"":json.getString("mobile");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as getMobileSms, but also keeps username.
     */
    public void getPwdSms(JSONObject json){
        try {
            code =json.isNull("code")?1:json.getInt("code");
            message=json.isNull("message")?"":json.getString("message");
            mobile=json.isNull("mobile")?"":json.getString("mobile");
            username=json.isNull("username")?"":json.getString("username");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void phoneVertifyResult(JSONObject json){
        try {
            code =json.isNull("code")?1:json.getInt("code");
            message=json.isNull("message")?"":json.getString("message");
            LogUtil.getInstance(TAG).d("phoneVertifyResult--------- code = " + code + ", message = " + message);
            // The data array is read only on success; for any other code, yxfUserList is left as
            // it was.
            if (code == 0) {
                // If data is absent, getJSONArray throws before the list is replaced. If an item
                // fails mid-loop, yxfUserList already points at the new list and holds only the
                // entries added so far.
                JSONArray users = json.getJSONArray("data");
                yxfUserList = new ArrayList<>();
                for (int i = 0; i < users.length(); i++) {
                    JSONObject item = users.getJSONObject(i);

                    YxfUserInfo user = new YxfUserInfo();

                    user.email = item.isNull("email") ? "" : item.getString("email");
                    user.flag = item.isNull("flag") ? "" : item.getString("flag");
                    user.gameid = item.isNull("gameid") ? "" : item.getString("gameid");
                    // Each item's id key goes into uid.
                    user.uid = item.isNull("id") ? "" : item.getString("id");
                    user.memkey = item.isNull("memkey") ? "" : item.getString("memkey");
                    user.mobile = item.isNull("mobile") ? "" : item.getString("mobile");
                    user.nickname = item.isNull("nickname") ? "" : item.getString("nickname");
                    user.password = item.isNull("password") ? "" : item.getString("password");
                    user.username = item.isNull("username") ? "" : item.getString("username");

                    yxfUserList.add(user);
                }
                // Logs the id and username of each parsed user for debugging and changes no state.
                for (int i = 0; i < yxfUserList.size(); i++) {
                    LogUtil.getInstance(TAG).d("phoneVertifyResult---id = " + yxfUserList.get(i).uid);
                    LogUtil.getInstance(TAG).d("phoneVertifyResult---yxfUserList = " + yxfUserList.get(i).username);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void uploadAvatarResult(JSONObject json){
        try {
            code =json.isNull("code")?1:json.getInt("code");
            message=json.isNull("message")?"":json.getString("message");
            LogUtil.getInstance(TAG).d("uploadAvatarResult--------- json = " + json);
            if (code == 0) {
                // data must be an object when code is 0. Otherwise the JSONException leaves image
                // unchanged while code and message are already updated.
                JSONObject data = json.getJSONObject("data");
                image = data.isNull("image") ? "" : data.getString("image");
                // platform is read only for the log line and is not stored.
                String platform = data.isNull("platform") ? "" : data.getString("platform");
                LogUtil.getInstance(TAG).d("uploadAvatarResult---image = " + image);
                LogUtil.getInstance(TAG).d("uploadAvatarResult---platform = " + platform);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void pwdResult(JSONObject json){
        try {
            code =json.isNull("code")?1:json.getInt("code");
            message=json.isNull("message")?"":json.getString("message");
            // Read before the branch, so it is stored even for failure codes.
            ismobile =json.isNull("ismobile")?"":json.getString("ismobile");
            LogUtil.getInstance(TAG).d("pwdResult--------- code = " + code + ", message = " + message + ", ismobile = " + ismobile);
            if(code==0){
                // The constant-first equals handles an empty ismobile. Any value other than
                // exactly "YES", case included, takes the game-user branch.
                if ("YES".equals(ismobile)) {
                    JSONArray users = json.getJSONArray("fanUserVoList");
                    yxfUserList = new ArrayList<>();
                    for (int j = 0; j < users.length(); j++) {
                        JSONObject item = users.getJSONObject(j);

                        YxfUserInfo user = new YxfUserInfo();

                        user.email = item.isNull("email") ? "" : item.getString("email");
                        user.flag = item.isNull("flag") ? "" : item.getString("flag");
                        user.gameid = item.isNull("gameid") ? "" : item.getString("gameid");
                        user.uid = item.isNull("id") ? "" : item.getString("id");
                        user.memkey = item.isNull("memkey") ? "" : item.getString("memkey");
                        user.mobile = item.isNull("mobile") ? "" : item.getString("mobile");
                        user.nickname = item.isNull("nickname") ? "" : item.getString("nickname");
                        user.password = item.isNull("password") ? "" : item.getString("password");
                        user.username = item.isNull("username") ? "" : item.getString("username");

                        yxfUserList.add(user);
                    }
                    for (int i = 0; i < yxfUserList.size(); i++) {
                        LogUtil.getInstance(TAG).d("pwdResult---id = " + yxfUserList.get(i).uid);
                        LogUtil.getInstance(TAG).d("pwdResult---yxfUserList = " + yxfUserList.get(i).username);
                    }
                }else {
                    // This branch needs both gameUserVoList and userInfo. If userInfo is missing,
                    // gameUserList is already replaced but yxfUserInfo keeps its old value.
                    JSONArray gameUsers = json.getJSONArray("gameUserVoList");
                    gameUserList = new ArrayList<>();
                    for (int k = 0; k < gameUsers.length(); k++) {
                        JSONObject item = gameUsers.getJSONObject(k);
                        GameUserInfo gameUserInfo = new GameUserInfo();
                        gameUserInfo.gameUserid = item.isNull("gameUserid") ? "" : item.getString("gameUserid");
                        gameUserInfo.gameUsername =item.isNull("gameUsername")?"":item.getString("gameUsername");
                        gameUserInfo.gameid =item.isNull("gameid")?"":item.getString("gameid");

                        gameUserList.add(gameUserInfo);
                    }
                    for (int i = 0; i < gameUserList.size(); i++) {
                        LogUtil.getInstance(TAG).d("pwdResult---gameUserList = " + gameUserList.get(i).gameUserid);
                        LogUtil.getInstance(TAG).d("pwdResult---gameUserList = " + gameUserList.get(i).gameUsername);

                    }

                    JSONObject userInfo = json.getJSONObject("userInfo");

                    // gameid is not read here, unlike for the list items, so yxfUserInfo.gameid
                    // stays null on a fresh object.
                    yxfUserInfo = new YxfUserInfo();
                    yxfUserInfo.flag = userInfo.isNull("flag") ? "" : userInfo.getString("flag");
                    yxfUserInfo.mobile = userInfo.isNull("mobile") ? "" : userInfo.getString("mobile");
                    yxfUserInfo.email = userInfo.isNull("email") ? "" : userInfo.getString("email");
                    yxfUserInfo.password = userInfo.isNull("password") ? "" : userInfo.getString("password");
                    yxfUserInfo.username = userInfo.isNull("username") ? "" : userInfo.getString("username");
                    yxfUserInfo.nickname = userInfo.isNull("nickname") ? "" : userInfo.getString("nickname");
                    yxfUserInfo.headImg = userInfo.isNull("headImg") ? "" : userInfo.getString("headImg");
                    yxfUserInfo.uid = userInfo.isNull("id") ? "" : userInfo.getString("id");
                    yxfUserInfo.memkey = userInfo.isNull("memkey") ? "" : userInfo.getString("memkey");
                    LogUtil.getInstance(TAG).d("pwdResult---yxfUserInfo = " + yxfUserInfo.username);
                    LogUtil.getInstance(TAG).d("pwdResult---yxfUserInfo = " + yxfUserInfo.nickname);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void quickResult(JSONObject json){
        try {
            code =json.isNull("code")?1:json.getInt("code");
            message=json.isNull("message")?"":json.getString("message");
            LogUtil.getInstance(TAG).d("quickResult--------- code = " + code + ", message = " + message);
            if (code == 0) {
                // membersLoginVo is a single object; it is wrapped into a one-entry yxfUserList,
                // so this reply fills the same field as phoneVertifyResult.
                JSONObject member = json.getJSONObject("membersLoginVo");
                yxfUserList = new ArrayList<>();

                YxfUserInfo user = new YxfUserInfo();

                user.email = member.isNull("email") ? "" : member.getString("email");
                user.flag = member.isNull("flag") ? "" : member.getString("flag");
                user.gameid = member.isNull("gameid") ? "" : member.getString("gameid");
                user.uid = member.isNull("id") ? "" : member.getString("id");
                user.memkey = member.isNull("memkey") ? "" : member.getString("memkey");
                user.mobile = member.isNull("mobile") ? "" : member.getString("mobile");
                user.nickname = member.isNull("nickname") ? "" : member.getString("nickname");
                user.password = member.isNull("password") ? "" : member.getString("password");
                user.username = member.isNull("username") ? "" : member.getString("username");

                yxfUserList.add(user);
                for (int i = 0; i < yxfUserList.size(); i++) {
                    LogUtil.getInstance(TAG).d("quickResult---yxfUserList = " + yxfUserList.get(i).username);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * getPwdByPhone, getPwdByEmail and submitIdentity each keep only code and message.
     */
    public void getPwdByPhone(JSONObject json){
        try {
            code =json.isNull("code")?1:json.getInt("code");
            message=json.isNull("message")?"":json.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getPwdByEmail(JSONObject json){
        try {
            code =json.isNull("code")?1:json.getInt("code");
            message=json.isNull("message")?"":json.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void submitIdentity(JSONObject json){
        try {
            code =json.isNull("code")?1:json.getInt("code");
            message=json.isNull("message")?"":json.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getMemkey(JSONObject json){
        try {
            code =json.isNull("code")?1:json.getInt("code");
            message=json.isNull("message")?"":json.getString("message");
            // gameUserid and gameUsername in the reply are not kept; only memkey is stored.
            memkey =json.isNull("memkey")?"":json.getString("memkey");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getRedPoint(JSONObject json) {
        try {
            LogUtil.getInstance(TAG).d("getRedPoint--------- json = " + json);
            code =json.isNull("code")?1:json.getInt("code");
            message=json.isNull("message")?"":json.getString("message");
            // status is stored exactly as sent, with no interpretation here.
            status=json.isNull("status")?"":json.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void uploadClickData(JSONObject json) {
        try {
            LogUtil.getInstance(TAG).d("uploadClickData--------- json = " + json);
            code =json.isNull("code")?1:json.getInt("code");
            message=json.isNull("message")?"":json.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 版本更新
     */
    public void getLatestVersion(JSONObject json) {
        try {
            LogUtil.getInstance(TAG).d("getLatestVersion--------- json = " + json);
            code =json.isNull("code")?1:json.getInt("code");
            // The version-update reply fills latestVersion, method and url alongside message; none
            // of them is compared or checked here.
            latestVersion=json.isNull("latestVersion")?"":json.getString("latestVersion");
            message=json.isNull("message")?"":json.getString("message");
            method=json.isNull("method")?"":json.getString("method");
            url=json.isNull("url")?"":json.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only code and message are kept from the voice verification-code reply.
     */
    public void sendVoiceVerifyCode(JSONObject json){
        try {
            LogUtil.getInstance(TAG).d("sendVoiceVerifyCode--------- json = " + json);
            code =json.isNull("code")?1:json.getInt("code");
            message=json.isNull("message")?"":json.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
