/*
 * Converts dp to pixels and sizes dialogs from the display metrics of the given context.
 */
package com.game.sdk.util;

import android.content.Context;
import android.view.WindowManager;

/**
 * 尺寸换算与屏幕大小
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel, so 3 dp at density 1.5 gives
        // 4.5 + 0.5, which is 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** 对话框宽度：屏幕短边的五分之四 */
    public static int getDialogWidth(Context context) {
        // Uses the shorter side so the dialog fits in either orientation: 1080 by 1920 gives 864.
        return Math.min(getScreenWidth(context), getScreenHeight(context)) * 4 / 5;
    }

    /** 对话框高度随内容 */
    public static int getDialogHeight(Context context) {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }
}
