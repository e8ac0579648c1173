/*
 * Shows download progress as a bar plus a whole-number percentage in a centred window sized by
 * DensityUtil; callers push updates through setProgress.
 */
package com.game.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.sdk.util.DensityUtil;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.ResourceUtil;

public class ShowDowningDialog extends Dialog {

	public int cancelMode = 0;
	Context context;
	Activity activity;
	TextView progressText;
	ProgressBar progressBar;

	public ShowDowningDialog(@NonNull Context context,
            @StyleRes int themeResId,int cancelMode,Activity activity) {
		super(context, themeResId);
		this.context = context;
		this.cancelMode = cancelMode;
		this.activity = activity;
	}

	public ShowDowningDialog(@NonNull Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (context == null) {
			
			LogUtil.getInstance("-----ShowDowningDialog-----").d(
					"onCreate-----ShowDowningDialog========= ");
			return;
		}
		setContentView(ResourceUtil.getResId(context, "layout",
				"yxf_dialog_downing"));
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
		
		progressText = (TextView) findViewById(ResourceUtil.getResId(context,"id","tv_tip_content"));
		progressBar = (ProgressBar) findViewById(ResourceUtil.getResId(context,"id","progressBar"));
		
	}
	
	
	/**
	 * The views are looked up in onCreate, so this needs the dialog to have been created, and the
	 * bar's max must be non-zero. Integer division truncates: with max 200, progress 50 shows
	 * "25%" and progress 3 shows "1%".
	 */
	public void setProgress(int currentProgress) {
		progressText.setText(currentProgress*100/progressBar.getMax()+"%");
		progressBar.setProgress(currentProgress);
	}

}
