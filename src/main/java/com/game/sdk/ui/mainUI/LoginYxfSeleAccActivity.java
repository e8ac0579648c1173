/*
 * Lets the user pick one of several accounts returned by an earlier step and log in with it. The
 * usernames in the ResultCode extra's yxfUserList fill a picker, and the first entry is
 * preselected. Each pick looks up the matching username to set the pair that the login button
 * passes to LoginAccPwdTask, using type as the mode. Closing or going back opens the phone or
 * password login screen chosen by type and passes back the phone, code, acc and pwd extras.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.game.sdk.YXFSDKManager;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.ui.task.LoginAccPwdTask;
import com.game.sdk.ui.weight.NumberPickerView;
import com.game.sdk.util.DebugConfig;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.Messages;
import com.game.sdk.util.NetworkUtil;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginYxfSeleAccActivity extends Activity implements View.OnClickListener {

	private Activity activity;

	private ImageView finishView;

	private NumberPickerView accountPicker;

	private Button loginButton;

	/**
	 * 1表示手机登录  2表示密码登录
	 */
	private int type = 1;

	/**
	 * Read from the "ResultCode" extra in initViews. Its yxfUserList must be non-empty, because
	 * entry 0 is read at once.
	 */
	private ResultCode result;

	/**
	 * The pair submitted on login. It starts as the first list entry, so pressing login without
	 * touching the picker uses that account.
	 */
	private String selectedUsername;
	private String selectedPassword;
	private String phone = "";
	private String code = "";
	private String acc = "";
	private String pwd = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (YXFSDKManager.getInstance(this).isLandscape()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		setContentView(ResourceUtil.getResId(this, "layout", "yxf_activity_login_sele_acc"));
		activity = this;

		YXFSDKManager.getInstance(activity).getWindow(activity, 20);

		initViews();

		initData();
	}

	/**
	 * @Title: initViews
	 * @Description: 初始化控件
	 */
	private void initViews() {
		finishView = (ImageView) findViewById(ResourceUtil.getResId(activity, "id", "iv_finish"));
		accountPicker = (NumberPickerView) findViewById(ResourceUtil.getResId(activity, "id", "picker"));
		loginButton = (Button) findViewById(ResourceUtil.getResId(activity, "id", "btn_login"));

		finishView.setOnClickListener(this);
		loginButton.setOnClickListener(this);

		type = getIntent().getIntExtra("type", 1);

		result = (ResultCode) getIntent().getSerializableExtra("ResultCode");

		selectedUsername = result.yxfUserList.get(0).username;
		selectedPassword = result.yxfUserList.get(0).password;

		// The picker takes an Object array, so the usernames are collected as Objects.
		List<Object> usernameList = new ArrayList<Object>();
		for (int i = 0; i < result.yxfUserList.size(); i++) {
			usernameList.add(result.yxfUserList.get(i).username);
		}

		Object[] data = usernameList.toArray(new Object[usernameList.size()]);

		accountPicker.setSelection(0);
		accountPicker.setSelector(data);

		accountPicker.setListener(new NumberPickerView.OnSelectedListener() {
			@Override
			public void onSelected(int position, Object obj) {
				String text = obj + "";
				LogUtil.getInstance("-----LoginYxfSeleAccActivity-----").d("LoginYxfSeleAccActivity-----text = " + text);
				// 按用户名找到选中账号的下标
				int index = 0;
				for (int i = 0; i < result.yxfUserList.size(); i++) {
					if (result.yxfUserList.get(i).username.equals(text)) {
						index = i;
						break;
					}
				}
				LogUtil.getInstance("-----LoginYxfSeleAccActivity-----").d("LoginYxfSeleAccActivity-----position = " + index);
				LogUtil.getInstance("-----LoginYxfSeleAccActivity-----").d("LoginYxfSeleAccActivity-----username = " + result.yxfUserList.get(index).username);

				selectedUsername = result.yxfUserList.get(index).username;
				selectedPassword = result.yxfUserList.get(index).password;
			}
		});
	}

	/**
	 * @Title: initData
	 * @Description: 初始化数据
	 */
	private void initData() {
		// Each of these is null when the caller sent no such extra, and that null is passed on
		// unchanged.
		phone = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");
		acc = getIntent().getStringExtra("acc");
		pwd = getIntent().getStringExtra("pwd");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getResId(activity, "id", "iv_finish")) {
			if (NetworkUtil.isNetworkAvailable(activity)) {
				returnToPrevious();
			} else {
				ToastUtil.showToast(activity, Messages.NETWORK_ERROR);
			}
		} else if (v.getId() == ResourceUtil.getResId(activity, "id", "btn_login")) {
			// The mode argument is type itself, 1 or 2. Any other value starts no task.
			DebugConfig.showLoading(activity, "正在登录...");

			if (type == 1) {
				new LoginAccPwdTask(selectedUsername, selectedPassword, activity, 1, phone, code, acc, pwd).execute();
			} else if (type == 2) {
				new LoginAccPwdTask(selectedUsername, selectedPassword, activity, 2, phone, code, acc, pwd).execute();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity. returnToPrevious then opens the chosen login
		// screen and calls finish again.
		super.onBackPressed();
		returnToPrevious();
	}

	private void returnToPrevious() {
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

	/**
	 * Puts back the four values read in initData, unchanged.
	 */
	private void fillIntent(Intent intent) {
		intent.putExtra("phone", phone);
		intent.putExtra("code", code);
		intent.putExtra("acc", acc);
		intent.putExtra("pwd", pwd);
	}

}
