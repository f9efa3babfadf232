/*
 * Login, logout and cancel outcomes each arrive as a String code.
 */
package com.belnedor.sdk.listener;

/**
 * 登录回调, code "1" 为成功
 */
public interface LoginListener {

    void loginSuccessed(String code);

    void logoutSuccessed(String code);

    void logcancelSuccessed(String code);
}
