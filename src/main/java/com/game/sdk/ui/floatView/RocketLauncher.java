/*
 * Inflates the hide-tip layout into a full-width bottom drop zone for FloatManager. Its inner area
 * is 90 dp high, and its size is published in the static tipWidth/tipHeight fields, which
 * FloatManager uses to position and hit-test the zone.
 */
package com.game.sdk.ui.floatView;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.game.sdk.util.DensityUtil;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.ResourceUtil;

public class RocketLauncher extends LinearLayout {

	/**
	 * Static, and overwritten by each new instance.
	 */
	private static Context appContext;

	/**
	 * 外层隐藏提示布局
	 */
	private RelativeLayout outHideLayout;
	
	/**
	 * 内层隐藏提示布局
	 */
	private RelativeLayout inHideLayout;

	public RocketLauncher(Context context) {
		super(context);
		appContext = context;
		LayoutInflater.from(context).inflate(ResourceUtil.getResId(context, "layout", "yxf_float_tip_hide_layout"), this);

		outHideLayout = (RelativeLayout) findViewById(ResourceUtil.getResId(context, "id", "rl_out_hide_tip"));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		outHideLayout.setLayoutParams(layoutParams);

		inHideLayout = (RelativeLayout) findViewById(ResourceUtil.getResId(context, "id", "rl_in_hide_tip"));
		// The inner area is centered horizontally; its width passes the screen width through
		// dip2px.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(appContext, DensityUtil.getScreenWidth(appContext)), DensityUtil.dip2px(appContext, 90));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		inHideLayout.setLayoutParams(params);

		LogUtil.getInstance("-----RocketLauncher-----").d("width = "+inHideLayout.getLayoutParams().width);
		LogUtil.getInstance("-----RocketLauncher-----").d("height = "+inHideLayout.getLayoutParams().height);

		// Overwritten on every construction, so the values always reflect the most recently built
		// launcher.
		tipWidth = inHideLayout.getLayoutParams().width;
		tipHeight = inHideLayout.getLayoutParams().height;
	}

	public void setOverlapping(boolean isOverlapping) {
	}
	/**
	 * Zero until the first launcher is constructed.
	 */
	public static int tipWidth, tipHeight;
}
