package com.belnedor.sdk.listener;

/**
 * 登出监听 (GMcenter 只保存它, 登出结果经 LoginListener.logoutSuccessed 回调)
 */
public interface LogoutListener {
}
