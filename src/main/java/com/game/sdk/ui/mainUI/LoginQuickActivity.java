/*
 * Quick-registration screen: on open it asks the server for a generated account and password and
 * fills the two fields with them, and the user can submit them as they are or edited. Text
 * watchers keep the login button enabled only while both trimmed fields hold more than five
 * characters. A successful quick register hands the first returned account to LoginAccPwdTask in
 * mode 3, along with the phone, code and account values this screen was started with. Leaving
 * through the close icon or back opens the phone or password login screen chosen by type and
 * passes those values back.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.game.sdk.SDKAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.ui.task.LoginAccPwdTask;
import com.game.sdk.util.ApiClient;
import com.game.sdk.util.DebugConfig;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.Messages;
import com.game.sdk.util.NetworkUtil;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面-快速注册登录
 */
public class LoginQuickActivity extends Activity implements View.OnClickListener {

	/**
	 * Set to this in onCreate so the anonymous listeners and the inner AsyncTasks can use it as
	 * their Context.
	 */
	private Activity activity;

	private ImageView finishView;

	private ImageView deleteView;

	private EditText accountEdit;

	private EditText passwordEdit;

	private Button loginButton;

	/**
	 * 返回时打开的登录页面：1表示手机登录  2表示密码登录
	 */
	private int type = 1;
	/**
	 * These four are kept only to be handed on: all go back through fillIntent, and phone, code
	 * and acc also go to LoginAccPwdTask. initData overwrites each with getStringExtra, so a
	 * missing extra leaves it null, not empty.
	 */
	private String phone = "";
	private String code = "";
	private String acc = "";
	private String pwd = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation follows the SDK-wide landscape flag, and the sensor may flip the screen
		// within that orientation.
		if (YXFSDKManager.getInstance(this).isLandscape()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		setContentView(ResourceUtil.getResId(this, "layout", "yxf_activity_login_quick"));
		activity = this;

		YXFSDKManager.getInstance(activity).getWindow(activity, 20);

		// The watchers attached in initViews must exist before initData starts the random-account
		// task, so that filling the fields runs the enable check.
		initViews();

		initData();
	}

	/**
	 * @Title: initViews
	 * @Description: 初始化控件
	 */
	private void initViews() {
		accountEdit = (EditText) findViewById(ResourceUtil.getResId(activity, "id", "et_account"));
		passwordEdit = (EditText) findViewById(ResourceUtil.getResId(activity, "id", "et_pwd"));
		finishView = (ImageView) findViewById(ResourceUtil.getResId(activity, "id", "iv_finish"));
		loginButton = (Button) findViewById(ResourceUtil.getResId(activity, "id", "btn_login"));
		deleteView = (ImageView) findViewById(ResourceUtil.getResId(activity, "id", "iv_del"));

		finishView.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		deleteView.setOnClickListener(this);

		setListeners();
	}

	/**
	 * @Title: initData
	 * @Description: 初始化数据
	 */
	private void initData() {
		// Defaults to 1 (phone login) when the caller sent no type; with any value other than 1 or
		// 2, returnToLogin only finishes.
		type = getIntent().getIntExtra("type", 1);

		phone = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");
		acc = getIntent().getStringExtra("acc");
		pwd = getIntent().getStringExtra("pwd");

		//随机生成账号密码
		new RandomAccountTask().execute();
	}

