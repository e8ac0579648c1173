/*
 * Static phone helpers: a cached browser user-agent string, the app's version code as text, and a
 * check and a mask for 11-digit mainland mobile numbers.
 */
package com.game.sdk.util;

import android.content.Context;
import android.webkit.WebSettings;

public class PhoneUtil {
    /**
     * Set by initUserAgent and reused by getUserAgent afterwards; it stays null until the first of
     * them runs.
     */
    private static String userAgent;

    public static void initUserAgent(Context context) {
        try {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            // If the WebView default cannot be read, the JVM's http.agent property is used
            // instead.
            userAgent = System.getProperty("http.agent");
        }
    }

    public static String getUserAgent(Context context) {
        if (userAgent == null) {
            initUserAgent(context);
        }
        return userAgent;
    }

    public static String getVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            // Any failure while reading the package info, such as a missing package, gives the
            // text "0".
            return "0";
        }
    }

    /** 大陆手机号：1 开头，第二位 3-9，共 11 位数字 */
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /** 隐藏中间四位：13812345678 → 138****5678 */
    public static String maskPhone(String phone) {
        // Null, or anything shorter than 11 characters, comes back unchanged. Longer input keeps
        // its first three and last four characters.
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }
}
