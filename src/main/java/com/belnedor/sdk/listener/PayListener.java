/*
 * paySuccessed carries a code and the order id; payGoBack carries nothing.
 */
package com.belnedor.sdk.listener;

/**
 * 支付回调, code "1" 为支付成功
 */
public interface PayListener {

    void paySuccessed(String code, String cporderid);

    void payGoBack();
}
