/*
 * Lets a user who has several game accounts under one platform account pick one and log into the
 * game with it. onCreate reads a ResultCode from the intent, fills a picker with one label per
 * game user and keeps the chosen user in selectedUser. The login button copies that user and the
 * platform user into SDKAppService statics and runs LoginTask, which sends them to
 * ApiClient.loginGame and, on code 0, stores the returned memkey and saves the login. Closing or
 * pressing back goes to the phone or password login screen, passing on the phone, code, account
 * and password extras this screen received.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.game.sdk.SDKAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.domain.GameUserInfo;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.ui.weight.NumberThreePickerView;
import com.game.sdk.util.ApiClient;
import com.game.sdk.util.DebugConfig;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.Messages;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginGameSeleAccActivity extends Activity implements View.OnClickListener {
	private Activity activity;

	private ImageView ivFinish;
	private NumberThreePickerView picker;
	private Button btnLogin;

	private int loginType;

	private ResultCode resultCode;

	/**
	 * Starts as the first game user and is replaced each time the picker reports a selection;
	 * being static, it is shared by all instances.
	 */
	private static GameUserInfo selectedUser;

	private String phone;
	private String code;
	private String acc;
	private String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 判断设置横竖屏
		if (YXFSDKManager.getInstance(this).isLandscape()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		setContentView(ResourceUtil.getResId(this, "layout", "yxf_activity_login_game_sele_acc"));
		activity = this;
		YXFSDKManager.getInstance(activity).getWindow(activity, 20);

		initViews();
		readIntentExtras();

	}

	private void initViews() {
		ivFinish = (ImageView) findViewById(ResourceUtil.getResId(activity, "id", "iv_finish"));
		picker = (NumberThreePickerView) findViewById(ResourceUtil.getResId(activity, "id", "picker"));
		btnLogin = (Button) findViewById(ResourceUtil.getResId(activity, "id", "btn_login"));

		ivFinish.setOnClickListener(this);
		btnLogin.setOnClickListener(this);

		// 获取传过来的账号类型
		loginType = getIntent().getIntExtra("type", 1);
		resultCode = (ResultCode) getIntent().getSerializableExtra("ResultCode");

		// 获取传过来的用户信息
		selectedUser = resultCode.gameUserList.get(0);

		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < resultCode.gameUserList.size(); i++) {
			// Each label is the prefix plus gameUsername, in list order; onSelect rebuilds the
			// same strings to map a picked label back to its user.
			list.add("游戏号:" + resultCode.gameUserList.get(i).gameUsername);
		}

		Object[] labels = list.toArray(new Object[list.size()]);
		picker.setSelection(0);
		picker.setSelector(labels);
		picker.setListener(new NumberThreePickerView.OnSelectListener() {
			@Override
			public void onSelect(int index, Object value) {
				// 获取选取的游戏号
				String text = value + "";
				LogUtil.getInstance("-----LoginGameSeleAccActivity-----").d("LoginGameSeleAccActivity-----text = " + text);
				// Stays 0, the first user, when no label matches; with duplicate usernames the
				// first match wins, so two users named a at positions 1 and 3 both map to position
				// 1.
				int position = 0;
				for (int i = 0; i < resultCode.gameUserList.size(); i++) {
					String label = "游戏号:" + resultCode.gameUserList.get(i).gameUsername;
					LogUtil.getInstance("-----LoginGameSeleAccActivity-----").d("LoginGameSeleAccActivity-----label = " + label);
					if (label.equals(text)) { // 找到选中的游戏号所在位置
						position = i;
						break;
					}
				}

				LogUtil.getInstance("-----LoginGameSeleAccActivity-----").d("LoginGameSeleAccActivity-----position = " + position);
				LogUtil.getInstance("-----LoginGameSeleAccActivity-----").d("LoginGameSeleAccActivity-----gameUsername = " + resultCode.gameUserList.get(position).gameUsername);
				LogUtil.getInstance("-----LoginGameSeleAccActivity-----").d("LoginGameSeleAccActivity-----gameUserid = " + resultCode.gameUserList.get(position).gameUserid);
				selectedUser = resultCode.gameUserList.get(position);
			}
		});
	}

	private void readIntentExtras() {
		phone = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");
		acc = getIntent().getStringExtra("acc");
		pwd = getIntent().getStringExtra("pwd");
	}

	@Override
	public void onClick(View v) {
		// Ids are looked up again by name and compared with the clicked view's id.
		if (v.getId() == ResourceUtil.getResId(activity, "id", "iv_finish")) {
			goBack();
		} else if (v.getId() == ResourceUtil.getResId(activity, "id", "btn_login")) {
			login();
		}
	}

	private void login() {
		// No request is started once the activity is finishing.
		if (activity.isFinishing()) {
			return;
		}
		// Disabled to stop repeated taps from starting parallel login tasks; it is enabled again
		// when the login fails or gets no answer.
		btnLogin.setEnabled(false);
		// LoginTask reads these statics rather than this activity's fields, so they must be set
		// before execute().
		SDKAppService.gameUserInfo = selectedUser;
		SDKAppService.yxfUserInfo = resultCode.yxfUserInfo;

		new LoginTask().execute();
	}

	public class LoginTask extends AsyncTask<Void, Void, ResultCode> {
		@Override
		protected ResultCode doInBackground(Void... params) {
			ResultCode result = null;
			try {
				JSONObject obj = new JSONObject();
				obj.put("gameUserid", SDKAppService.gameUserInfo.gameUserid);
				obj.put("gameUsername", SDKAppService.gameUserInfo.gameUsername);
				obj.put("userId", SDKAppService.yxfUserInfo.uid);
				LogUtil.getInstance("-----LoginGameSeleAccActivity-----").d("获取memkey-----jsonStr = " + obj);
				// A JSONException leaves result null, and ApiClient may also return null;
				// onPostExecute treats both as a failed request.
				result = ApiClient.getInstance(activity).loginGame(obj.toString());

				if (result != null) {
					LogUtil.getInstance("-----LoginGameSeleAccActivity-----").d("获取memkey-----code = " + result.code);
					LogUtil.getInstance("-----LoginGameSeleAccActivity-----").d("获取memkey-----msg = " + result.message);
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
				// An exception while dismissing the loading indicator is printed and ignored so
				// the result is still handled.
				DebugConfig.dismissLoading();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (result == null) {
				btnLogin.setEnabled(true);
				ToastUtil.showToast(activity, Messages.REQUEST_FAILED);
				return;
			}
			// Code 0 means success: the memkey is put on the shared platform user before
			// saveLoginSuccessData(activity, 2) runs, then the screen closes. Any other code
			// enables login again and shows the server's message.
			if (result.code == 0) {
				SDKAppService.yxfUserInfo.memkey = result.memkey;
				YXFSDKManager.getInstance(activity).saveLoginSuccessData(activity, 2);
				LoginGameSeleAccActivity.this.finish();
			} else {
				btnLogin.setEnabled(true);
				ToastUtil.showToast(activity, result.message);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		goBack();
	}

	private void goBack() {
		// Type 1 returns to LoginPhoneActivity, types 2 and 3 to LoginPwdActivity; any other type
		// only finishes this screen.
		if (loginType == 1) { // 手机号登录
			Intent intent = new Intent(activity, LoginPhoneActivity.class);
			putExtras(intent);
			startActivity(intent);
		} else if (loginType == 2 || loginType == 3) {
			Intent intent = new Intent(activity, LoginPwdActivity.class);
			putExtras(intent);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Passes on the phone, code, acc and pwd extras that this screen received, so the screen it
	 * opens gets the same values.
	 */
	private void putExtras(Intent intent) {
		intent.putExtra("phone", phone);
		intent.putExtra("code", code);
		intent.putExtra("acc", acc);
		intent.putExtra("pwd", pwd);
	}

}
