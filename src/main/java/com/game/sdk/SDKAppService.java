/*
 * Holds the SDK's session state in static fields that other SDK classes read and write, such as
 * downUrlLocation set by DownloadManager. It fills appid, gameid and agentid when the service is
 * created. onCreate reads the application's manifest meta-data and logs the three ids, and onBind
 * returns null, so the service cannot be bound. Because every field is static, the values last as
 * long as the process, not as long as the service instance.
 */
package com.game.sdk;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;

import com.game.sdk.domain.DesDeclaration;
import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.domain.GameUserInfo;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.YxfUserInfo;
import com.game.sdk.util.LogUtil;

/**
 * SDK会话状态：启动时从清单的 meta-data 读取 appid、gameid、agentid
 */
public class SDKAppService extends Service {

    public static String appid;
    public static String gameid;
    public static String agentid;

    public static boolean isLogin = false;
    /** 自动登录中 */
    public static boolean isAutomatic = false;
    /** 用户中心打开时为 false，关闭后恢复 true */
    public static boolean isDoingJob = true;

    public static DeviceMsg dm;
    public static GameUserInfo gameUserInfo;
    public static YxfUserInfo yxfUserInfo;
    public static LogincallBack logincallBack;
    /** 上次自动登录帐号的游戏帐号 */
    public static String gameUsername;
    public static String gameUserid;

    public static int redNoticesCount = 0;
    /** 重定向下载地址，为空表示没有重定向 */
    public static String downUrlLocation = "";

    public static DesDeclaration desDeclaration;
    public static String keyValue;
    public static String iv;
    public static String k;

    // 埋点统计
    public static int click_packages;
    public static int click_pay;
    public static int click_floatball;
    public static int click_account;
    public static int click_message;
    public static int click_strategy;
    public static int click_service;
    public static int click_loginMbile;
    public static int click_loginPassAndName;
    public static int click_register;
    public static int click_clickforgetPass;
    public static int click_forgetPass;
    public static int click_forgetName;
    public static int click_forgetPassAndName;
    public static int click_inputName;
    public static int click_findByMobile;
    public static int click_submitMobile;
    public static int click_findByEmail;
    public static int click_submitEmail;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data at all; the ids then
            // keep their previous values, which are null in a fresh process.
            Bundle meta = info.metaData;
            if (meta != null) {
                // Bundle.get returns an Object, so String.valueOf gives numeric meta-data as its
                // decimal text and turns a missing key into the string "null" rather than null.
                appid = String.valueOf(meta.get("appid"));
                gameid = String.valueOf(meta.get("gameid"));
                agentid = String.valueOf(meta.get("agentid"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Only the lookup of the app's own package is caught here; the log line below still
            // runs and shows whatever the ids hold.
            e.printStackTrace();
        }
        LogUtil.getInstance("-----SDKAppService-----").d("appid = " + appid + ", gameid = " + gameid + ", agentid = " + agentid);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
