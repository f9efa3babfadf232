/*
 * Carries no state; the constructor takes a Context and ignores it.
 */
package com.belnedor.sdk.base.info;

import android.content.Context;

/**
 * 客户端信息 (DataCollection 只创建和保存它)
 */
public class ClientInfo {

    public ClientInfo(Context context) {
    }
}
