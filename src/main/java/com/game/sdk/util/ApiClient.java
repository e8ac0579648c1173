/*
 * Sends JSON POST requests to the account, SMS, login, identity, role, version and statistics
 * endpoints, and also downloads and installs APKs and builds device identifiers. Each endpoint
 * method passes its JSON string to doRequest, records in the shared static
 * RequestStatus.requestFailed flag whether a response arrived, and hands the parsed body to a
 * matching ResultCode method. doRequest reads its host override through the static appContext, so
 * getInstance must be called with a context before any request. The download methods share the
 * downloadDialog field and the DownloadManager.downloading flag, which downloadAndInstall sets and
 * dismissDownloadProgress clears.
 */
package com.game.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.game.sdk.SDKAppService;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.ui.dialog.ShowDowningDialog;
import com.game.sdk.ui.task.DownloadManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    /**
     * Single shared instance; created on the first getInstance call and never replaced afterwards.
     */
    private static ApiClient instance;
    /**
     * Static, so the context stored by the first getInstance call is kept for doRequest's
     * SharedPreferences lookup.
     */
    private static Context appContext;


    private ApiClient(Context context) {
        appContext = context;
    }

    //单例模式 返回ApiClient对象
    public static ApiClient getInstance(Context context) {
        // Only the first call constructs the object; the context passed to any later call is
        // ignored here.
        if (null == instance) {
            instance = new ApiClient(context);
        }
        // Covers a first call made with a null context: getInstance(null) followed by
        // getInstance(activity) leaves appContext set to activity.
        if (appContext == null) {
            appContext = context;
        }
        return instance;
    }


    /**
     * A null return means one of two cases: no response at all, with requestFailed set to true, or
     * a body that is not valid JSON, with requestFailed left false. Callers can read the flag to
     * tell these apart. The other endpoint methods below follow the same pattern.
     */
    public ResultCode findMember(String str) {
        LogUtil.getInstance("-----ApiClient-----").d("找回密码查询账号ForGetPas :https://api.sdk.example/sdkapi/members/getMember");
        String response = doRequest("https://api.sdk.example/sdkapi/members/getMember", str);
        if (response == null) {
            // Shared static flag that every request method overwrites, so it reflects only the
            // most recent call.
            RequestStatus.requestFailed = true;
            return null;
        } else {
            RequestStatus.requestFailed = false;
        }
        ResultCode result = new ResultCode();
        LogUtil.getInstance("-----ApiClient-----").d("找回密码查询账号ForGetPas------result = " + result.code);

        try {
            // A body that does not parse as a JSON object ends here with null while requestFailed
            // stays false.
            result.getMember(new JSONObject(response));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }


    /**
     * Registration SMS request. The full parsed response is written to the debug log before
     * getMobileSms reads it.
     */
    public ResultCode sendMobileSms(String str) {
        LogUtil.getInstance("-----ApiClient-----").d("https://api.sdk.example/sdkapi/members/sendSMS");
        String response = doRequest("https://api.sdk.example/sdkapi/members/sendSMS", str);
        if (response == null) {
            RequestStatus.requestFailed = true;
            return null;
        } else {
            RequestStatus.requestFailed = false;
        }
        ResultCode result = new ResultCode();
        try {
            JSONObject obj = new JSONObject(response);
            LogUtil.getInstance("-----ApiClient-----").d("手机获取验证码getMobileSms = " + obj.toString());
            result.getMobileSms(obj);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }


    /**
     * Password-reset SMS request. It differs from sendMobileSms only in its endpoint and in the
     * parser, getPwdSms.
     */
    public ResultCode sendPwdSms(String str) {
        LogUtil.getInstance("-----ApiClient-----").d("https://api.sdk.example/sdkapi/password/sendSMS");
        String response = doRequest("https://api.sdk.example/sdkapi/password/sendSMS", str);
        if (response == null) {
            RequestStatus.requestFailed = true;
            return null;
        } else {
            RequestStatus.requestFailed = false;
        }
        ResultCode result = new ResultCode();
        try {
            JSONObject obj = new JSONObject(response);
            LogUtil.getInstance("-----ApiClient-----").d("手机获取验证码getPwdSms = " + obj.toString());
            result.getPwdSms(obj);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }


    /**
     * @func 已经存在用户请求
     */
    public ResultCode loginGame(String str) {
        // The reply goes to getMemkey. doRequest separately adds SDKAppService.yxfUserInfo.memkey
        // as the token header, but only once SDKAppService.isLogin is true.
        LogUtil.getInstance("-----ApiClient-----").d("https://api.sdk.example/sdkapi/members/loginGame");
        String response = doRequest("https://api.sdk.example/sdkapi/members/loginGame", str);
        if (response == null) {
            RequestStatus.requestFailed = true;
            return null;
        } else {
            RequestStatus.requestFailed = false;
        }
        ResultCode result = new ResultCode();
        try {
            JSONObject obj = new JSONObject(response);
            LogUtil.getInstance("-----ApiClient-----").d("获取memkey");
            result.getMemkey(obj);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * @func 手机验证码用户请求
     */
    public ResultCode loginByPhone(String str) {
        // The whole login response is written to the debug log before phoneVertifyResult parses
        // it.
        LogUtil.getInstance("-----ApiClient-----").d("https://api.sdk.example/sdkapi/members/loginMobile");
        String response = doRequest("https://api.sdk.example/sdkapi/members/loginMobile", str);
        if (response == null) {
            RequestStatus.requestFailed = true;
            return null;
        } else {
            RequestStatus.requestFailed = false;
        }
        ResultCode result = new ResultCode();
        try {
            JSONObject obj = new JSONObject(response);
            LogUtil.getInstance("-----ApiClient-----").d("手机验证码登录phoneLogin = " + obj.toString());
            result.phoneVertifyResult(obj);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * @func 账号密码登录
     */
    public ResultCode loginByPassword(String str) {
        // The password travels inside str, and doRequest logs only the size of that body. The
        // response JSON, however, is logged in full here.
        LogUtil.getInstance("-----ApiClient-----").d("https://api.sdk.example/sdkapi/members/loginNAndP");

        String response = doRequest("https://api.sdk.example/sdkapi/members/loginNAndP", str);
        if (response == null) {
            RequestStatus.requestFailed = true;
            return null;
        } else {
            RequestStatus.requestFailed = false;
        }
        ResultCode result = new ResultCode();
        try {
            JSONObject obj = new JSONObject(response);
            LogUtil.getInstance("-----ApiClient-----").d("账号密码登录pwdLogin = " + obj.toString());
            result.pwdResult(obj);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * @func 第一次游客请求
     */
    public ResultCode quickRegister(String str) {
        // Guest first-time request; quickResult parses the reply.
        LogUtil.getInstance("-----ApiClient-----").d("https://api.sdk.example/sdkapi/members/regMembers");

        String response = doRequest("https://api.sdk.example/sdkapi/members/regMembers", str);
        if (response == null) {
            RequestStatus.requestFailed = true;
            return null;
        } else {
            RequestStatus.requestFailed = false;
        }
        ResultCode result = new ResultCode();
        try {
            JSONObject obj = new JSONObject(response);
            LogUtil.getInstance("-----ApiClient-----").d("快速注册登录quickLogin = " + obj.toString());
            result.quickResult(obj);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * 创建快速注册账号
     */
    public ResultCode registerQuickAccount(String str) {
        // Creates the quick-registration account. getQuickAccountPwd parses the reply, and only a
        // fixed message is logged, not the body.
        LogUtil.getInstance("-----ApiClient-----").d("https://api.sdk.example/sdkapi/members/newMembers");

        String response = doRequest("https://api.sdk.example/sdkapi/members/newMembers", str);
        if (response == null) {
            RequestStatus.requestFailed = true;
            return null;
        } else {
            RequestStatus.requestFailed = false;
        }
        ResultCode result = new ResultCode();
        try {
            JSONObject obj = new JSONObject(response);
            LogUtil.getInstance("-----ApiClient-----").d("快速注册登录quickLogin");
            result.getQuickAccountPwd(obj);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }


    /**
     * Phone-based password recovery, parsed by getPwdByPhone.
     */
    public ResultCode findPasswordByPhone(String str) {
        LogUtil.getInstance("-----ApiClient-----").d("通过手机号找回密码ForGetPasByPhone :https://api.sdk.example/sdkapi/password/findByMobile");
        String response = doRequest("https://api.sdk.example/sdkapi/password/findByMobile", str);
        if (response == null) {
            RequestStatus.requestFailed = true;
            return null;
        } else {
            RequestStatus.requestFailed = false;
        }
        ResultCode result = new ResultCode();
        LogUtil.getInstance("-----ApiClient-----").d("通过手机号找回密码ForGetPasByPhone------result = " + result.code);
        try {
            result.getPwdByPhone(new JSONObject(response));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }


    /**
     * Email-based password recovery, parsed by getPwdByEmail.
     */
    public ResultCode findPasswordByEmail(String str) {
        LogUtil.getInstance("-----ApiClient-----").d("通过邮件找回密码ForGetPasByEmail :https://api.sdk.example/sdkapi/password/findByEmail");
        String response = doRequest("https://api.sdk.example/sdkapi/password/findByEmail", str);
        if (response == null) {
            RequestStatus.requestFailed = true;
            return null;
        } else {
            RequestStatus.requestFailed = false;
        }
        ResultCode result = new ResultCode();
        LogUtil.getInstance("-----ApiClient-----").d("通过邮件找回密码ForGetPasByEmail------result = " + result.code);
        try {
            result.getPwdByEmail(new JSONObject(response));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * Real-name verification submission. A null return has the same two meanings as in findMember.
     */
    public ResultCode submitIdentity(String str) {
        LogUtil.getInstance("-----ApiClient-----").d("实名验证接口submitIdentity :https://api.sdk.example/sdkapi/members/nameAuth");
        String response = doRequest("https://api.sdk.example/sdkapi/members/nameAuth", str);
        if (response == null) {
            RequestStatus.requestFailed = true;
            return null;
        } else {
            RequestStatus.requestFailed = false;
        }
        ResultCode result = new ResultCode();
        LogUtil.getInstance("-----ApiClient-----").d("实名验证接口submitIdentity------result = " + result.code);
        try {
            result.submitIdentity(new JSONObject(response));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * 上传游戏角色信息
     */
    public ResultCode uploadRoleInfo(String str) {
        // Role data upload; getUserGameInfo reads the server's reply.
        LogUtil.getInstance("-----ApiClient-----").d("上传角色信息getUserGameInfo :https://api.sdk.example/sdkapi/members/addRoleInfo");
        String response = doRequest("https://api.sdk.example/sdkapi/members/addRoleInfo", str);
        if (response == null) {
            RequestStatus.requestFailed = true;
            return null;
        } else {
            RequestStatus.requestFailed = false;
        }
        ResultCode result = new ResultCode();
        LogUtil.getInstance("-----ApiClient-----").d("上传角色信息getUserGameInfo------result = " + result.code);
        try {
            result.getUserGameInfo(new JSONObject(response));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * 返回红点状态
     */
    public ResultCode getRedPoint(String str) {
        // Red-dot status query; getRedPoint parses the reply.
        LogUtil.getInstance("-----ApiClient-----").d("获取红点状态getRedPoint :https://api.sdk.example/sdkapi/redPoint/getRedPointStatus");
        String response = doRequest("https://api.sdk.example/sdkapi/redPoint/getRedPointStatus", str);
        if (response == null) {
            RequestStatus.requestFailed = true;
            return null;
        } else {
            RequestStatus.requestFailed = false;
        }
        ResultCode result = new ResultCode();
        LogUtil.getInstance("-----ApiClient-----").d("获取红点状态getRedPoint------result = " + result.code);
        try {
            result.getRedPoint(new JSONObject(response));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * 版本更新接口
     */
    public ResultCode getLatestVersion(String str) {
        // Version query used for update checks; getLatestVersion parses the reply.
        LogUtil.getInstance("-----ApiClient-----").d("获取游戏最新版本getLatestVersion :https://api.sdk.example/sdkapi/proclamation/getLatestVersion");
        String response = doRequest("https://api.sdk.example/sdkapi/proclamation/getLatestVersion", str);
        if (response == null) {
            RequestStatus.requestFailed = true;
            return null;
        } else {
            RequestStatus.requestFailed = false;
        }
        ResultCode result = new ResultCode();
        LogUtil.getInstance("-----ApiClient-----").d("获取游戏最新版本getLatestVersion------result = " + result.code);
        try {
            result.getLatestVersion(new JSONObject(response));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * 收集打点数据
     */
    public ResultCode uploadClickData(String str) {
        // Statistics upload. A null return here only means the upload or its parsing failed.
        LogUtil.getInstance("-----ApiClient-----").d("埋点收集uploadClickData :https://api.sdk.example/sdkapi/statistics/sdkData");
        String response = doRequest("https://api.sdk.example/sdkapi/statistics/sdkData", str);
        if (response == null) {
            RequestStatus.requestFailed = true;
            return null;
        } else {
            RequestStatus.requestFailed = false;
        }
        ResultCode result = new ResultCode();
        LogUtil.getInstance("-----ApiClient-----").d("埋点收集uploadClickData------result = " + result.code);
        try {
            result.uploadClickData(new JSONObject(response));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * 发送语音验证码接口
     */
    public ResultCode sendVoiceVerifyCode(String str) {
        // Voice verification code request, parsed by sendVoiceVerifyCode.
        LogUtil.getInstance("-----ApiClient-----").d("发送语音验证码sendVoiceVerifyCode :https://api.sdk.example/sdkapi/members/sendVoiceVerifyCode");
        String response = doRequest("https://api.sdk.example/sdkapi/members/sendVoiceVerifyCode", str);
        if (response == null) {
            RequestStatus.requestFailed = true;
            return null;
        } else {
            RequestStatus.requestFailed = false;
        }
        ResultCode result = new ResultCode();
        LogUtil.getInstance("-----ApiClient-----").d("发送语音验证码sendVoiceVerifyCode------result = " + result.code);
        try {
            result.sendVoiceVerifyCode(new JSONObject(response));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }


    /**
     * Returns the raw response text, or null on any exception. That includes an unset appContext,
     * a bad host value, a strJson that is not a JSON object, a timeout, or an HTTP error status,
     * since getInputStream throws for 4xx and 5xx replies.
     */
    public String doRequest(String urlString, String strJson) {
        LogUtil.getInstance("-----ApiClient-----").d("开始请求");
        URL url = null;
        HttpURLConnection con = null;
        try {
            // 服务器地址可由 config 中的 api_host 指定，默认 https://api.sdk.example
            String host = appContext.getSharedPreferences("config", Context.MODE_PRIVATE).getString("api_host", "https://api.sdk.example");
            // Only the default host prefix is swapped, and the endpoint path is kept. For example,
            // with api_host set to another base, the path /sdkapi/members/loginGame is appended to
            // that base. A URL without the default prefix passes through unchanged.
            url = new URL(urlString.replace("https://api.sdk.example", host));
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json");
            // Session headers are sent only while SDKAppService.isLogin is true, so login and
            // registration calls made before that go out without them.
            if (SDKAppService.isLogin) {
                con.setRequestProperty("token", SDKAppService.yxfUserInfo.memkey);
                con.setRequestProperty("userId", SDKAppService.yxfUserInfo.uid);
            }
            // An empty string skips the merge and is sent as an empty body. Any other value must
            // be JSON object text, and put replaces any existing gameid or agent keys with the
            // SDK's own values.
            if (!"".equals(strJson)) {
                JSONObject jsonOb = new JSONObject(strJson);
                jsonOb.put("gameid", SDKAppService.gameid).put("agent", SDKAppService.agentid);
                strJson = jsonOb.toString();
                // the body may carry passwords, so only its size is logged
                LogUtil.getInstance("-----ApiClient-----").d("doRequest str length : " + strJson.length());
            }
            // Connect and read each allow 30 seconds, so one call can block its thread for about a
            // minute. Android also refuses network calls on the main thread, so callers must run
            // this on a worker thread.
            con.setConnectTimeout(30*1000);
            con.setReadTimeout(30*1000);
            OutputStream out = con.getOutputStream();
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            out.write(strJson.getBytes());
            out.flush();
            out.close();

            InputStream in = con.getInputStream();
            // getInputStream normally throws rather than returning null, so most failures reach
            // the catch block instead of this branch.
            if (in == null) {
                LogUtil.getInstance("-----ApiClient-----").d("没有输入流========");
                RequestStatus.requestFailed = true;
                return null;
            }
            byte[] data = readAll(in);
            in.close();
            con.disconnect();
            // Decoded with the default charset. If readAll returned null, this throws, and the
            // catch block turns that into a null result.
            return new String(data);
        } catch (Exception e) {
            LogUtil.getInstance("-----ApiClient-----").d("请求失败 , " + stackTraceToString(e));
            // The connection is released only if it was opened before the failure.
            if (con != null) {
                con.disconnect();
            }
            return null;
        }
    }

    /**
     * Created lazily by showDownloadProgress and reused across downloads.
     */
    ShowDowningDialog downloadDialog;

    /**
     * Streams url to filePath through DownloadManager. On success the file at filePath is
     * installed, not the path passed to onSuccess; if installing throws, a toast is shown and url
     * is opened in a viewer app. On failure, a non-empty SDKAppService.downUrlLocation restarts
     * the whole process from that location; otherwise the message is shown and url is opened.
     */
    public void downloadAndInstall(final String url, final String filePath, final Context context, final Activity activity) {

        DownloadManager.downloading = true;

        DownloadManager.startDownload(new DownloadManager.DownloadListener() {
            @Override
            public void onProgress(int progress) {
                // Called on each progress update from DownloadManager.
                showDownloadProgress(progress, context, activity);
            }

            @Override
            public void onSuccess(String filePaths) {
                //隐藏下载浮层
                dismissDownloadProgress();
                try {
                    installApk(context, filePath);
                } catch (Exception e) {
                    ToastUtil.showToast(context, "安装失败");
                    openUrl(context, url);
                }
            }

            @Override
            public void onFailure(String message) {
                dismissDownloadProgress();
                if ("".equals(SDKAppService.downUrlLocation)) {
                    ToastUtil.showToast(context, message);
                    openUrl(context, url);
                } else {
                    downloadAndInstall(SDKAppService.downUrlLocation, filePath, context, activity);
                }
            }
        }, url, context, filePath);
    }

    /**
     * The first call builds the dialog with the YXFcustomDialog style. Later calls only show it
     * again if it is hidden, then update the progress value.
     */
    protected void showDownloadProgress(int progress, Context context, Activity activity) {
        if (downloadDialog == null) {
            downloadDialog = new ShowDowningDialog(context, ResourceUtil.getResId(activity, "style", "YXFcustomDialog"), 0, activity);
            downloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consumes the first Back key event so the dialog cannot be dismissed during a
                    // download. Other keys and repeated events return false and get default
                    // handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0) {
                        return true;
                    }
                    return false;
                }
            });
        }
        if (downloadDialog != null && !downloadDialog.isShowing()) {
            downloadDialog.show();
        }
        downloadDialog.setProgress(progress);
    }

    /**
     * 关闭下载进度 防止出异常
     */
    protected void dismissDownloadProgress() {
        //下载中的标志 关闭
        DownloadManager.downloading = false;
        // Progress is reset to 0 before hiding, so the reused dialog does not show the old value
        // when the next download starts.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.setProgress(0);
            downloadDialog.dismiss();
        }
    }

    /**
     * Hands the URL to any app that can view it. A bad URL or a missing handler is swallowed and
     * only printed.
     */
    public void openUrl(Context context, String url) {
        try {
            Intent viewIntent = new Intent();
            viewIntent.setAction(Intent.ACTION_VIEW);
            viewIntent.setData(Uri.parse(url));
            context.startActivity(viewIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //安装指定路径的apk
    public void installApk(Context context, String filePath) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePath);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android 7.0, file URIs cannot be exposed to other apps, so a FileProvider content
        // URI is used instead. The authority, the package name plus .sdkinsapk, must match a
        // provider in the manifest. getUriForFile throws for paths outside the provider's roots,
        // and downloadAndInstall catches that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".sdkinsapk", file);
            // The installer needs read access to the content URI, which this flag grants only for
            // this intent.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
        }
        context.startActivity(intent);

    }

    /**
     * 读取输入流
     */
    private byte[] readAll(InputStream input) {
        // Copies the whole stream into memory through an 8 KB buffer. It returns null if reading
        // throws, and returns partial data only if the loop finished normally.
        byte[] data = null;
        BufferedInputStream bis = new BufferedInputStream(input);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BufferedOutputStream bos2 = new BufferedOutputStream(bos);

        int length;
        int bufferSize = 8 * 1024;
        byte[] buffer = new byte[bufferSize];
        try {
            // read returns -1 at the end of the stream, which stops the loop.
            while ((length = bis.read(buffer)) > 0) {
                bos2.write(buffer, 0, length);
            }
            bos2.flush();
            data = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bos2.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Closing bis also closes the wrapped input, so the later in.close() in doRequest
                // acts on an already closed stream.
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    /**
     * Returns the printed stack trace as text, or an empty string if printing itself fails.
     */
    public String stackTraceToString(Throwable e) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            return sw.toString();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return "";
    }

    /**
     * Returns an empty string when READ_PHONE_STATE is not granted. Otherwise it builds a UUID
     * whose high 64 bits come from the ANDROID_ID hash and whose low 64 bits pack the device ID
     * hash above the SIM serial hash.
     */
    public String getUniqueDeviceId(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String tmDevice, tmSerial, androidId;

            // Concatenation turns a null result into the text "null", so hashCode below never sees
            // null. For example, a null SIM serial contributes the hash of the string "null".
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The int hash fills the most significant half through sign extension. For example,
            // device and serial hashes of 1 and 2 give low bits 0x0000000100000002.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            String uniqueId = deviceUuid.toString();
            if (!TextUtils.isEmpty(uniqueId)) {
                return uniqueId;
            }

            return getFallbackDeviceId(context);
        } else {
            return "";
        }
    }


    /**
     * Takes the first non-empty value among the telephony device ID, the ro.serialno property and
     * ANDROID_ID, and returns DigestUtil's digest of its bytes.
     */
    private String getFallbackDeviceId(Context context) {
        String imei = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        if (TextUtils.isEmpty(imei)) {
            imei = getSerialNo();
        }
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        return DigestUtil.digest(imei.getBytes());
    }


    /**
     * Reads the ro.serialno system property through reflection on the hidden SystemProperties
     * class. Any failure is ignored and leaves null.
     */
    private String getSerialNo() {
        String serialNumber = null;

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serialNumber = (String) get.invoke(c, "ro.serialno");
        } catch (Exception ignored) {
        }

        return serialNumber;
    }

}
