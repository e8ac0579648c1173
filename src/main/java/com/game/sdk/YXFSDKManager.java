/*
 * Acts as the single entry point the game calls for start-up, login, role upload, payment, the
 * floating icon and logout, keeping session state in static fields of SDKAppService and in the
 * "config" preferences. getInstance builds one instance bound to the first Activity it is given.
 * Its constructor runs init, which starts the service, loads device data, sets up shake-to-show
 * and asks for missing permissions. saveLoginSuccessData stores the signed-in account and hands
 * off to LoginSuccess, which either opens a follow-up dialog or marks the session logged in, calls
 * the game's listener, shows the icon and starts a repeating poll. LoginOut undoes this and drops
 * the instance, so the next getInstance starts over.
 */
package com.game.sdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.game.sdk.db.dao.AccountStore;
import com.game.sdk.db.dao.UserInfoStore;
import com.game.sdk.domain.DesDeclaration;
import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.RoleInfo;
import com.game.sdk.domain.RoleResult;
import com.game.sdk.domain.RolecallBack;
import com.game.sdk.domain.SendVerifyListener;
import com.game.sdk.domain.YxfUserInfo;
import com.game.sdk.domain.onRoleListener;
import com.game.sdk.ui.dialog.ShowBodyIdentityDialog;
import com.game.sdk.ui.dialog.ShowDownApkDialog;
import com.game.sdk.ui.dialog.ShowLoginAnimDialog;
import com.game.sdk.ui.dialog.ShowVertifyDialog;
import com.game.sdk.ui.dialog.ShowVertifyVoiceDialog;
import com.game.sdk.ui.floatView.FloatManager;
import com.game.sdk.ui.mainUI.FloatWebActivity;
import com.game.sdk.ui.mainUI.GetInfoActivity;
import com.game.sdk.ui.mainUI.LoginPhoneActivity;
import com.game.sdk.ui.mainUI.PermissonActivity;
import com.game.sdk.ui.task.ClickStatTask;
import com.game.sdk.ui.task.GetLatestVersionTask;
import com.game.sdk.ui.task.GetRedPointTask;
import com.game.sdk.ui.task.LoginAccPwdTask;
import com.game.sdk.util.ApiClient;
import com.game.sdk.util.DebugConfig;
import com.game.sdk.util.DensityUtil;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.LogcatHelper;
import com.game.sdk.util.Messages;
import com.game.sdk.util.NetworkUtil;
import com.game.sdk.util.PhoneUtil;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.ShakeListener;
import com.game.sdk.util.ThreadPool;
import com.game.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单例模式，充值支付，用户登录，退出等方法管理类
 */
public class YXFSDKManager {

    /**
     * Null until the first getInstance call, and set back to null by LoginOut. While it is set,
     * the Activity passed to later getInstance calls is ignored.
     */
    private static YXFSDKManager instance;

    /**
     * Assigned once, in the constructor, from the first Activity. Every method that takes no
     * Activity of its own uses this one for preferences, services, dialogs and toasts.
     */
    private static Activity activity;
    /**
     * Starts true, is overwritten in init from the "is_show_float_tip" preference (default true),
     * and becomes false once the user taps the opt-out view in showTip.
     */
    public static boolean is_show_float_tip = true;
    /**
     * Created in init. LoginOut unregisters its sensor and sets the field to null.
     */
    public ShakeListener mShakeListener = null;
    /**
     * Holds the dialog from the latest showTip call. A shake dismisses it if it is showing, before
     * the floating icon is shown.
     */
    private static Dialog tipDialog;

    /**
     * Holds the last result of isLandscape. It stays at its previous value, false at first, if the
     * screen size lookup throws.
     */
    private static boolean landscape;

    /**
     * Filled on a background thread in init with the entries of requiredPermissions that are not
     * yet granted. The list is then handed to PermissonActivity under the "needRequest" extra.
     */
    private static ArrayList<String> needRequestPermissions;
    /**
     * Checked only on API 23 and up, the levels where runtime grants apply.
     */
    private static String[] requiredPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Private, so instances come only from getInstance. The Activity is stored before init runs
     * because init, and everything it starts, reads the static field.
     */
    private YXFSDKManager(Activity activity) {
        this.activity = activity;
        LogUtil.getInstance("-----YXFSDKManager-----")
                .d("初始化");
        init();
    }

