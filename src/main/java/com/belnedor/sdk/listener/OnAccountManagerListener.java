/*
 * Settings completion reports an int code; logout arrives as its own callback.
 */
package com.belnedor.sdk.listener;

/**
 * 账号管理(绑定手机)回调
 */
public interface OnAccountManagerListener {

    void OnSettingComplete(int code);

    void OnLogout();
}
