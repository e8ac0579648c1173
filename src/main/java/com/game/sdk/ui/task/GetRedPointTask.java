/*
 * Fetches the red-dot notice count for the logged-in user. doInBackground sends the game id, agent
 * id and SDKAppService.yxfUserInfo.uid to ApiClient.getRedPoint. onPostExecute stores the parsed
 * count in SDKAppService.redNoticesCount and asks YXFSDKManager to show the red point view. A null
 * result or a non-zero code leaves the count unchanged and shows nothing.
 * SDKAppService.yxfUserInfo must be set before the task runs.
 */
package com.game.sdk.ui.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.game.sdk.SDKAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.util.ApiClient;
import com.game.sdk.util.DebugConfig;
import com.game.sdk.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取小红点数据
 */
public class GetRedPointTask extends AsyncTask<Void, Void, ResultCode> {

	private Context context;
	private Activity activity;
	
	public GetRedPointTask(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}
	
	@Override
	protected ResultCode doInBackground(Void... arg0) {
		ResultCode result = null;
		try {
			JSONObject json = new JSONObject();
			json.put("gameid", SDKAppService.gameid);
			json.put("agent", SDKAppService.agentid);
			json.put("userId", SDKAppService.yxfUserInfo.uid);
			LogUtil.getInstance("-----GetRedPointTask-----").d(
					"获取红点状态-----jsonStr = " + json);
			result = ApiClient.getInstance(context).getRedPoint(json.toString());
			if (result != null) {
				LogUtil.getInstance("-----GetRedPointTask-----").d(
						"获取红点状态-----code = " + result.code);
				LogUtil.getInstance("-----GetRedPointTask-----").d(
						"获取红点状态-----msg = " + result.message);
				LogUtil.getInstance("-----GetRedPointTask-----").d(
						"获取红点状态-----code.status = " + result.status);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResultCode result) {
		super.onPostExecute(result);
		//数据清空
		try {
			DebugConfig.dismissLoading();
		} catch(Exception e) {
			e.printStackTrace();
		}
		if (result == null) {
			return;
		}
		// 结果，成功
		if (result.code == 0) {
			// 小红点
			LogUtil.getInstance("-----GetRedPointTask-----")
					.d("获取红点状态 Integer.parseInt(code.status) : "
							+ Integer.parseInt(result.status));
			// status arrives as a string and must hold a decimal integer; for example, "3" sets
			// redNoticesCount to 3 before the view is shown.
			SDKAppService.redNoticesCount = Integer.parseInt(result.status);
			YXFSDKManager.getInstance(activity).showRedPointView();
		}
	}

}
