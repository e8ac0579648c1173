/*
 * Reports the outcome of role-info submission, passing a RolecallBack with code and msg on both
 * success and error.
 */
package com.game.sdk.domain;

/**
 * 角色信息提交状态回调接口
 */
public interface onRoleListener {

    void onSuccess(RolecallBack data);
    void onError(RolecallBack data);
}
