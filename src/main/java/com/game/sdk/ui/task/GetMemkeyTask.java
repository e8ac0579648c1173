/*
 * Finishes a login by fetching the memkey for the chosen game account. doInBackground posts the
 * game user id, game user name and platform uid to ApiClient.loginGame, and onPostExecute stores
 * the returned memkey in the passed-in ResultCode. The static flag SDKAppService.isAutomatic picks
 * the game account source and the failure handling. In automatic mode the stored
 * SDKAppService.gameUserInfo is used, and a failure clears the flag and opens LoginPhoneActivity.
 * Otherwise the first gameUserList entry is used, and a failure shows a toast.
 */
package com.game.sdk.ui.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.game.sdk.SDKAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.ui.mainUI.LoginPhoneActivity;
import com.game.sdk.ui.mainUI.LoginQuickResultActivity;
import com.game.sdk.util.ApiClient;
import com.game.sdk.util.DebugConfig;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.Messages;
import com.game.sdk.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取memkey
 */
public class GetMemkeyTask extends AsyncTask<Void, Void, ResultCode> {

	private Activity activity;
	/**
	 * Login response from the earlier step. It must carry yxfUserInfo and, outside automatic mode,
	 * a non-empty gameUserList. It is updated in place with the memkey on success.
	 */
	private ResultCode resultCode;
	private String phone;
	private String code;
	private String account;
	private String password;
	private boolean isQuickLogin;

	public GetMemkeyTask(Activity activity, ResultCode resultCode,
						 String phone, String code, String account, String pwd, boolean isQuickLogin) {
		this.activity = activity;
		this.resultCode = resultCode;
		this.phone = phone;
		this.code = code;
		this.account = account;
		this.password = pwd;
		this.isQuickLogin = isQuickLogin;
	}

	@Override
	protected ResultCode doInBackground(Void... arg0) {
		ResultCode result = null;
		try {
			JSONObject json = new JSONObject();
			// Automatic mode reuses the game account already held in SDKAppService; the manual
			// path always takes index 0 of gameUserList, so it expects at least one entry.
			if (SDKAppService.isAutomatic) {
				json.put("gameUserid", SDKAppService.gameUserInfo.gameUserid);
				json.put("gameUsername",
						SDKAppService.gameUserInfo.gameUsername);
			} else {
				json.put("gameUserid", resultCode.gameUserList.get(0).gameUserid);
				json.put("gameUsername",
						resultCode.gameUserList.get(0).gameUsername);
			}
			json.put("userId", resultCode.yxfUserInfo.uid);
			LogUtil.getInstance("-----GetMemkeyTask-----").d(
					"获取memkey-----jsonStr = " + json);
			result = ApiClient.getInstance(activity).loginGame(
					json.toString());
			if (result != null) {
				LogUtil.getInstance("-----GetMemkeyTask-----").d(
						"获取memkey-----code = " + result.code);
				LogUtil.getInstance("-----GetMemkeyTask-----").d(
						"获取memkey-----msg = " + result.message);
				// the session key itself is not written to the log
				LogUtil.getInstance("-----GetMemkeyTask-----").d(
						"获取memkey-----code.memkey = " + (result.memkey != null ? "***" : "null"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResultCode result) {
		super.onPostExecute(result);
		// 数据清空
		try {
			DebugConfig.dismissLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result == null) {
			// 显示登录错误
			if (SDKAppService.isAutomatic) {
				// Clearing the flag means a later run will not reuse the stored account, so the
				// user continues from the phone login screen instead.
				SDKAppService.isAutomatic = false;
				Intent intent = new Intent(activity, LoginPhoneActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			} else {
				ToastUtil.showToast(activity, Messages.LOGIN_FAILED);
			}
			return;
		}
		// 登录结果，成功
		if (result.code == 0) {
			resultCode.yxfUserInfo.memkey = result.memkey;
			LogUtil.getInstance("-----GetMemkeyTask-----").d(
					"获取memkey-----resultCode.yxfUserInfo.memkey = "
							+ (resultCode.yxfUserInfo.memkey != null ? "***" : "null"));
			// Quick login hands the entered account, password, code, phone and the memkey-filled
			// ResultCode to the result screen, then closes this activity.
			if (isQuickLogin) {
				Intent intent = new Intent(activity,
						LoginQuickResultActivity.class);
				intent.putExtra("acc", account);
				intent.putExtra("pwd", password);
				intent.putExtra("code", code);
				intent.putExtra("phone", phone);
				intent.putExtra("ResultCode", resultCode);
				activity.startActivity(intent);
				activity.finish();
			} else {
				// In manual mode the chosen game user and the platform user info are published to
				// SDKAppService before saveLoginSuccessData is called, and the activity is then
				// finished. In automatic mode only the save runs, and the activity stays open.
				if (!SDKAppService.isAutomatic) {
					SDKAppService.gameUserInfo = resultCode.gameUserList.get(0);
					// 保存详情，随时调用
					SDKAppService.yxfUserInfo = resultCode.yxfUserInfo;
					YXFSDKManager.getInstance(activity).saveLoginSuccessData(
							activity, 2);
					activity.finish();
				} else {
					YXFSDKManager.getInstance(activity).saveLoginSuccessData(
							activity, 2);
				}
			}
		} else {// 登录结果，不成功
			if (SDKAppService.isAutomatic) {
				SDKAppService.isAutomatic = false;
				Intent intent = new Intent(activity, LoginPhoneActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			} else {
				ToastUtil.showToast(activity, result.message);
			}
		}
	}

}
