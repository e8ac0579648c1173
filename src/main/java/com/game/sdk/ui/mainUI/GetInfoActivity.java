/*
 * A test screen that reads six role fields from text inputs, writes them into a text view, and
 * submits them through YXFSDKManager.getRoleInfo with a number from 1 to 5 picked by which of five
 * buttons was tapped. The text view is kept in a static field so the static showResult and
 * showMessage can append later output below what onClick wrote. The outcome of each submission is
 * only logged by SubmitRoleListener.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.game.sdk.YXFSDKManager;
import com.game.sdk.domain.RoleInfo;
import com.game.sdk.domain.RoleResult;
import com.game.sdk.domain.RolecallBack;
import com.game.sdk.domain.onRoleListener;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.ResourceUtil;

public class GetInfoActivity extends Activity implements View.OnClickListener {
	private Activity activity;
	private Button btnOne, btnTwo, btnThree, btnFour, btnFive;
	private EditText roleNameEdit, levelEdit, serviceIdEdit, serviceNameEdit, vipEdit, roleIdEdit;
	/**
	 * Static so the static show methods can reach it; it holds the view of the last instance whose
	 * onCreate ran and stays null before that.
	 */
	private static TextView infoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 判断设置横竖屏
		if (YXFSDKManager.getInstance(this).isLandscape()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		// The layout and every view id below are looked up by name at run time through
		// ResourceUtil rather than through generated R constants.
		setContentView(ResourceUtil.getResId(this, "layout", "yxf_activity_getinfo"));
		activity = this;
		btnOne = (Button) findViewById(ResourceUtil.getResId(activity, "id", "one"));
		btnTwo = (Button) findViewById(ResourceUtil.getResId(activity, "id", "two"));
		btnThree = (Button) findViewById(ResourceUtil.getResId(activity, "id", "three"));
		btnFour = (Button) findViewById(ResourceUtil.getResId(activity, "id", "four"));
		btnFive = (Button) findViewById(ResourceUtil.getResId(activity, "id", "five"));
		roleNameEdit = (EditText) findViewById(ResourceUtil.getResId(activity, "id", "role_name"));
		levelEdit = (EditText) findViewById(ResourceUtil.getResId(activity, "id", "level"));
		serviceIdEdit = (EditText) findViewById(ResourceUtil.getResId(activity, "id", "service_id"));
		serviceNameEdit = (EditText) findViewById(ResourceUtil.getResId(activity, "id", "service_name"));
		vipEdit = (EditText) findViewById(ResourceUtil.getResId(activity, "id", "vip"));
		roleIdEdit = (EditText) findViewById(ResourceUtil.getResId(activity, "id", "roleid"));
		infoView = (TextView) findViewById(ResourceUtil.getResId(activity, "id", "info"));
		btnOne.setOnClickListener(this);
		btnTwo.setOnClickListener(this);
		btnThree.setOnClickListener(this);
		btnFour.setOnClickListener(this);
		btnFive.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Cleared first so the parameters written below start a fresh block that showResult and
		// showMessage then append to.
		infoView.setText("");
		
		RoleInfo roleInfo = new RoleInfo();
		roleInfo.setRoleName(roleNameEdit.getText().toString());
		roleInfo.setRoleVIP(vipEdit.getText().toString());
		roleInfo.setRoleLevel(levelEdit.getText().toString());
		roleInfo.setServerID(serviceIdEdit.getText().toString());
		roleInfo.setServerName(serviceNameEdit.getText().toString());
		roleInfo.setRoleID(roleIdEdit.getText().toString());
		infoView.setText("传递参数 = \n" + roleInfo.toString());

		// All five checks run, but at most one matches the clicked view's id: button one sends 1,
		// button two sends 2, and so on up to 5, each with a new listener.
		if (null != btnOne && btnOne.getId() == v.getId()) {
			YXFSDKManager.getInstance(activity).getRoleInfo(activity, roleInfo, 1, new SubmitRoleListener());
		}

		if (null != btnTwo && btnTwo.getId() == v.getId()) {
			YXFSDKManager.getInstance(activity).getRoleInfo(activity, roleInfo, 2, new SubmitRoleListener());
		}

		if (null != btnThree && btnThree.getId() == v.getId()) {
			YXFSDKManager.getInstance(activity).getRoleInfo(activity, roleInfo, 3, new SubmitRoleListener());
		}

		if (null != btnFour && btnFour.getId() == v.getId()) {
			YXFSDKManager.getInstance(activity).getRoleInfo(activity, roleInfo, 4, new SubmitRoleListener());
		}

		if (null != btnFive && btnFive.getId() == v.getId()) {
			YXFSDKManager.getInstance(activity).getRoleInfo(activity, roleInfo, 5, new SubmitRoleListener());
		}
	}

	/**
	 * Both callbacks only log; neither writes to the text view.
	 */
	public class SubmitRoleListener implements onRoleListener {

		@Override
		public void onSuccess(RolecallBack rolecallBack) {
			LogUtil.getInstance("-----GetInfoActivity-----").d("提交用户信息成功" + rolecallBack.toString());
		}

		@Override
		public void onError(RolecallBack rolecallBack) {
			LogUtil.getInstance("-----GetInfoActivity-----").d("提交用户信息失败" + rolecallBack.toString());
		}

	}

	/**
	 * Appends the result below the current text; if the view is empty, temp stays empty and
	 * nothing is shown. For example, after onClick wrote the parameters, the view reads the
	 * parameters, a newline, the result header, another newline and result.toString().
	 */
	public static void showResult(RoleResult result) {
		if (infoView == null) {
			return;
		}
		String temp = "";
		if (!TextUtils.isEmpty(infoView.getText().toString())) {
			temp = infoView.getText().toString() + '\n' + "返回结果 = " + '\n' + result.toString();
		}
		infoView.setText(temp);
	}

	/**
	 * Same rule as showResult: msg goes on a new line after the current text, and an empty view
	 * stays empty.
	 */
	public static void showMessage(String msg) {
		if (infoView == null) {
			return;
		}
		String temp = "";
		if (!TextUtils.isEmpty(infoView.getText().toString())) {
			temp = infoView.getText().toString() + '\n' + msg ;
		}
		infoView.setText(temp);
	}
}
