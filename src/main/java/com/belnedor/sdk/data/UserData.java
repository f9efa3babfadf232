/*
 * Persists an aid string and a PropertiesInfo in the SharedPreferences file named userdata, always
 * reached through the application context. Properties are saved as the text Properties.store
 * writes and read back with Properties.load.
 */
package com.belnedor.sdk.data;

import android.content.Context;

import com.belnedor.sdk.util.SPUtils;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

/**
 * 保存 aid 和属性信息
 */
public class UserData {

    private static final String SP_NAME = "userdata";

    public static String getAid(Context context) {
        // Returns an empty string when no aid has been saved.
        return SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getString("aid", "");
    }

    public static void saveAid(Context context, String aid) {
        SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put("aid", aid);
    }

    public static void getPropertiesInfo(Context context, PropertiesInfo info) {
        try {
            // Loads into the caller's object, adding or overwriting keys without clearing the
            // others; when nothing is saved, the empty default loads no keys.
            info.load(new StringReader(SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getString("properties", "")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void putPropertiesInfo(Context context, PropertiesInfo info) {
        StringWriter writer = new StringWriter();
        try {
            info.store(writer, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Saved even if store failed, in which case whatever had been written so far is kept.
        SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put("properties", writer.toString());
    }
}
