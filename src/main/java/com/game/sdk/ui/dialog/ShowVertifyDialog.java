/*
 * Lets the user choose SMS or voice delivery for a verification code. Each choice notifies the
 * SendVerifyListener, if one was given, and then dismisses; the cancel icon only dismisses. The
 * window is sized with DensityUtil from the activity and centred.
 */
package com.game.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.game.sdk.domain.SendVerifyListener;
import com.game.sdk.util.DensityUtil;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.ResourceUtil;

public class ShowVertifyDialog extends Dialog {

	Button smsButton;
	Button voiceButton;
	ImageView cancelIcon;

	public int cancelMode = 0;
	SendVerifyListener listener;
	Context context;
	Activity activity;
	
	public ShowVertifyDialog(@NonNull Context context,
            @StyleRes int themeResId,int cancelMode,Activity activity,SendVerifyListener listener) {
		super(context, themeResId);
		this.context = context;
		this.cancelMode = cancelMode;
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * Takes the activity from the context when it is one, so window sizing still has an activity.
	 * The listener stays null, so the buttons then only close the dialog.
	 */
	public ShowVertifyDialog(@NonNull Context context) {
		super(context);
		this.context = context;
		if (context instanceof Activity) {
			this.activity = (Activity) context;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (context == null) {
			
			LogUtil.getInstance("-----ShowVertifyDialog-----").d(
					"onCreate-----ShowVertifyDialog========= ");
			return;
		}
		setContentView(ResourceUtil.getResId(context, "layout",
				"yxf_dialog_vertify"));
		// Only cancelMode 0 makes the dialog ignore outside touches.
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
		
		smsButton = (Button) findViewById(ResourceUtil.getResId(context, "id",
				"btn_sms"));
		voiceButton = (Button) findViewById(ResourceUtil.getResId(context, "id",
				"btn_voice"));
		cancelIcon = (ImageView) findViewById(ResourceUtil.getResId(context, "id",
				"iv_cancel"));

		smsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so it acts while the dialog is still showing.
				if (listener != null) {
					listener.clickSms();
				}
				dismiss();
			}
		});
		voiceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.clickVoice();
				}
				dismiss();
			}
		});
		// Cancelling calls no listener method, so the caller gets no callback for this outcome.
		cancelIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
	}

}