	private void setListeners() {

		YXFSDKManager.getInstance(activity).focusEt(passwordEdit);

		accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// 当EditText获取到焦点时，如果有输入的内容，则显示删除图片，否则隐藏该删除图片
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The delete icon appears only if the field has non-blank text when focus
					// arrives, and it is always hidden when focus leaves.
					if (!"".equals(accountEdit.getText().toString().trim())) {
						deleteView.setVisibility(View.VISIBLE);
					}
				} else {
					deleteView.setVisibility(View.INVISIBLE);
				}
			}
		});

		accountEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The emptiness test here is on untrimmed text, but the length tests trim.
				// Example: account "abc123" (6 chars) with password "12345" (5) keeps the button
				// disabled, and a sixth password character enables it.
				if (!"".equals(s.toString())) {
					if (accountEdit.isFocused()) {
						deleteView.setVisibility(View.VISIBLE);
					}
					if (!"".equals(passwordEdit.getText().toString().trim()) && passwordEdit.getText().toString().trim().length() > 5 && s.toString().trim().length() > 5) {

						enableLogin();
					} else {
						disableLogin();
					}
				} else {
					deleteView.setVisibility(View.INVISIBLE);
					disableLogin();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same rule as the account watcher, checked from the password side. Whichever
				// field changed last decides the button state against the other field's current
				// text.
				if (!"".equals(s.toString().trim()) && !"".equals(accountEdit.getText().toString().trim()) && s.toString().trim().length() > 5 && accountEdit.getText().toString().trim().length() > 5) {
					enableLogin();
				} else {
					disableLogin();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * Colour and setEnabled switch together. onClick still checks for an empty account, because
	 * the button can be enabled without that check running.
	 */
	private void enableLogin() {
		loginButton.setBackgroundResource(ResourceUtil.getResId(activity, "drawable", "yxf_lin_shape_red"));
		loginButton.setTextColor(Color.parseColor("#35280B"));
		loginButton.setEnabled(true);
	}

	private void disableLogin() {
		loginButton.setBackgroundResource(ResourceUtil.getResId(activity, "drawable", "yxf_bt_in_gray"));
		loginButton.setTextColor(Color.parseColor("#FFFFFF"));
		loginButton.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		// IDs are resolved by name at runtime, so each branch compares against a lookup. Clearing
		// both fields fires both watchers, which disables the button.
		if (v.getId() == ResourceUtil.getResId(activity, "id", "iv_del")) {
			accountEdit.setText("");
			passwordEdit.setText("");
		} else if (v.getId() == ResourceUtil.getResId(activity, "id", "iv_finish")) {
			// Leaving needs the network. When offline only a toast is shown and the screen stays
			// open.
			if (NetworkUtil.isNetworkAvailable(activity)) {
				returnToLogin();
			} else {
				ToastUtil.showToast(activity, Messages.NETWORK_ERROR);
			}
		} else if (v.getId() == ResourceUtil.getResId(activity, "id", "btn_login")) {
			String username = accountEdit.getText().toString().trim();
			if (TextUtils.isEmpty(username)) {
				ToastUtil.showToast(LoginQuickActivity.this, Messages.EMPTY_ACCOUNT);
				accountEdit.requestFocus();
				return;
			}
			String password = passwordEdit.getText().toString().trim();
			// An empty password field submits the hint text instead. The account field has no such
			// fallback.
			if (TextUtils.isEmpty(password)) {
				password = passwordEdit.getHint().toString().trim();
			}
			// Disabled to block repeat submissions. LoginTask re-enables it on a null result or a
			// non-zero code, but not on success, where LoginAccPwdTask takes over.
			loginButton.setEnabled(false);
			new LoginTask(username, password).execute();
		}
	}

	/**
	 * Sends the entered account and password to quickRegister on a background thread. On success
	 * it starts the account login with the first returned user.
	 */
	public class LoginTask extends AsyncTask<Void, Void, ResultCode> {
		private String username;
		private String password;

		public LoginTask(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		protected ResultCode doInBackground(Void... params) {
			ResultCode result = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("username", username);
				jsonObject.put("password", password);
				jsonObject.put("device", "2");
				jsonObject.put("agent", SDKAppService.agentid);
				jsonObject.put("imeil", SDKAppService.dm.imeil);
				jsonObject.put("deviceinfo", SDKAppService.dm.deviceinfo);
				jsonObject.put("gameid", SDKAppService.gameid);
				// 日志中不输出密码
				JSONObject logObject = new JSONObject(jsonObject.toString());
				logObject.remove("password");
				LogUtil.getInstance("-----LoginQuickActivity-----").d("快递注册登录-----jsonStr = " + logObject);
				result = ApiClient.getInstance(activity).quickRegister(jsonObject.toString());

				if (null != result) {
					LogUtil.getInstance("-----LoginQuickActivity-----").d("快递注册登录-----code = " + result.code);
					LogUtil.getInstance("-----LoginQuickActivity-----").d("快递注册登录-----msg = " + result.message);

				}
			} catch (JSONException e) {
				// A JSONException leaves result null, which onPostExecute handles like a network
				// failure.
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultCode result) {
			super.onPostExecute(result);

			try {

				// Dismissing the loading indicator is wrapped so an exception there cannot skip
				// the result handling below.
				DebugConfig.dismissLoading();

			} catch (Exception e) {

				e.printStackTrace();

			}
			if (null == result) {
				loginButton.setEnabled(true);
				ToastUtil.showToast(activity, Messages.NETWORK_ERROR);
				return;
			}

			// Code 0 means success, and only the first entry of yxfUserList is used, so that list
			// must be non-empty. The last argument is this task's own password field, the one
			// submitted, which shadows the activity's pwd.
			if (result.code == 0) {
				//注册游戏账号成功
				new LoginAccPwdTask(result.yxfUserList.get(0).username, result.yxfUserList.get(0).password, activity, 3, phone, code, acc, password).execute();

			} else {
				loginButton.setEnabled(true);

				// The server message is shown as a toast only when not in debug mode.
				if (!DebugConfig.isDebug)
					ToastUtil.showToast(activity, result.message);

			}
		}

	}

	/**
	 * Fetches a generated account and password by calling registerQuickAccount with an empty
	 * argument. Any exception gives null, which ends in the network-error toast.
	 */
	public class RandomAccountTask extends AsyncTask<Void, Void, ResultCode> {
		@Override
		protected ResultCode doInBackground(Void... params) {
			ResultCode result = null;
			try {
				result = ApiClient.getInstance(activity).registerQuickAccount("");
				if (null != result) {
					LogUtil.getInstance("-----LoginQuickActivity-----").d("获取随机生成账号密码-----code = " + result.code);
					LogUtil.getInstance("-----LoginQuickActivity-----").d("获取随机生成账号密码-----msg = " + result.message);
				}
			} catch (Exception e) {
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
			if (null == result) {
				ToastUtil.showToast(activity, Messages.NETWORK_ERROR);
				return;
			}

			if (result.code == 0) {
				// setText fires the watchers, so a returned pair of at least six characters each
				// enables the button at once.
				accountEdit.setText(result.username);
				passwordEdit.setText(result.password);
			} else {
				if (!DebugConfig.isDebug)
					ToastUtil.showToast(activity, result.message);

			}
		}

	}

	/**
	 * Puts back the same four values this screen was started with, for whichever login screen
	 * opens next.
	 */
	private void fillIntent(Intent intent) {
		intent.putExtra("phone", phone);
		intent.putExtra("code", code);
		intent.putExtra("acc", acc);
		intent.putExtra("pwd", pwd);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * super.onBackPressed finishes this activity. returnToLogin then opens the chosen login screen
	 * and calls finish once more.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		returnToLogin();
	}

	private void returnToLogin() {
		// Type 1 opens LoginPhoneActivity and type 2 opens LoginPwdActivity. Any other value only
		// closes this screen.
		if (type == 1) {
			Intent intent = new Intent(activity, LoginPhoneActivity.class);
			fillIntent(intent);
			startActivity(intent);
		} else if (type == 2) {
			Intent intent = new Intent(activity, LoginPwdActivity.class);
			fillIntent(intent);
			startActivity(intent);
		}
		finish();
	}
}
