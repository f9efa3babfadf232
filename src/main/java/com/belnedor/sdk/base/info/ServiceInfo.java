/*
 * Stores no fields; its constructor accepts a Context and discards it.
 */
package com.belnedor.sdk.base.info;

import android.content.Context;

/**
 * 服务信息 (DataCollection 只创建和保存它)
 */
public class ServiceInfo {

    public ServiceInfo(Context context) {
    }
}
