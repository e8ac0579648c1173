/*
 * Holds the isDebug switch and one shared, non-cancelable loading dialog. showLoading closes any
 * dialog it opened before creating a new one, so at most one is open through this class at a time.
 * dismissLoading does nothing when no dialog exists.
 */
package com.game.sdk.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 调试开关与加载框
 */
public class DebugConfig {
    /** 调试模式：不弹服务器消息，角色提交失败不回调 */
    public static boolean isDebug = false;

    private static ProgressDialog loadingDialog;

    public static void showLoading(Context context, String text) {
        dismissLoading();
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(text);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public static void dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }
}
