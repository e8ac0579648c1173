/*
 * Requests a password-recovery email for the username and bound email address handed over by the
 * chooser screen. readIntentExtras picks which of the three panels is visible: the email details
 * when an address is present, otherwise the no-email panel. Submit shows a loading dialog and runs
 * SendEmailTask off the UI thread. Its onPostExecute dismisses the dialog, shows the server
 * message outside debug builds and, on code 0, posts message 0 to resultHandler, which swaps the
 * details panel for the success panel. The back paths return to ForgetPwdActivity's chooser with
 * all three extras so it can offer the same options again.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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
import com.game.sdk.util.NetworkUtil;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码，通过邮箱找回
 */
public class ForgetPwdEmailActivity extends Activity implements View.OnClickListener {

	// 上下文环境句柄
	private Activity activity;
	// 返回按钮
	private ImageView backButton;
	// 未绑定邮箱布局
	private RelativeLayout noEmailLayout;
	// 显示成功发送的布局
	private RelativeLayout successLayout;
	// 显示相关找回密码邮件信息的布局
	private RelativeLayout emailLayout;
	// 显示用户名的 TextView
	private TextView nameText;
	// 显示邮箱地址的 TextView
	private TextView addressText;
	// 显示是否成功发送的 TextView ，成功或者发送中。
	private TextView resultText;
	// 发送成功后的重新登录按钮
	private Button loginResultButton;
	// 提交按钮
	private Button submitButton;
	// 用户名
	private String userName;
	// 手机号码
	private String mobile;
	// 邮箱地址
	private String email;

