/*
 * Holds one global flag that any code can set and read directly.
 */
package com.game.sdk.util;

/**
 * 最近一次接口请求是否失败
 */
public class RequestStatus {
    public static boolean requestFailed = false;
}
