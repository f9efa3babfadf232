/*
 * Starts as an empty Properties; the Context argument is not used.
 */
package com.belnedor.sdk.data;

import android.content.Context;

import java.util.Properties;

/**
 * sdk属性信息, 由 UserData 保存在 SharedPreferences 中
 */
public class PropertiesInfo extends Properties {

    public PropertiesInfo(Context context) {
    }
}
