/*
 * Holds nothing; the Context given to the constructor is not used.
 */
package com.belnedor.sdk.base.info;

import android.content.Context;

/**
 * 手机信息 (DataCollection 只创建和保存它)
 */
public class MobileInfo {

    public MobileInfo(Context context) {
    }
}
