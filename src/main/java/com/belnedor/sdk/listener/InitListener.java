/*
 * Success passes a code; failure passes a code with a message.
 */
package com.belnedor.sdk.listener;

/**
 * 初始化回调
 */
public interface InitListener {

    void onSuccess(int code);

    void onFailure(int code, String msg);
}
