/*
 * Opens outside apps for contacting support and checks whether two packages are installed. openQq
 * and dialPhone go through start, which adds FLAG_ACTIVITY_NEW_TASK so that a non-Activity context
 * can launch them, and shows failMsg as a toast when the launch throws. openWechat copies the id
 * to the clipboard, then opens the app in WEIXIN_PACKAGE by its launch intent, or shows a toast
 * when that package has none.
 */
package com.game.sdk.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 联系客服：QQ、微信、电话
 */
public class ContactUtil {
    private static final String WEIXIN_PACKAGE = "com.tencent.mm";
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    public static void openQq(Context context, String qq) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq)), "请先安装手机QQ");
    }

    /** 复制微信号并打开微信 */
    public static void openWechat(Context context, String wechat) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copied before the launch check, so the id is on the clipboard even when the app is
        // missing.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, wechat));
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(WEIXIN_PACKAGE);
        if (intent == null) {
            ToastUtil.showToast(context, "微信号已复制，请先安装手机微信");
            return;
        }
        context.startActivity(intent);
    }

    public static void dialPhone(Context context, String phone) {
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)), "无法拨打电话");
    }

    public static boolean isWeixinInstalled(Context context) {
        return isInstalled(context, WEIXIN_PACKAGE);
    }

    public static boolean isAlipayInstalled(Context context) {
        return isInstalled(context, ALIPAY_PACKAGE);
    }

    public static void start(Context context, Intent intent, String failMsg) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showToast(context, failMsg);
        }
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra package details; only NameNotFoundException counts as not
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
