/*
 * Lets the user choose between phone and email password recovery for the username passed in.
 * onCreate sets the orientation from the SDK manager's landscape flag and inflates a layout looked
 * up by name. It then has to call initViews before bindListeners, because the listeners attach to
 * the views that initViews finds. The username, mobile and email extras read here are forwarded
 * unchanged to whichever recovery screen is tapped, and each choice first increments a static
 * click counter on SDKAppService. Both back paths return to ForgetPwdActivity and carry only the
 * username.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.game.sdk.SDKAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.ResourceUtil;

/**
 * 找回密码，选择邮箱找回还是手机找回
 */
public class ForgetPwdChooseActivity extends Activity implements View.OnClickListener {

	// 上下文环境句柄
	private Activity activity;
	// 返回按钮
	private ImageView backButton;
	// 根据手机找回按钮
	private RelativeLayout phoneLayout;
	// 根据邮箱找回按钮
	private RelativeLayout emailLayout;
	// 用户名
	private String userName;
	// 手机号码
	private String mobile;
	// 邮箱地址
	private String email;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置横竖屏
		if (YXFSDKManager.getInstance(this).isLandscape()) {
			// The sensor landscape and portrait modes still let the device sensor flip between the
			// two orientations of the chosen kind.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		
		// 为这个activity加载根布局
		setContentView(ResourceUtil.getResId(this, "layout", "yxf_activity_forget_chose_pwd_chose"));
		
		// 赋上下文环境句柄的值
		activity = ForgetPwdChooseActivity.this;
		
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
		// All three targets share this activity's onClick, which tells them apart by comparing
		// each view id with the id resolved from its resource name.
		backButton.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
	}

	/**
	 * 读取 onCreate 方法时通过意图传递过来的信息
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		
		// 用户名
		userName = intent.getStringExtra("username");
		// 手机号码
		mobile =  intent.getStringExtra("mobile");
		// 邮箱地址
		email = intent.getStringExtra("email");
		
		// getStringExtra returns null for an extra the caller did not set, so a missing value is
		// logged as "null" rather than failing here.
		LogUtil.getInstance("-----ForgetPwdChooseActivity-----").d("\u5fd8\u8bb0\u5bc6\u7801-----username = " + userName);
		LogUtil.getInstance("-----ForgetPwdChooseActivity-----").d("\u5fd8\u8bb0\u5bc6\u7801-----mobile = " + mobile);
		LogUtil.getInstance("-----ForgetPwdChooseActivity-----").d("\u5fd8\u8bb0\u5bc6\u7801-----email = " + email);
	}

	/**
	 * 在这里初始化视图
	 */
	private void initViews() {
		// 返回按钮
		backButton = (ImageView) findViewById(ResourceUtil.getResId(activity, "id", "iv_finish"));
		// 根据手机找回按钮
		phoneLayout = (RelativeLayout) findViewById(ResourceUtil.getResId(activity, "id", "rl_phone"));
		// 根据邮箱找回按钮
		emailLayout = (RelativeLayout) findViewById(ResourceUtil.getResId(activity, "id", "rl_email"));
	}

	@Override
	public void onClick(View v) {
		// 如果点击的按钮为返回按钮，则销毁此activity
		if (v.getId() == ResourceUtil.getResId(activity, "id", "iv_finish")) {
			// Leaving by the back icon passes only the username on, so mobile and email are not
			// carried back to ForgetPwdActivity.
			Intent intent = new Intent(activity, ForgetPwdActivity.class);
			// 用户名
			intent.putExtra("username", userName);
			startActivity(intent);
			finish();
		}
		// 如果是点击的“根据手机号找回密码”按钮
		else if (v.getId() == ResourceUtil.getResId(activity, "id", "rl_phone")) {
			// 记录根据手机找回点击事件数
			SDKAppService.click_findByMobile++;
			
			// 启动"根据手机号找回密码"页面
			Intent intent = new Intent(activity, ForgetPwdPhoneActivity.class);
			// All three extras are forwarded, so the recovery screen can send them back to this
			// chooser when the user goes back.
			intent.putExtra("username", userName);
			intent.putExtra("mobile", mobile);
			intent.putExtra("email", email);
			startActivity(intent);
			
			// 销毁此activity
			finish();
		}
		// 如果是点击的“根据邮箱找回密码”按钮
		else if(v.getId() == ResourceUtil.getResId(activity, "id", "rl_email")){
			// 记录根据邮箱找回点击事件数
			SDKAppService.click_findByEmail++;
			
			// 启动"根据邮箱找回密码"页面
			Intent intent = new Intent(activity, ForgetPwdEmailActivity.class);
			intent.putExtra("username", userName);
			intent.putExtra("mobile", mobile);
			intent.putExtra("email", email);
			
			startActivity(intent);
			// 销毁此activity
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// The system back handling runs first, and then this screen explicitly opens
		// ForgetPwdActivity with the username and finishes, matching the back-icon path.
		super.onBackPressed();
		Intent intent = new Intent(activity, ForgetPwdActivity.class);
		intent.putExtra("username", userName);
		startActivity(intent);
		finish();
	}
}
