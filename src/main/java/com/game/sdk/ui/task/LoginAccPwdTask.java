/*
 * Logs in with a username and password on a worker thread, then on the main thread routes the user
 * by the server's reply. The request carries the credentials plus game, agent and device fields
 * read from SDKAppService. Depending on the reply, the task starts another login with the only
 * listed account, opens an account-picker screen, fetches a memkey through GetMemkeyTask, or falls
 * back to LoginPhoneActivity. The shared flag SDKAppService.isAutomatic marks an automatic login:
 * each fallback resets it to false, and while it is set the task matches SDKAppService.gameUserid
 * instead of showing a picker.
 */
package com.game.sdk.ui.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.game.sdk.SDKAppService;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.ui.mainUI.LoginGameSeleAccActivity;
import com.game.sdk.ui.mainUI.LoginPhoneActivity;
import com.game.sdk.ui.mainUI.LoginYxfSeleAccActivity;
import com.game.sdk.util.ApiClient;
import com.game.sdk.util.DebugConfig;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.Messages;
import com.game.sdk.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：账号密码登录异步
 */
public class LoginAccPwdTask extends AsyncTask<Void, Void, ResultCode> {
    private Activity activity;
    /**
     * These are the credentials actually sent; acc and pwd below are only passed on to the next
     * screen or task.
     */
    private String username, password;
    /**
     * Compared only with 3, which sends any game-account reply to GetMemkeyTask with true as the
     * last argument; it is also passed to picker screens as the "type" extra.
     */
    private int loginType;
    // 存储短信登录数据
    private String phone, code;
    // 存储账号密码登录数据
    private String acc, pwd;

    public LoginAccPwdTask(String username, String password,
                           Activity activity, int loginType, String phone,
                           String code, String acc, String pwd) {
        this.username = username;
        this.password = password;
        this.activity = activity;
        this.loginType = loginType;
        this.phone = phone;
        this.code = code;
        this.acc = acc;
        this.pwd = pwd;
    }

