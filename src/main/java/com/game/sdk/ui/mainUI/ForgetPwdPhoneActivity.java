/*
 * Resets a forgotten password using an SMS code tied to the username passed in. When a mobile
 * number is present, the code-sent panel is shown with a masked-number hint; otherwise the
 * mobile-input panel is shown. The send-code button runs RequestVerifyCodeTask, and on code 0 that
 * task starts a 60-second CountDownTimer that keeps the button unclickable and counts down its
 * label. Two TextWatchers enable submit only while the code is exactly 4 characters and the
 * trimmed password is longer than 5. Submit checks the input again and runs ResetPasswordTask,
 * which on code 0 opens LoginPwdActivity two seconds later, and onDestroy cancels the timer.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.SDKAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.util.ApiClient;
import com.game.sdk.util.DebugConfig;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.Messages;
import com.game.sdk.util.PhoneUtil;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码，通过手机找回
 */
public class ForgetPwdPhoneActivity extends Activity implements View.OnClickListener {

	// 上下文环境句柄
	private Activity activity;
	// 返回按钮
	private ImageView backButton;
	// 显示发送提示的TextView
	private TextView hintText;
	// 已绑定手机时显示的布局
	private RelativeLayout codeSentLayout;
	// 未绑定手机时显示的布局
	private RelativeLayout mobileInputLayout;
	// 密码编辑器
	private EditText passwordEdit;
	// 验证码编辑器
	private EditText codeEdit;
	// 验证按钮
	private Button sendCodeButton;
	// 提交按钮
	private Button submitButton;
	// 用户名
	private String userName;
	// 手机号码
	private String mobile;
	// 邮箱地址
	private String email;
	// 计时器
	private CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置横竖屏
		if (YXFSDKManager.getInstance(this).isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		
		// 为这个activity加载根布局
		setContentView(ResourceUtil.getResId(this, "layout", "yxf_activity_forget_chose_pwd_phone"));
		
		// 赋上下文环境句柄的值
		activity = ForgetPwdPhoneActivity.this;
		
		// 设置窗口样式
		YXFSDKManager.getInstance(activity).getWindow(activity , 20);
		
		// 初始化视图
		initViews();

		// 读取 onCreate 方法时通过意图传递过来的信息
		readIntentExtras();

		// 绑定监听
		bindListeners();
	}

