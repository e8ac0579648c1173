/*
 * Asks the server to send a voice verification code to a phone number. doInBackground posts a JSON
 * object whose only field is "mobile" through ApiClient; onPostExecute closes the loading
 * indicator and, on code 0, calls the listener's taskVoice, otherwise shows a toast.
 */
package com.game.sdk.ui.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.SendVerifyListener;
import com.game.sdk.util.ApiClient;
import com.game.sdk.util.DebugConfig;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.Messages;
import com.game.sdk.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：发送语音验证码异步任务类
 */
public class SendVoiceCodeTask extends AsyncTask<Void, Void, ResultCode> {
    /**
     * Used to get the ApiClient instance and to show toasts.
     */
    private Context context;
    private Activity activity;
    private String mobile;
    SendVerifyListener listener;

    public SendVoiceCodeTask(Context context, Activity activity, String mobile, SendVerifyListener listener) {
        this.context = context;
        this.activity = activity;
        this.mobile = mobile;
        this.listener = listener;
    }

    /**
     * Returns the server's ResultCode, or null when building the JSON throws or ApiClient returns
     * null.
     */
    protected ResultCode requestVoiceCode(Void... params) {
        ResultCode resultCode = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", mobile);
            LogUtil.getInstance("-----SendVoiceCodeTask-----").d(
                    "jsonObject=" + jsonObject);
            resultCode = ApiClient.getInstance(context).sendVoiceVerifyCode(
                    jsonObject.toString());
            if (resultCode != null) {
                LogUtil.getInstance("-----SendVoiceCodeTask-----").d(
                        "发送语音验证码-----code = " + resultCode.code);
                LogUtil.getInstance("-----SendVoiceCodeTask-----").d(
                        "发送语音验证码-----msg = " + resultCode.message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultCode;
    }

    protected void handleVoiceCodeResult(ResultCode resultCode) {
        super.onPostExecute(resultCode);
        try {
            // An exception from closing the loading indicator is caught, so the result is still
            // handled.
            DebugConfig.dismissLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null result means the request did not complete and shows the network error message.
        if (resultCode == null){
            ToastUtil.showToast(context, Messages.NETWORK_ERROR);
        }else if (resultCode.code == 0){
            // The listener is called only on success; failures reach the user only as toasts.
            listener.taskVoice();
        }else{
            // Any non-zero code shows the server's own message.
            ToastUtil.showToast(context,resultCode.message);
        }
    }

    // 主线程运行此方法
    @Override
    protected void onPostExecute(ResultCode resultCode) {
        handleVoiceCodeResult(resultCode);
    }

    // 后台运行此方法
    @Override
    protected ResultCode doInBackground(Void... params) {
        return requestVoiceCode(params);
    }

}