    // 子线程操作获取数据
    protected ResultCode loginInBackground(Void... params) {
        // Returns the server's ResultCode, or null when building the JSON throws or ApiClient
        // returns null.
        ResultCode resultCode = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", username);
            jsonObject.put("password", password);
            jsonObject.put("gameid", SDKAppService.gameid);
            jsonObject.put("agent", SDKAppService.agentid);
            jsonObject.put("device", "2");
            jsonObject.put("imeil", SDKAppService.dm.imeil);
            jsonObject.put("deviceinfo", SDKAppService.dm.deviceinfo);
            jsonObject.put("version", "4.1");
            // 日志中不输出密码
            JSONObject logObject = new JSONObject(jsonObject.toString());
            logObject.put("password", "******");
            LogUtil.getInstance("-----LoginAccPwdTask-----").d(
                    "账号密码登录-----jsonStr = " + logObject);
            // 发送请求
            resultCode = ApiClient.getInstance(activity).loginByPassword(
                    jsonObject.toString());
            // 测试是否请求数据成功
            if (resultCode != null) {
                LogUtil.getInstance("-----LoginAccPwdTask-----").d(
                        "账号密码登录-----code = " + resultCode.code);
                LogUtil.getInstance("-----LoginAccPwdTask-----").d(
                        "账号密码登录-----msg = " + resultCode.message);
                LogUtil.getInstance("-----LoginAccPwdTask-----").d(
                        "账号密码登录-----ismobile = " + resultCode.ismobile);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultCode;
    }

    // 主线程获取值，并进行相应的操作
    protected void handleLoginResult(ResultCode resultCode) {
        // Runs on the main thread with the result of loginInBackground.
        super.onPostExecute(resultCode);
        try {
            // An exception from closing the loading indicator is caught, so routing still goes on.
            DebugConfig.dismissLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null result makes an automatic login fall back to the phone login screen with the flag
        // cleared; a manual login only shows a network error toast.
        if (resultCode == null) {
            //如果是自动登录，失败时跳转至短信登录界面
            if (SDKAppService.isAutomatic) {
                //恢复自动登录的标记
                SDKAppService.isAutomatic = false;
                Intent intent = new Intent(activity, LoginPhoneActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } else {
                ToastUtil.showToast(activity, Messages.NETWORK_ERROR);
            }
            return;
        }
        // Code 0 is success; ismobile then chooses between the yxfUserList path and the
        // gameUserList path.
        if (resultCode.code == 0) {
            // The literal comes first, so a null ismobile goes to the gameUserList branch; the
            // match is case sensitive.
            if ("YES".equals(resultCode.ismobile)) {
                if (resultCode.yxfUserList != null
                        && resultCode.yxfUserList.size() > 0) {
                    // With exactly one entry, a new task logs in with that entry's username and
                    // password and keeps the other fields, so its reply is routed again by this
                    // method.
                    if (resultCode.yxfUserList.size() == 1) {// 游戏饭只有一个账号
                        // 无需选择账号
                        new LoginAccPwdTask(
                                resultCode.yxfUserList.get(0).username,
                                resultCode.yxfUserList.get(0).password,
                                activity, loginType, phone, code, acc, pwd).execute();
                    } else {// 游戏饭大于一个账号
                        // 跳转至选择账号界面
                        Intent intent = new Intent(activity,
                                LoginYxfSeleAccActivity.class);
                        // The whole reply goes to the picker screen with the type and forwarded
                        // login fields; finish() then closes this screen so Back does not return
                        // to it.
                        intent.putExtra("ResultCode", resultCode);
                        intent.putExtra("type", loginType);
                        putLoginExtras(intent);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                } else {
                    // A null or empty list only shows a toast and stays on the current screen.
                    ToastUtil.showToast(activity, "游戏饭账号列表没有数据");
                }
            } else {// 没有游戏饭账号
                if (resultCode.gameUserList != null
                        && resultCode.gameUserList.size() > 0) {
                    // Type 3 fetches the memkey with true as the last argument whatever the list
                    // size or the automatic flag.
                    if (loginType == 3) { // 用户输入账号密码登录需要及时保存账号密码
                        // 获取memKey
                        if (activity != null) {
                            // 当游戏饭账号列表没有游戏账号，调用获取memkey的接口需要获取memkey（登录完成后需要账号和密码）
                            new GetMemkeyTask(
                                    activity, resultCode, phone, code, username,
                                    password, true).execute();
                        }
                    } else {// 其他登录，不需要保存游戏账号密码
                        // With one game account, a manual login fetches the memkey at once, while
                        // an automatic login must still match the stored game user id.
                        if (resultCode.gameUserList.size() == 1) {// 只有一个游戏账号
                            if (activity != null) {
                                if (SDKAppService.isAutomatic){
                                    //如果为自动登录，从服务器返回的游戏账号列表中，遍历以上次记录的账号，匹配游戏账号id相同的就自动登录
                                    boolean find = findMatchingGameUser(resultCode);
                                    if (find) {
                                        // 获取memKey
                                        new GetMemkeyTask(
                                                activity, resultCode, phone, code, username,
                                                password, false).execute();
                                    } else {
                                        //没找到，跳转到短信登陆
                                        //恢复自动登录的标记
                                        SDKAppService.isAutomatic = false;
                                        Intent intent = new Intent(activity, LoginPhoneActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        activity.startActivity(intent);
                                    }
                                }else{
                                    // 获取memKey
                                    new GetMemkeyTask(
                                            activity, resultCode, phone, code, username,
                                            password, false).execute();
                                }
                            }
                        } else { // 游戏账号大于一个账号

                            // With several game accounts, an automatic login uses the same
                            // matching as the single-account case instead of showing the picker.
                            if (activity != null){
                                if (SDKAppService.isAutomatic){
                                    //如果为自动登录，从服务器返回的游戏账号列表中，遍历以上次记录的账号，匹配游戏账号id相同的就自动登录
                                    boolean find = findMatchingGameUser(resultCode);
                                    if (find){
                                        // 获取memKey
                                        new GetMemkeyTask(
                                                activity, resultCode, phone, code, username,
                                                password, false).execute();
                                    }else {
                                        //没找到，跳转到短信登陆
                                        //恢复自动登录的标记
                                        SDKAppService.isAutomatic = false;
                                        Intent intent = new Intent(activity, LoginPhoneActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        activity.startActivity(intent);
                                    }
                                }else{
                                    // 跳转至选择游戏账号界面
                                    Intent intent = new Intent(activity,
                                            LoginGameSeleAccActivity.class);
                                    // Same extras as the yxf picker above, so both picker screens
                                    // get the reply, type and forwarded login fields.
                                    intent.putExtra("ResultCode", resultCode);
                                    intent.putExtra("type", loginType);
                                    putLoginExtras(intent);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            }
                        }
                    }
                } else {
                    // An empty or null game account list only shows a toast.
                    ToastUtil.showToast(activity, "游戏账号列表没有数据");
                }
            }
        } else {
            //如果是自动登录，失败时跳转至短信登录界面
            if (SDKAppService.isAutomatic) {
                //恢复自动登录的标记
                SDKAppService.isAutomatic = false;
                // A non-zero code in an automatic login clears the flag and opens the phone login
                // screen.
                Intent intent = new Intent(activity, LoginPhoneActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } else {
                // In a manual login the server's own message is shown.
                ToastUtil.showToast(activity, resultCode.message);
            }
        }
    }

    /**
     * 自动登录的流程，如果通过遍历方式找到了应该自动登录的账号，则不跳转到账号选择界面，直接登录即可
     * 该方法就是用于找到应该自动登录的账号，如果找到，就给SDKAppService.gameUserInfo和SDKAppService.yxfUserInfo赋值，然后方法返回true
     */
    private boolean findMatchingGameUser(ResultCode resultCode) {
        // Scans in list order and stops at the first entry whose gameUserid equals
        // SDKAppService.gameUserid; for ids "11","12" and a stored "12", the second entry is
        // assigned and true is returned. With no match, neither static field is changed.
        boolean find = false;
        for (int i = 0; i < resultCode.gameUserList.size(); i++) {
            if (resultCode.gameUserList.get(i).gameUserid.equals(SDKAppService.gameUserid)){
                SDKAppService.gameUserInfo = resultCode.gameUserList.get(i);
                SDKAppService.yxfUserInfo = resultCode.yxfUserInfo;
                find = true;
                break;
            }
        }
        return find;
    }

    /**
     * Copies the forwarded login fields to the next screen under the keys "phone", "code", "acc"
     * and "pwd".
     */
    private void putLoginExtras(Intent intent) {
        intent.putExtra("phone", phone);
        intent.putExtra("code", code);
        intent.putExtra("acc", acc);
        intent.putExtra("pwd", pwd);
    }

    // 主线程运行此方法
    @Override
    protected void onPostExecute(ResultCode resultCode) {
        // Passes the result to handleLoginResult on the main thread.
        handleLoginResult(resultCode);
    }

    // 后台运行此方法
    @Override
    protected ResultCode doInBackground(Void... params) {
        // Runs on a worker thread; the network call must not run on the main thread.
        return loginInBackground(params);
    }
}