    /**
     * Runs once per instance, from the constructor. The order matters: initDeviceMsg fills
     * SDKAppService.dm before anything can upload it, and the key values are copied into
     * SDKAppService before init returns.
     */
    public void init() {
        //启动Service 获取gameid等参数
        Intent intent_SDK_AppService = new Intent(activity,
                SDKAppService.class);
        // startService returns before the service has started, so the appid, agentid and gameid
        // logged below may still hold the values they had before this call.
        activity.startService(intent_SDK_AppService);

        // Logcat capture starts here and is stopped in LoginOut.
        LogcatHelper.getInstance(activity).startLogging();

        //读取是否提示悬浮窗功能
        is_show_float_tip = activity
                .getSharedPreferences("config", Context.MODE_PRIVATE)
                .getBoolean("is_show_float_tip", true);

        // Fills SDKAppService.dm, which getRoleInfo later reads for imeil, mac and androidId.
        initDeviceMsg();

        //获取User_Agent
        PhoneUtil.initUserAgent(activity);

        LogUtil.getInstance("-----YXFSDKManager-----")
                .d("初始化" + "-----appid = " + SDKAppService.appid);
        LogUtil.getInstance("-----YXFSDKManager-----")
                .d("初始化" + "-----agentid = " + SDKAppService.agentid);
        LogUtil.getInstance("-----YXFSDKManager-----")
                .d("初始化" + "-----gameid = " + SDKAppService.gameid);

        //初始化摇一摇功能
        mShakeListener = new ShakeListener(activity);
        // On a shake, any open tip dialog is closed first. The floating icon is shown only when a
        // session is logged in, and showFloatView repeats that isLogin check itself.
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

            @Override
            public void onShake() {
                LogUtil.getInstance("-----YXFSDKManager-----")
                        .d("摇一摇功能监听");

                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.dismiss();
                }
                LogUtil.getInstance("-----YXFSDKManager-----")
                        .d("摇一摇功能监听" + "-----isLogin = " + SDKAppService.isLogin);
                if (SDKAppService.isLogin) {
                    LogUtil.getInstance("-----YXFSDKManager-----")
                            .d("-----摇一摇功能" + "-----");
                    showFloatView();

                }

            }

        });

        // Copies three values from a new DesDeclaration into SDKAppService fields, so other code
        // can read them without holding the object.
        SDKAppService.desDeclaration = new DesDeclaration();
        SDKAppService.keyValue = SDKAppService.desDeclaration.getKeyValue();
        SDKAppService.iv = SDKAppService.desDeclaration.getIv();
        SDKAppService.k = SDKAppService.desDeclaration.getK();

        // The permission check and the launch of PermissonActivity run on a new plain thread, so
        // init returns without waiting for them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    needRequestPermissions = new ArrayList<>();
                    // Example: if storage is granted and phone state is not, the list holds only
                    // READ_PHONE_STATE and PermissonActivity starts with it. If both are granted,
                    // no activity is started.
                    for (String permission : requiredPermissions) {
                        if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                            needRequestPermissions.add(permission);
                        }
                    }
                    LogUtil.getInstance("-----YXFSDKManager-----").d("needRequest = " + needRequestPermissions.toString());
                    if (needRequestPermissions != null && needRequestPermissions.size() > 0) {
                        Intent intent = new Intent(activity, PermissonActivity.class);
                        intent.putStringArrayListExtra("needRequest", needRequestPermissions);
                        activity.startActivity(intent);
                    }

                }

            }
        }).start();

        //首次安装SDK时，把已保存的账号导入账号存储
        SharedPreferences sp = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        // The key is absent on the first run, so the default true applies. It is set to false with
        // a synchronous commit before the import starts, so the import runs at most once per
        // install, even if it later fails.
        if (sp.getBoolean("isfir_inst", true)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("isfir_inst", false);
            editor.commit();
            restoreSavedAccounts();
        }

    }

    /**
     * 首次安装SDK时，把已保存的账号导入账号存储
     */
    private void restoreSavedAccounts() {
        // Reads all users from UserInfoStore off the main thread. An exception yields null, and
        // then nothing is imported. onPostExecute runs on the main thread and copies each usable
        // entry into AccountStore, passing empty strings for every field except username and
        // password.
        new AsyncTask<Void, Void, List<YxfUserInfo>>() {

            @Override
            protected List<YxfUserInfo> doInBackground(Void... arg0) {
                try {
                    return UserInfoStore.getInstance(activity)
                            .getAllUsers();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(List<YxfUserInfo> users) {
                if (null != users && users.size() > 0) {
                    for (int i = 0; i < users.size(); i++) {
                        // An entry is skipped unless both its username and its password are
                        // non-empty. For example, a user with a username but an empty password is
                        // not copied.
                        if (null != users.get(i).username
                                && !TextUtils.isEmpty(users.get(i).username)
                                && null != users.get(i).password
                                && !TextUtils.isEmpty(users.get(i).password)) {
                            AccountStore.getInstance(activity)
                                    .saveAccount("", "", "", "",
                                            "", users.get(i).username,
                                            users.get(i).password, "", "");
                        }
                    }
                }
                super.onPostExecute(users);
            }

        }.execute();

    }

    /**
     * 初始化设备信息
     */
    private void initDeviceMsg() {
        // The first run, when isFirstSaveDM is absent and so false, reads live values from
        // TelephonyManager, the network and Settings, then saves them. Later runs reload the saved
        // values, so the identifier stays the same across launches.
        SharedPreferences sp = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        LogUtil.getInstance("-----YXFSDKManager-----")
                .d("isFirstSaveDM = " + sp.getBoolean("isFirstSaveDM", false));
        DeviceMsg dm = new DeviceMsg();

        if (!sp.getBoolean("isFirstSaveDM", false)) {

            try {
                TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                // getDeviceId throws a SecurityException when READ_PHONE_STATE is not granted,
                // which sends control to the catch branch. An empty id falls back to the current
                // time in milliseconds, as a string.
                if (!TextUtils.isEmpty(telephonyManager.getDeviceId())) {
                    dm.imeil = telephonyManager.getDeviceId();
                } else {
                    dm.imeil = String.valueOf(System.currentTimeMillis());
                }
                // Built as the line number, then "||android", then the OS release. For example, a
                // null line number and release "9" give "null||android9", because string
                // concatenation turns null into "null".
                dm.deviceinfo = telephonyManager.getLine1Number() + "||android" + Build.VERSION.RELEASE;
                dm.userua = PhoneUtil.getUserAgent(activity);
                dm.mac = NetworkUtil.getMacAddress(activity);
                dm.android_id = Settings.Secure.getString(activity.getBaseContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception e) {

                // Fallback when a telephony call throws. The fields are filled the same way
                // without TelephonyManager, so deviceinfo starts directly with "||android".
                dm.imeil = String.valueOf(System.currentTimeMillis());
                dm.deviceinfo = "||android" + Build.VERSION.RELEASE;
                dm.userua = PhoneUtil.getUserAgent(activity);
                dm.mac = NetworkUtil.getMacAddress(activity);
                dm.android_id = Settings.Secure.getString(activity.getBaseContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                LogUtil.getInstance("-----YXFSDKManager-----")
                        .d("相关权限尚未开启" + dm.toString());
            }

            // Together with the check below, this replaces an imeil that is null or only
            // whitespace with the id from ApiClient.
            if (dm.imeil != null && "".equals(dm.imeil.trim())) {
                dm.imeil = ApiClient.getInstance(activity).getUniqueDeviceId(activity);
            }

            if (dm.imeil == null) {
                dm.imeil = ApiClient.getInstance(activity).getUniqueDeviceId(activity);
            }
            // The value is published to SDKAppService.dm and then persisted, so the next launch
            // takes the else branch.
            SDKAppService.dm = dm;

            LogUtil.getInstance("-----YXFSDKManager-----")
                    .d("首次获取设备信息 = " + dm.toString());

            saveDmInfo(dm);
        } else {
            LogUtil.getInstance("-----YXFSDKManager-----")
                    .d("imeil = " + sp.getString("imeil", ""));
            LogUtil.getInstance("-----YXFSDKManager-----")
                    .d("deviceinfo = " + sp.getString("deviceinfo", ""));
            LogUtil.getInstance("-----YXFSDKManager-----")
                    .d("userua = " + sp.getString("userua", ""));
            LogUtil.getInstance("-----YXFSDKManager-----")
                    .d("mac = " + sp.getString("mac", ""));
            LogUtil.getInstance("-----YXFSDKManager-----")
                    .d("android_id = " + sp.getString("android_id", ""));
            // A missing key reads back as "". An empty imeil is regenerated from ApiClient, but
            // the new value is not written back to preferences.
            dm.imeil = sp.getString("imeil", "");
            dm.deviceinfo = sp.getString("deviceinfo", "");
            dm.userua = sp.getString("userua", "");
            dm.mac = sp.getString("mac", "");
            dm.android_id = sp.getString("android_id", "");
            if (dm.imeil != null && "".equals(dm.imeil.trim())) {
                dm.imeil = ApiClient.getInstance(activity).getUniqueDeviceId(activity);
            }
            if (dm.imeil == null) {
                dm.imeil = ApiClient.getInstance(activity).getUniqueDeviceId(activity);
            }
            LogUtil.getInstance("-----YXFSDKManager-----")
                    .d("imeil = " + dm.imeil);
            SDKAppService.dm = dm;
            LogUtil.getInstance("-----YXFSDKManager-----")
                    .d("从SharePreferences中设备信息 = " + dm.toString());
        }
    }

    /**
     * Writes the five device fields and sets isFirstSaveDM to true in one synchronous commit. A
     * true value means the data is already saved, and initDeviceMsg then takes its load path.
     */
    public void saveDmInfo(DeviceMsg dm) {
        LogUtil.getInstance("-----YXFSDKManager-----")
                .d("保存设备信息");
        SharedPreferences sp = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("imeil", dm.imeil);
        editor.putString("android_id", dm.android_id);
        editor.putString("deviceinfo", dm.deviceinfo);
        editor.putString("mac", dm.mac);
        editor.putString("userua", dm.userua);
        editor.putBoolean("isFirstSaveDM", true);
        editor.commit();
    }

    /**
     * 单例模式 实例化
     */
    public synchronized static YXFSDKManager getInstance(Activity activity) {
        LogUtil.getInstance("-----YXFSDKManager-----").d("-----getInstance-----");
        // This check only logs. Creation still goes ahead off the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtil.getInstance("-----YXFSDKManager-----")
                    .d("实例化失败,未在主线程调用");
        }
        // The method is synchronized, so concurrent callers cannot both see null here and build
        // two instances.
        if (null == instance) {
            LogUtil.getInstance("-----YXFSDKManager-----")
                    .d("null == instance");
            instance = new YXFSDKManager(activity);
        }
        return instance;
    }

    /**
     * login success then do something
     */
    public void saveLoginSuccessData(Activity mactivity, int type) {
        // Precondition: SDKAppService.gameUserInfo and yxfUserInfo must already be set, because
        // their fields are read with no null check.
        LogincallBack logincallBack = new LogincallBack();
        logincallBack.username = SDKAppService.gameUserInfo.gameUsername;
        logincallBack.userId = SDKAppService.gameUserInfo.gameUserid;
        logincallBack.udtoken = SDKAppService.yxfUserInfo.memkey;

        // The account is saved in both branches. When the username already exists, the old record
        // is removed first, so the stored entry is replaced with this session's uid, memkey,
        // password and game ids.
        if (!AccountStore.getInstance(mactivity).hasAccount(SDKAppService.yxfUserInfo.username)) {
            LogUtil.getInstance("-----YXFSDKManager-----")
                    .d("没有该帐号信息");
            AccountStore.getInstance(mactivity).saveAccount(SDKAppService.yxfUserInfo.uid,
                    SDKAppService.yxfUserInfo.memkey, SDKAppService.yxfUserInfo.nickname,
                    SDKAppService.yxfUserInfo.flag, SDKAppService.yxfUserInfo.mobile,
                    SDKAppService.yxfUserInfo.username, SDKAppService.yxfUserInfo.password,
                    SDKAppService.gameUserInfo.gameUsername, SDKAppService.gameUserInfo.gameUserid);
        } else {
            LogUtil.getInstance("-----YXFSDKManager-----")
                    .d("有该帐号信息");
            AccountStore.getInstance(mactivity).removeAccount(SDKAppService.yxfUserInfo.username);
            AccountStore.getInstance(mactivity).saveAccount(SDKAppService.yxfUserInfo.uid,
                    SDKAppService.yxfUserInfo.memkey, SDKAppService.yxfUserInfo.nickname,
                    SDKAppService.yxfUserInfo.flag, SDKAppService.yxfUserInfo.mobile,
                    SDKAppService.yxfUserInfo.username, SDKAppService.yxfUserInfo.password,
                    SDKAppService.gameUserInfo.gameUsername, SDKAppService.gameUserInfo.gameUserid);
        }
        // Goes through getInstance(mactivity) rather than this. If LoginOut has cleared the
        // instance, a new one is built and bound to mactivity.
        getInstance(mactivity).LoginSuccess(mactivity, type, logincallBack);
    }

    /**
     * 返回登录结果 then do something
     */
    public void LoginSuccess(Activity mactivity, int type, LogincallBack loginCallBack) {
        // Stored for every type, including 3 and 2, which finish elsewhere.
        SDKAppService.logincallBack = loginCallBack;
        // Type 3 shows the identity dialog and type 2 shows the login animation. Neither of them
        // sets isLogin or calls the listener here. Only other types finish the login at this
        // point.
        if (type == 3) {
            showIdentityDialog();
        } else if (type == 2) {
            showLoginAnimDialog();
        } else {
            // isLogin must be set before showFloatView, which returns early while it is false.
            SDKAppService.isLogin = true;
            //回调上层
            LoginPhoneActivity.loginListener.loginSuccess(SDKAppService.logincallBack);

            //登录成功后显示悬浮窗
            if (!mactivity.isFinishing()) {
                LogUtil.getInstance("-----YXFSDKManager-----")
                        .d("-----LoginSuccess-------");
                // At this point isLogin is true, so the icon actually appears.
                showFloatView();
            }
            // The first poll runs on a pool thread. After that, pollRunnable reposts itself on
            // pollHandler, and each call here starts a separate repeating chain.
            ThreadPool.getInstance().execute(pollRunnable);
        }
    }

    /**
     * 显示登录界面 return LoginCallBack
     *
     * @param mloginListener  登录回调函数
     */
    public void showLogin(Context activity, boolean isLandscape, OnLoginListener mloginListener) {

        // The network check uses the Context parameter, which shadows the field. The toast uses
        // the stored Activity.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.showToast(this.activity, Messages.NETWORK_ERROR);
            return;
        }
        // Logs only; execution continues off the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtil.getInstance("-----YXFSDKManager-----")
                    .d("实例化失败,未在主线程调用");
        }
        // Hides the icon before login. It does nothing when no session is logged in.
        removeFloatView();

        // LoginSuccess reads this static listener, so showLogin must run before any login reaches
        // LoginSuccess's default branch.
        LoginPhoneActivity.loginListener = mloginListener;

        // The login flow continues in GetLatestVersionTask, which receives the stored Activity for
        // both arguments.
        new GetLatestVersionTask(this.activity, this.activity).execute();

    }

    /**
     * 显示登录：开启自动登录时自动登录上次帐号，否则打开登录界面
     */
    public void showUiLogin() {
        // The default is true, so auto login is used until the preference is set to false.
        boolean is_auto_login = activity.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("is_auto_login", true);
        if (is_auto_login) {
            // With auto login, the login screen opens only if no usable saved account is found.
            autoLoginSavedAccount();
        } else {
            Intent intent = new Intent(activity, LoginPhoneActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NEW_TASK is added here, as in the other launches of LoginPhoneActivity.
            activity.startActivity(intent);
        }

    }

    /**
     * 自动登录最后一个帐号
     */
    private void autoLoginSavedAccount() {

        // Fetches the last saved account off the main thread. An exception yields null, and the
        // login screen opens instead.
        new AsyncTask<Void, Void, YxfUserInfo>() {

            @Override
            protected YxfUserInfo doInBackground(Void... arg0) {
                try {
                    return AccountStore.getInstance(activity)
                            .getLastAccount();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(YxfUserInfo user) {

                // Both the username and the password must be non-empty. isAutomatic and the saved
                // game user fields are set before the login task starts, so they are in place when
                // the task runs.
                if (null != user && !TextUtils.isEmpty(user.username) && !TextUtils.isEmpty(user.password)) {
                    SDKAppService.isAutomatic = true;
                    SDKAppService.gameUsername = user.gameUsername;
                    SDKAppService.gameUserid = user.gameUserid;
                    // The 2 passed here is presumably the login type, which would route through
                    // showLoginAnimDialog in LoginSuccess.
                    new LoginAccPwdTask(user.username, user.password, activity, 2, user.mobile, "", user.username, user.password).execute();
                } else {
                    // With no usable saved account, the manual login screen opens.
                    Intent intent = new Intent(activity, LoginPhoneActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }

                super.onPostExecute(user);
            }

        }.execute();
    }

    /**
     * 退出用户登录
     */
    public void LoginOut(boolean shutdown) {
        // Called while isLogin is still true, because removeFloatView returns early once it is
        // false.
        removeFloatView();
        if (mShakeListener != null) {
            mShakeListener.unregisterSensor();
            mShakeListener = null;
        }

        // Stops the capture started in init.
        LogcatHelper.getInstance(activity).stopLogging();

        SDKAppService.isLogin = false;
        LogUtil.getInstance("-----YXFSDKManager-----")
                .d("移除Service");
        Intent stopIntent = new Intent(activity, SDKAppService.class);
        // Stops SDKAppService, the service that init started.
        activity.stopService(stopIntent);

        // removeCallbacks drops only runs already queued on pollHandler.
        if (pollHandler != null && pollRunnable != null) {
            pollHandler.removeCallbacks(pollRunnable);
        }

        // Clears the singleton, so the next getInstance builds a new one and runs init again. The
        // static activity field keeps the old Activity until then.
        instance = null;

        // When shutdown is true, the Activity is finished and the process ends with
        // System.exit(0).
        if (shutdown) {
            activity.finish();
            System.exit(0);
        }

    }

    /**
     * 提交角色信息
     */
    public void getRoleInfo(final Context activity, final RoleInfo info, final int trackingId, final onRoleListener roleListener) {
        // The Context parameter is used only for ApiClient. The failure toast uses the stored
        // Activity. The upload runs in the background, and the listener is called on the main
        // thread.
        LogUtil.getInstance("-----YXFSDKManager-----")
                .d("获取用户角色信息");
        LogUtil.getInstance("-----YXFSDKManager-----")
                .d("info = " + info.toString());
        LogUtil.getInstance("-----YXFSDKManager-----")
                .d("tracking_id = " + trackingId);

        new AsyncTask<Void, Void, ResultCode>() {

            @Override
            protected ResultCode doInBackground(Void... arg0) {
                ResultCode resultCode = null;
                try {
                    final JSONObject jsonObject = new JSONObject();
                    jsonObject.put("gameid", SDKAppService.gameid);
                    // userid is sent only for a logged-in session; otherwise it is an empty
                    // string.
                    if (SDKAppService.isLogin) {
                        jsonObject.put("userid", SDKAppService.yxfUserInfo.uid);
                    } else {
                        jsonObject.put("userid", "");
                    }
                    jsonObject.put("trackingId", trackingId);
                    jsonObject.put("roleid", info.getRoleID());
                    jsonObject.put("rolename", info.getRoleName());
                    jsonObject.put("serverid", info.getServerID());
                    jsonObject.put("servername", info.getServerName());
                    jsonObject.put("level", info.getRoleLevel());
                    jsonObject.put("vipLevel", info.getRoleVIP());
                    // These three values come from SDKAppService.dm, which init fills through
                    // initDeviceMsg.
                    jsonObject.put("imeil", SDKAppService.dm.imeil);
                    jsonObject.put("mac", SDKAppService.dm.mac);
                    jsonObject.put("androidId", SDKAppService.dm.android_id);
                    jsonObject.put("params", "4.1");
                    jsonObject.put("username", SDKAppService.yxfUserInfo.username);

                    LogUtil.getInstance("-----YXFSDKManager-----")
                            .d("获取用户角色信息" + "-----jsonObject = " + jsonObject.toString());

                    // The payload is shown in GetInfoActivity through uiHandler, because this code
                    // runs on the AsyncTask worker thread.
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            GetInfoActivity.showMessage("提交用户角色信息-----jsonObject = \n" + jsonObject.toString());
                        }

                    });
                    // A blocking call on the worker thread. A null result, or a JSONException
                    // above, leaves resultCode null, and onPostExecute treats that as a network
                    // error.
                    resultCode = ApiClient.getInstance(activity).uploadRoleInfo(jsonObject.toString());

                    if (resultCode != null) {
                        LogUtil.getInstance("-----YXFSDKManager-----")
                                .d("获取用户角色信息" + "-----code = " + resultCode.code);
                        LogUtil.getInstance("-----YXFSDKManager-----")
                                .d("获取用户角色信息" + "-----msg = " + resultCode.message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return resultCode;
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                // A null result shows a network-error toast, and roleListener is not called.
                if (result == null) {
                    ToastUtil.showToast(YXFSDKManager.activity, Messages.NETWORK_ERROR);
                } else {
                    // In debug builds a non-0 code stops here, with no callback. In release builds
                    // every result reaches the listener.
                    if (result.code != 0) {
                        if (DebugConfig.isDebug) {
                            LogUtil.getInstance("-----YXFSDKManager-----")
                                    .d(Messages.NETWORK_ERROR + ",提交角色信息失败");
                            return;
                        }
                    }
                    super.onPostExecute(result);
                    // The result is also passed to GetInfoActivity before the listener is called.
                    final RoleResult res = new RoleResult();
                    res.setCode(result.code);
                    res.setMsg(result.message);

                    GetInfoActivity.showResult(res);

                    RolecallBack ro = new RolecallBack();
                    ro.code = result.code;
                    ro.msg = result.message;
                    // Success is code 0, as in the debug check above; other codes go to onError.
                    if (result.code == 0) {
                        // roleListener must be non-null; it is called with no check.
                        roleListener.onSuccess(ro);
                    } else {
                        roleListener.onError(ro);
                    }
                }
            }

        }.execute();
    }

    /**
     * show pay view
     */
    public void showPay(Context activity, String order_no, String money, String appname, String desc, String
            name, String extension) {
        // Checks run in order: network, login, amount, description. Each failure shows a toast and
        // returns without opening the pay page.
        LogUtil.getInstance("-----YXFSDKManager-----")
                .d(order_no + "," + money + "," + appname + "," + desc + "," + name + "," + extension);
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.showToast(this.activity, Messages.NETWORK_ERROR);
            return;
        }
        if (!SDKAppService.isLogin) {
            ToastUtil.showToast(this.activity, "请先登录！");
            return;
        }
        // Only ASCII digits pass, so money is placed in the URL unencoded. For example, "600" is
        // accepted, while "6.00", "-1" and "" are rejected.
        if (null == money || "".equals(money) || !(money.matches("[0-9]+"))) {
            ToastUtil.showToast(this.activity, "请输入金额,金额为数字");
            return;
        }
        // order_no, appname, name and extension are not null-checked, so a null value throws
        // on replace below.
        if (TextUtils.isEmpty(desc) || null == desc) {
            ToastUtil.showToast(this.activity, "请输入商品名称");
            return;
        }
        // Each "*" becomes "-", so an order number "A*B" is sent as "A-B". The same applies to the
        // other four text values.
        order_no = order_no.replace("*", "-");
        appname = appname.replace("*", "-");
        desc = desc.replace("*", "-");
        name = name.replace("*", "-");
        extension = extension.replace("*", "-");

        // The segment order is appname, order, money, extension, desc, name, and the pay page
        // reads them by position. The values are URL-encoded, so a / inside one stays in its
        // segment.
        String url = "https://sdk4.paygate.example/cp/" + Uri.encode(appname) + "/" + Uri.encode(order_no) + "/" + money + "/" + Uri.encode(extension) + "/" + Uri.encode(desc) + "/" + Uri.encode(name);

        // The icon is hidden before the pay page opens over the game.
        removeFloatView();
        Intent intent = new Intent(activity, FloatWebActivity.class);
        // NEW_TASK is required because the Context parameter need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        // Passed as the string "true", not as a boolean extra.
        intent.putExtra("isCenter", "true");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * 显示红点
     */
    public void showRedPointView() {
        // Follows the same guards as showFloatView: the thread check only logs, nothing happens
        // without a login, and nothing happens while the stored Activity is finishing.
        LogUtil.getInstance("-----YXFSDKManager-----")
                .d("------红点启动------");
        LogUtil.getInstance("-----YXFSDKManager-----")
                .d("红点启动" + "-----isLogin = " + SDKAppService.isLogin);
        LogUtil.getInstance("-----YXFSDKManager-----")
                .d("acontext.isFinishing = " + activity.isFinishing());
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtil.getInstance("-----YXFSDKManager-----")
                    .d("显示红点失败,未在主线程调用");
        }
        if (!SDKAppService.isLogin) {
            return;
        }

        if (!activity.isFinishing()) {
            // Refreshes the red dot through FloatManager, bound to the stored Activity.
            FloatManager.getInstance(activity).refreshRedDot();
        }
    }

    /**
     * 显示浮标
     */
    public void showFloatView() {
        // The icon shows only while logged in and while the stored Activity is not finishing.
        // Calls from other threads are logged and still carried out.
        LogUtil.getInstance("-----YXFSDKManager-----")
                .d("------浮点启动------");
        LogUtil.getInstance("-----YXFSDKManager-----")
                .d("浮点启动" + "-----isLogin = " + SDKAppService.isLogin);
        LogUtil.getInstance("-----YXFSDKManager-----")
                .d("acontext.isFinishing = " + activity.isFinishing());
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtil.getInstance("-----YXFSDKManager-----")
                    .d("显示浮标失败,未在主线程调用");
        }
        if (!SDKAppService.isLogin) {
            return;
        }

        if (!activity.isFinishing()) {
            // Shows the icon through FloatManager, bound to the stored Activity.
            FloatManager.getInstance(activity).show();
        }
    }

    /**
     * 隐藏浮标
     */
    public void removeFloatView() {
        // It also requires isLogin, so any caller that clears isLogin must hide the icon first, as
        // LoginOut does.
        LogUtil.getInstance("-----YXFSDKManager-----")
                .d("------浮点隐藏------");
        LogUtil.getInstance("-----YXFSDKManager-----")
                .d("浮点隐藏" + "-----isLogin = " + SDKAppService.isLogin);
        LogUtil.getInstance("-----YXFSDKManager-----")
                .d("acontext.isFinishing = " + activity.isFinishing());
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtil.getInstance("-----YXFSDKManager-----")
                    .d("隐藏浮标失败,未在主线程调用");
        }
        if (!SDKAppService.isLogin) {
            return;
        }

        if (!activity.isFinishing()) {
            // Hides the icon through FloatManager, bound to the stored Activity.
            FloatManager.getInstance(activity).hide();
        }
    }

    /**
     * 获取横竖屏
     */
    public boolean isLandscape() {
        // Equal sizes count as portrait. For example, 1080x1920 gives false and 1920x1080 gives
        // true.
        try {
            int width = DensityUtil.getScreenWidth(activity);
            int height = DensityUtil.getScreenHeight(activity);
            landscape = width > height;
        } catch (Exception e) {
            LogUtil.getInstance("-----YXFSDKManager-----")
                    .d("isLandscap Exception ==" + e.getMessage());
        }
        LogUtil.getInstance("-----YXFSDKManager-----")
                .d("isLandscape==" + landscape);
        return landscape;
    }

    /**
     * 获取窗体大小并设置居中
     */
    public void getWindow(Activity activity, int leftMargin) {
        // Makes the window a 307dp square, centred. If the screen is smaller in a dimension, that
        // side becomes the screen size minus leftMargin dp. Example: at density 2, 307dp is 614px;
        // on a 600px-wide screen with leftMargin 20, the width becomes 600 - 40 = 560px.
        Window window = activity.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = DensityUtil.dip2px(activity, 307);
        wl.height = DensityUtil.dip2px(activity, 307);
        if (DensityUtil.getScreenWidth(activity) < DensityUtil.dip2px(activity, 307)) {
            wl.width = DensityUtil.getScreenWidth(activity) - DensityUtil.dip2px(activity, leftMargin);
        }
        if (DensityUtil.getScreenHeight(activity) < DensityUtil.dip2px(activity, 307)) {
            wl.height = DensityUtil.getScreenHeight(activity) - DensityUtil.dip2px(activity, leftMargin);
        }

        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
    }

    /**
     * 设置web窗体大小和位置：竖屏靠底部，横屏靠左
     */
    public void getWebWindow(Activity activity) {
        // Makes a square window. In portrait the side is the screen width and the window sits at
        // the bottom; for example, 1080x1920 gives 1080x1080. In landscape the side is the screen
        // height, on the left. A square screen takes the landscape branch.
        Window window = activity.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();

        if (DensityUtil.getScreenWidth(activity) < DensityUtil
                .getScreenHeight(activity)) {// 竖屏
            wl.gravity = Gravity.BOTTOM;
            wl.width = DensityUtil.getScreenWidth(activity);
            wl.height = DensityUtil.getScreenWidth(activity);

        } else {// 横屏
            wl.gravity = Gravity.LEFT;
            wl.width = DensityUtil.getScreenHeight(activity);
            wl.height = DensityUtil.getScreenHeight(activity);
        }
        window.setAttributes(wl);
    }

    /**
     * Uses the same sizing rule as getWindow, applied to a Dialog. The sizes are measured on the
     * stored Activity, not on the dialog's own context.
     */
    public void getDialogWindow(Dialog d, int leftMargin) {
        Window window = d.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = DensityUtil.dip2px(activity, 307);
        wl.height = DensityUtil.dip2px(activity, 307);
        if (DensityUtil.getScreenWidth(activity) < DensityUtil.dip2px(activity, 307)) {
            wl.width = DensityUtil.getScreenWidth(activity) - DensityUtil.dip2px(activity, leftMargin);
        }
        if (DensityUtil.getScreenHeight(activity) < DensityUtil.dip2px(activity, 307)) {
            wl.height = DensityUtil.getScreenHeight(activity) - DensityUtil.dip2px(activity, leftMargin);
        }

        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
    }

    /**
     * tip点击隐藏悬浮图标的提示
     */
    public void showTip() {
        // Returns at once when the user has opted out. Otherwise it builds a dialog that neither
        // Back nor an outside tap can close, so only the two views below dismiss it.
        LogUtil.getInstance("-----YXFSDKManager-----")
                .d("showTip-----is_show_float_tip = " + is_show_float_tip);
        if (!is_show_float_tip) {
            return;
        }
        tipDialog = new Dialog(activity, ResourceUtil.getResId(activity, "style",
                "YXFcustomDialog"));
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getResId(activity, "layout",
                "yxf_float_tip_hide_dialog"), null);

        Button btn_cancel = (Button) view.findViewById(ResourceUtil.getResId(activity, "id", "btn_cancel"));
        TextView tv_tip_none = (TextView) view.findViewById(ResourceUtil.getResId(activity, "id", "tv_tip_none"));

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipDialog.dismiss();
            }
        });
        tv_tip_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set in memory for this run and saved for later runs, where init
                // reads it back.
                is_show_float_tip = false;
                saveFloatTipFlag(activity, is_show_float_tip);
                tipDialog.dismiss();
            }
        });
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.setCancelable(false);
        tipDialog.setContentView(view);
        tipDialog.show();//显示提示信息框
    }

    /**
     * Uses a synchronous commit, so the value is on disk when the method returns.
     */
    private void saveFloatTipFlag(Context context, boolean is_show_float_tip) {
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_show_float_tip", is_show_float_tip);
        editor.commit();
    }

    /**
     * 保存是否弹出充值列表
     */
    public void orderSave(Context context, boolean is_show_float_order) {
        // Stores the flag under "is_show_float_order" with a synchronous commit.
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_show_float_order", is_show_float_order);
        editor.commit();
    }

    /**
     * Makes the field focusable in both key and touch mode before asking for focus, so the request
     * can take effect while the device is in touch mode.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void focusEt(EditText et) {
        et.setFocusable(true);//设置可聚焦
        et.setFocusableInTouchMode(true);//设置可触摸
        et.requestFocus();// 表明该View希望取得用户的焦点 ；如果该View当时的
        // Touch模式能够取得焦点，将进行实际的焦点转换
    }

    /**
     * Hops to a pool thread only to post back through runOnUiThread, so the dialog is always built
     * on the main thread whatever thread calls this. The key listener consumes only the first Back
     * press; repeats fall through to default handling.
     */
    public void showIdentityDialog() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowBodyIdentityDialog mDialog = new ShowBodyIdentityDialog(activity, ResourceUtil.getResId(activity, "style",
                                "YXFcustomDialog"), 0, activity);
                        mDialog.show();
                        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog,
                                                 int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK
                                        && event.getRepeatCount() == 0) {// 拦截返回键
                                    return true;
                                }
                                return false;
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Uses the same thread hop and Back handling as showIdentityDialog. The dialog is pinned to
     * the top of its window.
     */
    public void showLoginAnimDialog() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowLoginAnimDialog mDialog = new ShowLoginAnimDialog(activity, ResourceUtil.getResId(activity, "style",
                                "YXFcustomDialog"), activity);
                        mDialog.getWindow().setGravity(Gravity.TOP);
                        mDialog.show();
                        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog,
                                                 int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK
                                        && event.getRepeatCount() == 0) {// 拦截返回键
                                    return true;
                                }
                                return false;
                            }
                        });
                    }
                });
            }
        });
    }


    /**
     * Uses the same pattern with the given Activity instead of the stored one. The dialog is
     * centred and receives sendVeri.
     */
    public void showVertifyDialog(final SendVerifyListener sendVeri, final Activity acontext) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                acontext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowVertifyDialog mDialog = new ShowVertifyDialog(acontext, ResourceUtil.getResId(acontext, "style",
                                "YXFcustomDialog"), 0, acontext, sendVeri);
                        mDialog.getWindow().setGravity(Gravity.CENTER);
                        mDialog.show();
                        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog,
                                                 int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK
                                        && event.getRepeatCount() == 0) {// 拦截返回键
                                    return true;
                                }
                                return false;
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Same as showVertifyDialog, but builds the voice variant of the dialog.
     */
    public void showVertifyVoiceDialog(final SendVerifyListener sendVeri, final Activity acontext) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                acontext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowVertifyVoiceDialog mDialog = new ShowVertifyVoiceDialog(acontext, ResourceUtil.getResId(acontext, "style",
                                "YXFcustomDialog"), 0, acontext, sendVeri);
                        mDialog.getWindow().setGravity(Gravity.CENTER);
                        mDialog.show();
                        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog,
                                                 int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK
                                        && event.getRepeatCount() == 0) {// 拦截返回键
                                    return true;
                                }
                                return false;
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Same pattern. The dialog receives apkUrl and downloadMode unchanged.
     */
    public void showDownApkDialog(final Activity acontext, final String apkUrl, final String downloadMode) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                acontext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowDownApkDialog mDialog = new ShowDownApkDialog(acontext, ResourceUtil.getResId(acontext, "style",
                                "YXFcustomDialog"), 0, acontext, apkUrl, downloadMode);
                        mDialog.getWindow().setGravity(Gravity.CENTER);
                        mDialog.show();
                        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog,
                                                 int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK
                                        && event.getRepeatCount() == 0) {// 拦截返回键
                                    return true;
                                }
                                return false;
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Created with the instance and bound to the Looper of the thread that builds it. Construction
     * throws on a thread without a Looper.
     */
    Handler pollHandler = new Handler();
    // 登录后每分钟轮询一次红点和统计任务
    Runnable pollRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtil.getInstance("-----YXFSDKManager-----")
                    .d("pollRunnable SDKAppService.isLogin : " + SDKAppService.isLogin);
            LogUtil.getInstance("-----YXFSDKManager-----")
                    .d("pollRunnable SDKAppService.isDoingJob : " + SDKAppService.isDoingJob);
            // The red-point task needs both isLogin and isDoingJob. The click-stat task below
            // needs only isLogin. Both are skipped while activity is null.
            if (SDKAppService.isLogin && SDKAppService.isDoingJob && activity != null) {
                new GetRedPointTask(activity, activity).execute();
            }
            if (SDKAppService.isLogin && activity != null) {
                new ClickStatTask(activity, activity).execute();
            }

            // Reposts after 60000 ms, that is once a minute, even when neither task ran. The chain
            // keeps going until pollHandler's callbacks are removed.
            pollHandler.postDelayed(this, 60000L);
        }
    };

    /**
     * Static, so it is created when the class first loads, on that thread's Looper. getRoleInfo
     * posts to it from its worker thread.
     */
    private static Handler uiHandler = new Handler();

}
