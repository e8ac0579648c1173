/*
 * Hands out one logger per tag, cached in a map under a class-wide lock, and writes debug and
 * error lines to android.util.Log under that tag. String.valueOf turns a null message into the
 * text "null".
 */
package com.game.sdk.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 按 tag 取得的日志工具
 */
public class LogUtil {
    private static final Map<String, LogUtil> loggers = new HashMap<String, LogUtil>();
    private final String tag;

    private LogUtil(String tag) {
        this.tag = tag;
    }

    public static synchronized LogUtil getInstance(String tag) {
        LogUtil logger = loggers.get(tag);
        if (logger == null) {
            logger = new LogUtil(tag);
            loggers.put(tag, logger);
        }
        return logger;
    }

    public void d(String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public void e(String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
