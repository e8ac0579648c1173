/*
 * Checks for a newer game build before login. doInBackground sends the game id, agent id and
 * installed version code to ApiClient.getLatestVersion off the UI thread. onPostExecute then hides
 * the loading indicator and routes the user. Only a response with code 0 and a non-empty url opens
 * the download dialog; a null result, any other code or an empty url goes to the login UI. The
 * request reads the static SDKAppService.gameid and agentid, so these must be set before the task
 * runs.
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
import com.game.sdk.util.PhoneUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取最新版本号
 */
public class GetLatestVersionTask extends AsyncTask<Void, Void, ResultCode> {

	/**
	 * Used only to read the installed version code and to obtain the ApiClient; the activity field
	 * drives the UI calls in onPostExecute.
	 */
	private Context context;
	private Activity activity;
	
	public GetLatestVersionTask(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}
	
	@Override
	protected ResultCode doInBackground(Void... arg0) {
		ResultCode result = null;
		// A JSONException here leaves result null, which onPostExecute handles like a failed
		// request by showing login.
		try {
			JSONObject json = new JSONObject();
			json.put("gameid", SDKAppService.gameid);
			json.put("agent", SDKAppService.agentid);
			String vCode = PhoneUtil.getVersionCode(context);
			LogUtil.getInstance("-----GetLatestVersionTask-----").d("获取游戏最新版本-----vCode = " + vCode);
			json.put("currentVersion", vCode);
			LogUtil.getInstance("-----GetLatestVersionTask-----").d("获取游戏最新版本-----jsonStr = " + json);
			result = ApiClient.getInstance(context).getLatestVersion(
					json.toString());
			if (result != null) {
				LogUtil.getInstance("-----GetLatestVersionTask-----").d("获取游戏最新版本-----code = " + result.code);
				LogUtil.getInstance("-----GetLatestVersionTask-----").d("获取游戏最新版本-----msg = " + result.message);
				LogUtil.getInstance("-----GetLatestVersionTask-----").d("获取游戏最新版本-----code.latestVersion = " + result.latestVersion);
				LogUtil.getInstance("-----GetLatestVersionTask-----").d("获取游戏最新版本-----code.method = " + result.method);
				LogUtil.getInstance("-----GetLatestVersionTask-----").d("获取游戏最新版本-----code.url = " + result.url);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResultCode result) {
		super.onPostExecute(result);
		try {
			DebugConfig.dismissLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result == null) {
			YXFSDKManager.getInstance(activity).showUiLogin();
			return;
		}
		if (result.code == 0) {
			if (result.url == null || "".equals(result.url)) {
				YXFSDKManager.getInstance(activity).showUiLogin();
			} else {
				YXFSDKManager.getInstance(activity).showDownApkDialog(activity,
						result.url, result.method);
			}
		} else {
			YXFSDKManager.getInstance(activity).showUiLogin();
		}
	}

}
