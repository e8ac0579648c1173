/*
 * Asks the user whether to fetch an APK from apkUrl. Declining dismisses the dialog and logs out
 * through the SDK manager. Accepting either downloads and installs the file in the background or
 * opens the URL, depending on downloadMode and the storage permission. The window is sized by
 * DensityUtil from the activity and centred.
 */
package com.game.sdk.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.game.sdk.SDKAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.util.ApiClient;
import com.game.sdk.util.Constants;
import com.game.sdk.util.DensityUtil;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.ResourceUtil;

public class ShowDownApkDialog extends Dialog {

	Button confirmButton;
	Button cancelButton;

	public int cancelMode = 0;
	/**
	 * "0" selects background download and install; any other value, null included, opens the URL
	 * instead.
	 */
	public String downloadMode;
	Context context;
	Activity activity;
	
	String apkUrl;

	public ShowDownApkDialog(@NonNull Context context,
			@StyleRes int themeResId,int cancelMode,Activity activity,
			String apkUrl,String downloadMode) {
		super(context, themeResId);
		this.context = context;
		this.cancelMode = cancelMode;
		this.activity = activity;
		this.apkUrl = apkUrl;
		this.downloadMode = downloadMode;
	}

	public ShowDownApkDialog(@NonNull Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (context == null) {
			
			LogUtil.getInstance("-----ShowDownApkDialog-----").d(
					"onCreate-----ShowDownApkDialog========= ");
			return;
		}
		setContentView(ResourceUtil.getResId(context, "layout",
				"yxf_dialog_downapk"));
		// Only cancelMode 0 blocks cancelling by an outside touch; other values keep the Dialog
		// default.
		if (cancelMode == 0) {
			setCanceledOnTouchOutside(false);
		}
		
		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		
		// 设置布局的宽高
		params.width = DensityUtil.getDialogWidth(activity);
		params.height = DensityUtil.getDialogHeight(activity);
		
		// 设置窗体在屏幕中的位置
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
		
		cancelButton = (Button) findViewById(ResourceUtil.getResId(context, "id",
				"btn_no"));
		confirmButton = (Button) findViewById(ResourceUtil.getResId(context, "id",
				"btn_yes"));

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				YXFSDKManager.getInstance(activity).LoginOut(true);
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed first, so the dialog is closed whichever path follows.
				dismiss();
				
				if ("0".equals(downloadMode)) {//后台下载
					// Without write access to external storage the file cannot be saved, so this
					// falls back to opening the URL, as the other mode does.
					int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if(permission == PackageManager.PERMISSION_GRANTED){
						// Game id and package name are joined with no separator before the suffix:
						// game id 12 and package a.b give FILE_PATH_DOWN + "12a.byxf.apk".
						String downAddress = Constants.FILE_PATH_DOWN+SDKAppService.gameid+context.getPackageName()+"yxf.apk" ;
						LogUtil.getInstance("-----ShowDownApkDialog-----").d("downAddress : "+downAddress);
						ApiClient.getInstance(context).downloadAndInstall(
								apkUrl, downAddress,
								activity, activity);
					}else {
						ApiClient.getInstance(context).openUrl(context, apkUrl);
					}
				} else {
					ApiClient.getInstance(context).openUrl(context, apkUrl);
				}
			
			}
		});
	}

}
