/*
 * Collects a real name and ID number, sends them to the server for identity verification, and
 * completes the login on success or on skip. Two text watchers enable the submit button only while
 * both fields hold text and the trimmed ID has at least 18 characters. The click handler re-checks
 * the trimmed values, shows a loading indicator and runs IdentityVerifyTask. On code 0 the task
 * calls LoginSuccess with mode 2; the close icon makes that same call without verifying.
 */
package com.game.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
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
import com.game.sdk.util.ApiClient;
import com.game.sdk.util.DebugConfig;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.Messages;
import com.game.sdk.util.ResourceUtil;
import com.game.sdk.util.ThreadPool;
import com.game.sdk.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowBodyIdentityDialog extends Dialog {
	
	EditText nameEdit;
	EditText identityEdit;
	Button loginButton;
	ImageView finishIcon;

	public int cancelMode = 0;
	Context context;
	Activity activity;

	public ShowBodyIdentityDialog(@NonNull Context context,
			@StyleRes int themeResId,int cancelMode,Activity activity) {
		super(context, themeResId);
		this.context = context;
		this.cancelMode = cancelMode;
		this.activity = activity;
	}

	/**
	 * Leaves activity null and cancelMode at 0, and onCreate and both login paths pass that null
	 * activity on.
	 */
	public ShowBodyIdentityDialog(@NonNull Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and views are resolved through the context, so without one the dialog stays
		// empty and no listeners are attached.
		if (context == null) {
			
			LogUtil.getInstance("-----ShowBodyIdentityDialog-----").d(
					"身份认证-----ShowBodyIdentityDialog========= ");
			return;
		}
		setContentView(ResourceUtil.getResId(context, "layout",
				"yxf_dialog_identity"));
		setCanceledOnTouchOutside(false);
		
		YXFSDKManager.getInstance(activity).getDialogWindow(this,20);
		
		finishIcon = (ImageView) findViewById(ResourceUtil.getResId(context, "id",
				"iv_finish"));
		nameEdit = (EditText) findViewById(ResourceUtil.getResId(context, "id",
				"username_edt"));
		identityEdit = (EditText) findViewById(ResourceUtil.getResId(context, "id",
				"identity_edt"));
		loginButton = (Button) findViewById(ResourceUtil.getResId(context, "id",
				"btn_login"));
		
		// Must follow the lookups, since both watchers read both fields; they fire only on edits,
		// so until the first edit the button keeps the state the layout gives it.
		addInputWatchers();
		
		
		finishIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳过认证，直接完成登录
				YXFSDKManager.getInstance(activity).LoginSuccess(activity,2, SDKAppService.logincallBack);
				dismiss();
			}
		});
		
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = nameEdit.getText().toString().trim();
				String identity = identityEdit.getText().toString().trim();

				// The watchers test the name untrimmed, so a name of only spaces can enable the
				// button and is then rejected here with the empty-field toast.
				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(identity)) {
					ToastUtil.showToast(context,"姓名和身份证号码不能为空");
				} else {
					// Only a lower bound is applied: a 15-character ID gets the length toast,
					// while any ID of 18 or more characters goes on to the server.
					if (identity.length() < 18) {
						ToastUtil.showToast(context,"身份证长度不正确");
					} else {
						DebugConfig.showLoading(context, "正在认证，请稍候...");
						ThreadPool.getInstance().execute(new Runnable() {
							@Override
							public void run() {
								new IdentityVerifyTask(name, identity).execute();

							}
						});
					}

				}
			}
		});
	}
	
	/**
	 * Editing either field re-evaluates the same rule: the other field is non-empty and the
	 * trimmed ID is longer than 17 characters. For example, a name plus 17 ID digits disables the
	 * button, and typing the 18th digit enables it.
	 */
	private void addInputWatchers() {
		nameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!"".equals(s.toString())
						&& !"".equals(identityEdit.getText().toString()
								.trim())
						&& identityEdit.getText().toString().trim().length() > 17) {
					enableLoginButton();
				} else {
					disableLoginButton();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		identityEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!"".equals(s.toString())
						&& !"".equals(nameEdit.getText().toString())
						&& s.toString().trim().length() > 17) {
					enableLoginButton();
				} else {
					disableLoginButton();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	
	/**
	 * Swaps the background drawable and text colour along with the enabled flag so the look
	 * matches the state; disableLoginButton reverses all three.
	 */
	private void enableLoginButton() {
		loginButton.setEnabled(true);
		loginButton.setBackgroundResource(ResourceUtil.getResId(context,
				"drawable", "yxf_lin_shape_red"));
		loginButton.setTextColor(Color.parseColor("#35280B"));
	}

	private void disableLoginButton() {
		loginButton.setEnabled(false);
		loginButton.setBackgroundResource(ResourceUtil.getResId(context,
				"drawable", "yxf_bt_in_gray"));
		loginButton.setTextColor(Color.parseColor("#FFFFFF"));
	}
	
	
	/**
	 * Sends the verification request in the background and hands a ResultCode to onPostExecute,
	 * where null stands for any failure to get a response.
	 */
	private class IdentityVerifyTask extends
			AsyncTask<Void, Void, ResultCode> {
		
		String realName;
		String idNumber;

		private IdentityVerifyTask(String realName, String idNumber) {
			this.realName = realName;
			this.idNumber = idNumber;
		}

		@Override
		protected ResultCode doInBackground(Void... params) {
			ResultCode resultCode = null;

			try {
				JSONObject jsonObject = new JSONObject();
				// The uid comes from the shared SDKAppService user info, so a user must already be
				// set there when this dialog is used.
				jsonObject.put("userId", SDKAppService.yxfUserInfo.uid);
				jsonObject.put("cardNo", idNumber);
				jsonObject.put("realName", realName);
				LogUtil.getInstance("-----ShowBodyIdentityDialog-----").d("jsonObject="+jsonObject);
				resultCode = ApiClient.getInstance(context).submitIdentity(
						jsonObject.toString());
				if (resultCode != null) {
					LogUtil.getInstance("-----ShowBodyIdentityDialog-----").d("身份认证-----code = " + resultCode.code);
					LogUtil.getInstance("-----ShowBodyIdentityDialog-----").d("身份认证-----msg = " + resultCode.message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(ResultCode resultCode) {
			super.onPostExecute(resultCode);
			// Guarded so that a failure while closing the loading indicator does not stop the
			// result from being handled.
			try {
				DebugConfig.dismissLoading();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A null result shows a generic retry toast and leaves the dialog open for another
			// attempt.
			if (resultCode == null) {

				ToastUtil.showToast(context,"认证失败，请稍后重试");
			} else {

				// Any non-zero code shows the server's message and keeps the dialog and its inputs
				// in place.
				if (resultCode.code == 0) {
					ToastUtil.showToast(context,Messages.IDENTITY_SUCCESS);

					YXFSDKManager.getInstance(activity).LoginSuccess(activity,2, SDKAppService.logincallBack);
					dismiss();
					
				} else {
					ToastUtil.showToast(context,resultCode.message);
				}
			}
		}

	}

}
