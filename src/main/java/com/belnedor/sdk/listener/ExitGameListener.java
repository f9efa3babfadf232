/*
 * Three exit outcomes, each a separate no-argument callback: success, cancel, failure.
 */
package com.belnedor.sdk.listener;

/**
 * 退出游戏回调
 */
public interface ExitGameListener {

    void onSuccess();

    void onCancel();

    void onFailure();
}
