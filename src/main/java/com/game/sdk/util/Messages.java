/*
 * User-facing prompt strings kept in one place. They fall into three groups: network, request and
 * login failures; phone number and verification code input; and account, password, reset, identity
 * and copy notices.
 */
package com.game.sdk.util;

/**
 * 提示文字
 */
public class Messages {
    public static final String NETWORK_ERROR = "网络连接失败，请检查网络";
    public static final String REQUEST_FAILED = "请求失败，请稍后重试";
    public static final String LOGIN_FAILED = "登录失败，请稍后重试";

    public static final String EMPTY_PHONE = "请输入手机号码";
    public static final String INVALID_PHONE = "请输入正确的手机号码";
    public static final String EMPTY_CODE = "请输入验证码";
    public static final String INVALID_CODE = "验证码为4位";
    public static final String SENDING_CODE = "正在发送验证码...";

    public static final String EMPTY_ACCOUNT = "请输入账号";
    public static final String EMPTY_USERNAME = "请输入用户名";
    public static final String EMPTY_PASSWORD = "请输入密码";
    public static final String RESET_SUCCESS = "密码修改成功，请重新登录";
    public static final String IDENTITY_SUCCESS = "实名认证成功";
    public static final String COPIED = "已复制到剪贴板";
}
