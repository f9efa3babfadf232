/*
 * Static helpers shared across the SDK: debug-only logging, lenient conversion of JSON values,
 * assembly of request JSON, Base64 and MD5 encoding, and small Android helpers. Every request
 * builder goes through json, which always writes appid, coopid and sdkversion before the caller's
 * key/value pairs.
 */
package com.belnedor.sdk.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.data.SpModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 通用工具：日志、JSON 取值、请求数据的拼装与编码、界面辅助。
 */
public class Utils {

    private static final String TAG = "05YOUXI";
    private static final String SDK_VERSION = "6.0";

    /** 由 GMcenter 按 meta-data debug_type 设置 */
    public static boolean sDebug = false;

    /**
     * Logs only when sDebug is true; a null message prints as "null".
     */
    public static void E(String msg) {
        if (sDebug) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    /** JSON 值转 int：数字、数字字符串；其它（含 null）为 0 */
    public static int checkInt(Object value) {
        // 3.9 gives 3, " 12 " gives 12 after trim, and "abc" or Boolean true give 0.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /** JSON 值转字符串：null 与 JSON null 为 "" */
    public static String checkEmpty(Object value) {
        // Compared by identity because opt returns the JSONObject.NULL sentinel for an explicit
        // JSON null.
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }

    /** 渠道号转 COOPID，非数字时为 1 */
    public static int checkCoopId(String channel) {
        // A null channel throws inside the try and also yields 1; " 7 " gives 7.
        try {
            return Integer.parseInt(channel.trim());
        } catch (Exception e) {
            return 1;
        }
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive sizes to the nearest pixel: 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getMD5(String text) {
        // The text is hashed as UTF-8, so non-ASCII text gives the same digest whatever the
        // device's default charset.
        return MD5.toMd5(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String getMD5Str(String text) {
        return getMD5(text);
    }

    /** 请求数据编码：UTF-8 文本的 Base64 */
    public static String toEncode(String text) {
        // NO_WRAP keeps the output on one line, with no newline inserted every 76 characters.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** 把 \\uXXXX 转成字符，其它内容原样保留 */
    public static String jsonDecoder(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        // Trace: a backslash, u, then 0041 becomes A, and the index skips the five characters
        // used; a backslash, u, then ZZZZ fails to parse and is copied as written.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                if (text.charAt(i + 1) == 'u' && i + 6 <= text.length()) {
                    try {
                        sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                        i += 5;
                        continue;
                    } catch (NumberFormatException e) {
                        // 不是转义，原样保留
                    }
                }
                sb.append(c).append(text.charAt(++i));
            } else {
                // A backslash at the very end is also copied as is.
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** 按 key、value 成对拼 JSON，值为 null 时写 ""；再加上每个请求都带的 appid、coopid、sdkversion */
    private static String json(ConfigInfo configInfo, String... kv) {
        JSONObject object = new JSONObject();
        try {
            object.put("appid", configInfo.getAPPID() + "").put("coopid", configInfo.getCOOPID() + "").put("sdkversion", SDK_VERSION);
            // A trailing key with no value is ignored; a key given again, including appid, coopid
            // or sdkversion, overwrites the earlier value.
            for (int i = 0; i + 1 < kv.length; i += 2) {
                object.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
            }
        } catch (JSONException e) {
            E("json " + e);
        }
        // On a JSONException, the object built so far is still returned.
        return object.toString();
    }

    public static String getJsonInfo(String ac, Context context, String username, String password, ConfigInfo configInfo) {
        return json(configInfo, "ac", ac, "username", username, "password", password);
    }

    public static String getJsonInfo(String ac, Context context, String username, String password, ConfigInfo configInfo,
                                     String thirdId, String thirdName) {
        return json(configInfo, "ac", ac, "username", username, "password", password, "thirdid", thirdId, "thirdname", thirdName);
    }

    public static String getJsonInfoByShiming(String ac, Context context, String realname, String idcard, ConfigInfo configInfo) {
        // Username and session id come from SpModel, not from the arguments.
        return json(configInfo, "ac", ac, "realname", realname, "idcard", idcard,
                "username", SpModel.getUserName(context), "sessionid", SpModel.getSessionId(context));
    }

    public static String getCheckCodeJsonInfo(String ac, Context context, String mobile, String username, String type, String countryCode) {
        // Uses GMcenter's config rather than a parameter, and sends the mobile argument under the
        // key email.
        return json(GMcenter.getConfigInfo(), "ac", ac, "email", mobile, "username", username, "type", type, "countryCode", countryCode);
    }

    public static String getPhoneJsonInfo(String ac, Context context, String phone, String password, String code,
                                          String countryCode, ConfigInfo configInfo) {
        return json(configInfo, "ac", ac, "username", phone, "password", password, "code", code, "countryCode", countryCode);
    }

    public static boolean isInstallApp(Context context, String packageName) {
        try {
            // Existence test only: any installed package with this name counts.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as unavailable.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 把控件画成图片（未布局时至少 1x1） */
    public static Bitmap loadBitmapFromView(View view) {
        // createBitmap rejects zero sizes, so a view that has not been laid out still yields a 1x1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** 通过 MediaStore 把图片存入相册，成功返回 true */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        ContentValues values = new ContentValues();
        // The millisecond timestamp keeps names distinct between saves.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "05youxi_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null || bitmap == null) {
            return false;
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // PNG ignores the quality value; try-with-resources closes the stream, and a null
            // stream or a failed compress returns false.
            return out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            E("saveImageToGallery " + e);
            return false;
        }
    }

    public static void removeParentView(View view) {
        // Detaching lets the view be added to another parent, which addView otherwise refuses.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