	/**
	 * 绑定listener
	 */
	private void bindListeners() {
		// The three views share one onClick dispatch by resource id, so this must run after
		// initViews has assigned them.
		backButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	/**
	 * 读取 onCreate 方法时通过意图传递过来的信息
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		// 用户名
		userName = intent.getStringExtra("username");
		// 手机号码
		mobile = intent.getStringExtra("mobile");
		// 邮箱地址
		email = intent.getStringExtra("email");
		// Null and empty mobile are handled alike. The hint text is built at this point, from
		// PhoneUtil.maskPhone of the extra, before any code has been requested.
		if (mobile != null && !"".equals(mobile)) {
			// 显示已绑定手机时的布局
			codeSentLayout.setVisibility(View.VISIBLE);
			// 不显示未绑定手机时的布局
			mobileInputLayout.setVisibility(View.GONE);
			// 设置显示发送的消息提示
			hintText.setText("\u5df2\u5411" + PhoneUtil.maskPhone(mobile) + "\u53d1\u9001\u9a8c\u8bc1\u7801\uff0c\u8bf7\u6ce8\u610f\u67e5\u6536");
		} else {
			// 不显示已绑定手机时的布局
			codeSentLayout.setVisibility(View.GONE);
			// 显示未绑定手机时的布局
			mobileInputLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 在这里初始化视图
	 */
	private void initViews() {
		// 返回按钮
		backButton = (ImageView) findViewById(ResourceUtil.getResId(activity, "id", "iv_finish"));
		// 显示发送提示的TextView
		hintText = (TextView) findViewById(ResourceUtil.getResId(activity, "id", "tv_pwd_phone_title"));
		// 未绑定手机时显示的布局
		mobileInputLayout = (RelativeLayout) findViewById(ResourceUtil.getResId(activity, "id", "rl_in_title_two"));
		// 已绑定手机时显示的布局
		codeSentLayout = (RelativeLayout) findViewById(ResourceUtil.getResId(activity, "id", "rl_in_title_one"));
		// 验证码编辑器
		codeEdit = (EditText) findViewById(ResourceUtil.getResId(activity, "id", "et_vetify"));
		// 密码编辑器
		passwordEdit = (EditText) findViewById(ResourceUtil.getResId(activity, "id", "et_pwd"));
		// 验证按钮
		sendCodeButton = (Button) findViewById(ResourceUtil.getResId(activity, "id", "bt_vetify"));
		// 提交按钮
		submitButton = (Button) findViewById(ResourceUtil.getResId(activity, "id", "btn_login"));
		// 初始化计时器
		initCountDownTimer();
		// 添加文本检测器
		addTextWatchers();
	}

	/**
	 * 初始化计时器
	 */
	private void initCountDownTimer() {
		// 初始化60秒的计时器
		countDownTimer = new CountDownTimer(60000L, 1000L) {
			// onTick fires roughly once a second with the remaining milliseconds, and integer
			// division gives whole seconds, so 59500 becomes "59s". Clickability is turned off
			// again on every tick.
			@Override
			public void onTick(long millisUntilFinished) {
				sendCodeButton.setClickable(false);
				sendCodeButton.setText((millisUntilFinished / 1000) + "s");
			}

			@Override
			public void onFinish() {
				// When the countdown ends, the button is clickable again with a green background,
				// replacing the gray one set when the countdown started.
				sendCodeButton.setClickable(true);
				sendCodeButton.setText("\u91cd\u65b0\u53d1\u9001");
				sendCodeButton.setBackgroundResource(ResourceUtil.getResId(activity, "drawable", "yxf_bt_in_green"));
			}
		};
	}

	/**
	 * 添加文本检测器
	 */
	private void addTextWatchers() {
		// 在text改变(文本发生变化)之后调用回调方法，s 表示改变之后的 text，start 表示改变的起始位置，count 表示改变的文本的长度
		passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Enables submit only when three tests pass: the password text is non-empty, the
				// raw code text is exactly 4 characters, and the trimmed password is longer than
				// 5. For example, code "1234" with password "abc123" (6 characters) enables it,
				// while "abc12" (5 characters) disables it. The code length is checked untrimmed
				// here, whereas onClick trims it.
				if (!"".equals(s.toString()) && codeEdit.getText().toString().length() == 4 && s.toString().trim().length() > 5) {
					enableSubmitButton();
				} else {
					disableSubmitButton();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 在text改变(文本发生变化)之后调用回调方法，s 表示改变之后的 text，start 表示改变的起始位置，count 表示改变的文本的长度
		codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Mirrors the password watcher from the code field's side, so editing either field
				// re-evaluates the same combined rule.
				if (!"".equals(s.toString()) && s.toString().length() == 4 && passwordEdit.getText().toString().trim().length() > 5) {
					enableSubmitButton();
				} else {
					disableSubmitButton();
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
	 * 可以使用提交按钮
	 */
	private void enableSubmitButton() {
		// The enabled look is a red drawable with dark text, always applied together with
		// setEnabled so that appearance and state stay in step.
		submitButton.setEnabled(true);
		submitButton.setBackgroundResource(ResourceUtil.getResId(activity, "drawable", "yxf_lin_shape_red"));
		submitButton.setTextColor(Color.parseColor("#35280B"));
	}

	/**
	 * 屏蔽提交按钮
	 */
	private void disableSubmitButton() {
		// The disabled look is gray with white text. While disabled, taps on submit never reach
		// onClick.
		submitButton.setEnabled(false);
		submitButton.setBackgroundResource(ResourceUtil.getResId(activity, "drawable", "yxf_bt_in_gray"));
		submitButton.setTextColor(Color.parseColor("#FFFFFF"));
	}

	/**
	 * 确定点击事件
	 */
	@Override
	public void onClick(View v) {
		// 如果点击的按钮为返回按钮，则销毁此activity
		if (v.getId() == ResourceUtil.getResId(activity, "id", "iv_finish")) {
			// Forwards all three extras, so the chooser can still offer both recovery routes.
			Intent intent = new Intent(activity, ForgetPwdChooseActivity.class);
			intent.putExtra("username", userName);
			intent.putExtra("mobile", mobile);
			intent.putExtra("email", email);
			
			activity.startActivity(intent);
			
			finish();
		}
		// 如果点击的按钮为验证按钮，则显示提示用户等待的消息框，异步发送消息
		else if (v.getId() == ResourceUtil.getResId(activity, "id", "bt_vetify")) {
		
			// Nothing in this branch checks whether a countdown is running, so repeat requests are
			// blocked only while the button is unclickable during the countdown.
			DebugConfig.showLoading(activity, Messages.SENDING_CODE);
			
			new RequestVerifyCodeTask().execute();
		}
		// 如果点击的按钮为提交按钮
		else if (v.getId() == ResourceUtil.getResId(activity, "id", "btn_login")) {
			// 记录根据电话提交点击事件数
			SDKAppService.click_submitMobile++;
			
			// 获取文本编辑器中的文本
			String password = passwordEdit.getText().toString().trim();
			
			// 如果密码为空
			if (TextUtils.isEmpty(password)) {
				// 显示提示密码为空的消息
				ToastUtil.showToast(this, Messages.EMPTY_PASSWORD);
				
				// 定位到密码文本编辑器
				passwordEdit.requestFocus();
				// Each validation failure returns before showLoading, so no dialog is left open on
				// bad input.
				return;
			}

			// 获取验证码编辑器中的文本
			String code = codeEdit.getText().toString().trim();
			// 如果验证码为空
			if (TextUtils.isEmpty(code)) {
				// 显示验证码为空的提示
				ToastUtil.showToast(this, Messages.EMPTY_CODE);
				// 定位到验证码文本编辑器
				codeEdit.requestFocus();
				// The code is trimmed before checking, so " 1234 " passes as "1234", while an
				// empty or whitespace-only code stops here.
				return;
			}

			// 如果验证码不为 4 位字符
			else if (code.length() != 4) {
				// 显示验证码无效的提示
				ToastUtil.showToast(this, Messages.INVALID_CODE);
				// 定位到验证码文本编辑器
				codeEdit.requestFocus();
				// A trimmed code of any length other than 4, for example "123" or "12345", is
				// rejected with INVALID_CODE.
				return;
			}
			// 显示用户等待的消息框
			DebugConfig.showLoading(activity, "\u6b63\u5728\u4fee\u6539...");
			
			// The password and code are captured on the UI thread and passed into the task, so the
			// worker thread never reads the EditTexts.
			new ResetPasswordTask(password, code).execute();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(activity, ForgetPwdChooseActivity.class);
		intent.putExtra("username", userName);
		intent.putExtra("mobile", mobile);
		intent.putExtra("email", email);
		activity.startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops any pending onTick or onFinish callbacks from touching sendCodeButton
		// after the activity is destroyed.
		super.onDestroy();
		// 释放计时器
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	/**
	 * 重设密码
	 */
	private class ResetPasswordTask extends AsyncTask<Void, Void, ResultCode> {

		/**
		 * Both fields are set once by the constructor and read only in doInBackground.
		 */
		String verifyCode;
		String newPassword;

		public ResetPasswordTask(String password, String code) {
			this.newPassword = password;
			this.verifyCode = code;
		}

		/**
		 * 在子线程中返回结果到 resultCode
		 */
		@Override
		protected ResultCode doInBackground(Void... params) {
			// Runs on a worker thread and sends mobile, username, code and new password as a
			// single JSON string. A JSONException results in null, which onPostExecute shows as a
			// network error.
			try {
				JSONObject jsonObject = new JSONObject();
				// 手机号码
				jsonObject.put("mobile", mobile);
				// 用户名
				jsonObject.put("username", userName);
				// 验证码
				jsonObject.put("code", verifyCode);
				// 更新的密码
				jsonObject.put("password", newPassword);
				// 日志中不输出密码和验证码
				JSONObject logObject = new JSONObject(jsonObject.toString());
				// The log copy is made by a JSON string round-trip, so removing these keys from it
				// leaves the request body untouched.
				logObject.remove("password");
				logObject.remove("code");
				LogUtil.getInstance("-----ForgetPwdPhoneActivity-----").d("\u901a\u8fc7\u624b\u673a\u53f7\u627e\u56de\u5bc6\u7801-----object = " + logObject);
				// The call may return null, so logging is guarded and the null is handed to
				// onPostExecute unchanged.
				ResultCode resultCode = ApiClient.getInstance(activity).findPasswordByPhone(jsonObject.toString());
				if (resultCode != null) {
					LogUtil.getInstance("-----ForgetPwdPhoneActivity-----").d("\u901a\u8fc7\u624b\u673a\u53f7\u627e\u56de\u5bc6\u7801-----code = " + resultCode.code);
					LogUtil.getInstance("-----ForgetPwdPhoneActivity-----").d("\u901a\u8fc7\u624b\u673a\u53f7\u627e\u56de\u5bc6\u7801-----msg = " + resultCode.message);
				}
				return resultCode;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * 返回到 ui 中
		 */
		@Override
		protected void onPostExecute(ResultCode resultCode) {
			super.onPostExecute(resultCode);
			// 释放显示用户等待的消息框
			try {
				DebugConfig.dismissLoading();
			} catch (Exception e3) {
				e3.printStackTrace();
			}
			// A missing result shows a network error and leaves the user on this screen to try
			// again.
			if (resultCode == null) {
				ToastUtil.showToast(activity, Messages.NETWORK_ERROR);
				return;
			}
			// 如果消息框中的 code 为 0，显示提示密码修改成功，并将 Activity 重定向到 LoginPwdActivity，销毁此 Activity
			if (resultCode.code == 0) {
				ToastUtil.showToast(activity, Messages.RESET_SUCCESS);
				// The Handler is created in onPostExecute on the main thread. The 2000 ms delay
				// keeps this screen open while the success toast is showing, and then it switches
				// to login.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							// 将 Activity 重定向到 LoginPwdActivity
							Intent intent = new Intent(activity ,LoginPwdActivity.class);
							startActivity(intent);
							// 销毁此 Activity
							finish();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				}, 2000L);
			} 
			// 若不是调试环境
			else if (!DebugConfig.isDebug) {
				// On a non-zero code the server message is shown only outside debug builds, while
				// the success toast above appears in every build.
				ToastUtil.showToast(activity, resultCode.message);
			}
		}
	}

	/**
	 * 通过手机号请求验证码
	 */
	private class RequestVerifyCodeTask extends AsyncTask<Void, Void, ResultCode> {

		/**
		 * The request carries only the username and not the mobile extra; a null result again
		 * means either a JSON failure or no API response.
		 */
		@Override
		protected ResultCode doInBackground(Void... params) {
			try {
				// 生成一个有一个键值对的Json对象
				JSONObject jsonObject = new JSONObject();
				// 用户名
				jsonObject.put("username", userName);
				LogUtil.getInstance("-----ForgetPwdPhoneActivity-----").d("\u624b\u673a\u83b7\u53d6\u9a8c\u8bc1\u7801------jsonStr = " + jsonObject);
				// 发送验证码的消息，并返回消息框
				ResultCode result = ApiClient.getInstance(activity).sendPwdSms(jsonObject.toString());
				if (result != null) {
					LogUtil.getInstance("-----ForgetPwdPhoneActivity-----").d("\u624b\u673a\u83b7\u53d6\u9a8c\u8bc1\u7801-----code = " + result.code);
					LogUtil.getInstance("-----ForgetPwdPhoneActivity-----").d("\u624b\u673a\u83b7\u53d6\u9a8c\u8bc1\u7801-----message = " + result.message);
				}
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ResultCode result) {
			super.onPostExecute(result);
			// 释放显示用户等待的消息框
			try {
				// The dialog opened in onClick is dismissed before any branching, so it closes on
				// every outcome.
				DebugConfig.dismissLoading();
			} catch (Exception e3) {
				e3.printStackTrace();
			}
			// 如果消息框没有消息
			if (result == null) {
				//提示网络错误
				ToastUtil.showToast(activity, Messages.NETWORK_ERROR);
				return;
			}
			// 若不是调试环境
			if (!DebugConfig.isDebug) {
				ToastUtil.showToast(activity, result.message);
			}
			// Only on code 0 does the countdown start and the button turn gray. On failure,
			// sendCodeButton stays clickable so the user can ask again right away.
			if (result.code == 0) {
				// 显示已发送验证码的提示
				hintText.setVisibility(View.VISIBLE);
				// 启动计时器
				countDownTimer.start();
				// 设置验证按钮为灰色背景
				sendCodeButton.setBackgroundResource(ResourceUtil.getResId(activity, "drawable", "yxf_bt_in_gray"));
			}
		}
	}
}