	// 处理结果的Handler
	private Handler resultHandler = new Handler() {
		// The handler is built while the activity is constructed on the main thread, so this
		// callback runs on the UI thread and may change view visibility.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what 0 is acted on, and msg.obj is never read; any other value is ignored.
			switch (msg.what) {
			// 邮件发送成功后的处理
			case 0:
				// 不显示提供找回密码邮件信息的布局
				emailLayout.setVisibility(View.GONE);
				// 显示成功发送的布局
				successLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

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
		setContentView(ResourceUtil.getResId(this, "layout", "yxf_activity_forget_chose_pwd_email"));
		
		// 赋上下文环境句柄的值
		activity = ForgetPwdEmailActivity.this;
		
		// 设置窗口样式
		YXFSDKManager.getInstance(activity).getWindow(activity, 20);
		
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
		// All three buttons are dispatched by onClick, which compares resource ids; these views
		// must already have been found by initViews.
		backButton.setOnClickListener(this);
		loginResultButton.setOnClickListener(this);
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
		if (email != null && !"".equals(email)) {
			// 显示相关找回密码邮件信息的布局
			emailLayout.setVisibility(View.VISIBLE);
			// 不显示成功发送的布局
			successLayout.setVisibility(View.GONE);
			// 不显示未绑定邮箱布局
			noEmailLayout.setVisibility(View.GONE);
			// 设置显示用户名的 TextView
			nameText.setText(userName);
			// 设置显示邮箱地址的 TextView
			addressText.setText(email);
		} else {
			// 不显示相关找回密码邮件信息的布局
			emailLayout.setVisibility(View.GONE);
			// 不显示成功发送的布局
			successLayout.setVisibility(View.GONE);
			// 显示未绑定邮箱布局
			noEmailLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// 返回按钮
		backButton = (ImageView) findViewById(ResourceUtil.getResId(activity, "id", "iv_finish"));
		// 未绑定邮箱布局
		noEmailLayout = (RelativeLayout) findViewById(ResourceUtil.getResId(activity, "id", "rl_in_title_three"));
		// 显示成功发送的布局
		successLayout = (RelativeLayout) findViewById(ResourceUtil.getResId(activity, "id", "rl_in_title_two"));
		// 显示相关找回密码邮件信息的布局
		emailLayout = (RelativeLayout) findViewById(ResourceUtil.getResId(activity, "id", "rl_in_title_one"));
		// 显示成功发送的 TextView ，成功或者发送中。
		resultText = (TextView) findViewById(ResourceUtil.getResId(activity, "id", "tv_pwd_email_result"));
		// 显示用户名的 TextView
		nameText = (TextView) findViewById(ResourceUtil.getResId(activity, "id", "tv_pwd_email_name_value"));
		// 显示邮箱地址的 TextView
		addressText = (TextView) findViewById(ResourceUtil.getResId(activity, "id", "tv_pwd_email_add_value"));
		// 提交按钮
		submitButton = (Button) findViewById(ResourceUtil.getResId(activity, "id", "btn_login"));
		// 发送成功后的重新登录按钮
		loginResultButton = (Button) findViewById(ResourceUtil.getResId(activity, "id", "btn_login_result"));
	}

	/**
	 * 确定点击事件
	 */
	@Override
	public void onClick(View v) {

		// 如果点击的按钮为返回按钮，则销毁此activity
		if (v.getId() == ResourceUtil.getResId(activity, "id", "iv_finish")) {
			// All three extras go back, so the chooser still has the mobile and email it needs to
			// forward again.
			Intent intent = new Intent(activity, ForgetPwdChooseActivity.class);
			// 用户名
			intent.putExtra("username", userName);
			// 手机号码
			intent.putExtra("mobile", mobile);
			// 邮箱地址
			intent.putExtra("email", email);
			
			activity.startActivity(intent);
			finish();
		}
		// 如果点击的按钮为登录按钮，则登录
		else if (v.getId() == ResourceUtil.getResId(activity, "id", "btn_login_result")) {
			// 若网络不可用，显示提示消息，本方法结束
			if (!NetworkUtil.isNetworkAvailable(activity)) {
				// The network check guards only the re-login button, and the submit path does not
				// perform it.
				ToastUtil.showToast(activity, Messages.NETWORK_ERROR);
				return;
			}
			
			// 启动登录界面
			Intent intent = new Intent(activity, LoginPwdActivity.class);
			activity.startActivity(intent);
			finish();
		}
		// 如果点击的按钮为提交按钮，则发送找回密码邮件
		else if (v.getId() == ResourceUtil.getResId(activity, "id", "btn_login")) {
			// 记录提交邮箱点击事件数
			SDKAppService.click_submitEmail++;
			
			// 显示提示用户等待的消息框
			DebugConfig.showLoading(activity, "\u6b63\u5728\u53d1\u9001...");
			// 异步发送消息
			new SendEmailTask().execute();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, the chooser is reopened with the same three extras,
		// just as the back icon does.
		Intent intent = new Intent(activity, ForgetPwdChooseActivity.class);
		intent.putExtra("username", userName);
		intent.putExtra("mobile", mobile);
		intent.putExtra("email", email);
		activity.startActivity(intent);
		finish();
	}

	/**
	 * 通过邮箱找回密码，发送邮箱消息
	 */
	private class SendEmailTask extends AsyncTask<Void, Void, ResultCode> {

		/**
		 * Runs on a worker thread and sends the email and username as one JSON string. The method
		 * returns null either when building the JSON throws or when ApiClient itself returns null,
		 * and onPostExecute reports both cases as a network error.
		 */
		@Override
		protected ResultCode doInBackground(Void... params) {
			try {
				JSONObject jsonObject = new JSONObject();
				// 邮箱名称
				jsonObject.put("email", email);
				// 用户名
				jsonObject.put("username", userName);
				LogUtil.getInstance("-----ForgetPwdEmailActivity-----").d("\u901a\u8fc7\u90ae\u4ef6\u627e\u56de\u5bc6\u7801-----object = " + jsonObject);
				// 发送请求
				ResultCode result = ApiClient.getInstance(activity).findPasswordByEmail(jsonObject.toString());
				// Logging is guarded because the API call may return null, and that null is passed
				// straight through as the task result.
				if (result != null) {
					LogUtil.getInstance("-----ForgetPwdEmailActivity-----").d("\u901a\u8fc7\u90ae\u4ef6\u627e\u56de\u5bc6\u7801-----code = " + result.code);
					LogUtil.getInstance("-----ForgetPwdEmailActivity-----").d("\u901a\u8fc7\u90ae\u4ef6\u627e\u56de\u5bc6\u7801-----msg = " + result.message);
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
			try {
				// Dismissal is wrapped so that any exception from closing the dialog cannot stop
				// the result from being handled below.
				DebugConfig.dismissLoading();
			} catch (Exception e3) {
				e3.printStackTrace();
			}
			// 如果没有返回消息值
			if (result == null) {
				// 显示提示消息
				ToastUtil.showToast(activity, Messages.NETWORK_ERROR);
				// A missing result ends here, so result is never null below this point.
				return;
			}
			// 若不是调试环境
			if (!DebugConfig.isDebug) {
				// 显示提示消息
				ToastUtil.showToast(activity, result.message);
			}
			// 若服务端返回的值是0
			if (result.code == 0) {
				// A success is routed through resultHandler, which performs the panel swap. In
				// debug builds the server message toast above is skipped, but the panels still
				// change on code 0.
				Message msg = new Message();
				msg.what = 0;
				msg.obj = result;
				resultHandler.sendMessage(msg);
			}
		}
	}
}
