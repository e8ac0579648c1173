/*
 * Counts clicks on SDK screens and uploads them: the counters live in static fields on
 * SDKAppService and are shared state, read on the worker thread and zeroed later on the main
 * thread. doInBackground passes to uploadClickStats, which builds and posts a JSON object through
 * ApiClient. onPostExecute passes to handleClickStatsResult, which resets every uploaded counter
 * only when the server answers with code 0.
 */
package com.game.sdk.ui.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.game.sdk.SDKAppService;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.util.ApiClient;
import com.game.sdk.util.DebugConfig;
import com.game.sdk.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：游戏页面的埋点统计上传接口
 */

public class ClickStatTask extends AsyncTask<Void, Void, ResultCode> {
    private Activity activity;
    /**
     * Used only to get the ApiClient instance in uploadClickStats.
     */
    private Context context;

    public ClickStatTask(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Returns the server's ResultCode, or null when building the JSON throws or ApiClient returns
     * null.
     */
    protected ResultCode uploadClickStats(Void... params) {
        ResultCode resultCode = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // Appending "" sends each counter as a decimal string, so a count of 3 goes out as "3"
            // rather than the number 3.
            jsonObject.put("packages", SDKAppService.click_packages + ""); //礼包
            jsonObject.put("pay", SDKAppService.click_pay + ""); //充值
            jsonObject.put("floatball", SDKAppService.click_floatball + ""); //浮标
            jsonObject.put("account", SDKAppService.click_account + ""); //游戏币余额
            jsonObject.put("message", SDKAppService.click_message + ""); //消息
            jsonObject.put("strategy", SDKAppService.click_strategy + ""); //多跑
            jsonObject.put("service", SDKAppService.click_service + ""); //游戏客服
            // uid and imeil are put without that string conversion, so their JSON type follows the
            // fields' own types.
            jsonObject.put("userid", SDKAppService.yxfUserInfo.uid);//游戏饭用户id
            jsonObject.put("imeil",SDKAppService.dm.imeil);
            jsonObject.put("loginMbile", SDKAppService.click_loginMbile + "");
            jsonObject.put("loginPassAndName", SDKAppService.click_loginPassAndName + "");
            jsonObject.put("register", SDKAppService.click_register + "");
            jsonObject.put("clickforgetPass", SDKAppService.click_clickforgetPass + "");
            jsonObject.put("forgetPass", SDKAppService.click_forgetPass + "");
            jsonObject.put("forgetName", SDKAppService.click_forgetName + "");
            jsonObject.put("forgetPassAndName", SDKAppService.click_forgetPassAndName + "");
            jsonObject.put("inputName", SDKAppService.click_inputName + "");
            jsonObject.put("findByMobile", SDKAppService.click_findByMobile + "");
            jsonObject.put("submitMobile", SDKAppService.click_submitMobile + "");
            jsonObject.put("findByEmail", SDKAppService.click_findByEmail + "");
            jsonObject.put("submitEmail", SDKAppService.click_submitEmail + "");
            LogUtil.getInstance("-----ClickStatTask-----").d(
                    "埋点收集-----jsonStr = " + jsonObject);
            resultCode = ApiClient.getInstance(context).uploadClickData(
                    jsonObject.toString());
            if (resultCode != null) {
                LogUtil.getInstance("-----ClickStatTask-----").d(
                        "埋点收集-----code = " + resultCode.code);
                LogUtil.getInstance("-----ClickStatTask-----").d(
                        "埋点收集-----msg = " + resultCode.message);
            }
        } catch (JSONException e) {
            // A JSONException leaves resultCode null, which handleClickStatsResult treats as a
            // failed upload, so the counters are kept.
            e.printStackTrace();
        }
        return resultCode;
    }

    /**
     * Runs on the main thread after the upload.
     */
    protected void handleClickStatsResult(ResultCode resultCode) {
        super.onPostExecute(resultCode);
        try {
            // Any exception from closing the loading indicator is caught, so the counters can
            // still be reset.
            DebugConfig.dismissLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null result means the upload did not complete; the counters are left as they are and
        // add up into the next upload.
        if (resultCode == null) {
            return;
        }
        // Any code other than 0 also keeps the counts: with 5 package clicks, code 0 sets the
        // counter to 0, while code 1 leaves it at 5, and the next upload sends 5 plus any new
        // clicks.
        if (resultCode.code == 0) { //上传收集结果成功后，清空
            //礼包
            SDKAppService.click_packages = 0;
            //充值
            SDKAppService.click_pay = 0;
            //浮标
            SDKAppService.click_floatball = 0;
            //游戏币余额
            SDKAppService.click_account = 0;
            //消息
            SDKAppService.click_message = 0;
            //多跑
            SDKAppService.click_strategy = 0;
            //游戏客服
            SDKAppService.click_service = 0;

            // These resets together with the ones above cover all 19 counter keys sent in
            // uploadClickStats, so no counter is sent twice after a successful upload.
            SDKAppService.click_loginMbile = 0;
            SDKAppService.click_loginPassAndName = 0;
            SDKAppService.click_register = 0;
            SDKAppService.click_clickforgetPass = 0;
            SDKAppService.click_forgetPass = 0;
            SDKAppService.click_forgetName = 0;
            SDKAppService.click_forgetPassAndName = 0;
            SDKAppService.click_inputName = 0;
            SDKAppService.click_findByMobile = 0;
            SDKAppService.click_submitMobile = 0;

            SDKAppService.click_findByEmail = 0;
            SDKAppService.click_submitEmail = 0;
        }

    }

    @Override
    protected void onPostExecute(ResultCode resultCode) {
        // Passes the result to handleClickStatsResult on the main thread.
        handleClickStatsResult(resultCode);
    }

    @Override
    protected ResultCode doInBackground(Void... params) {
        // Runs on a worker thread; the network call must not run on the main thread.
        return uploadClickStats(params);
    }


}
