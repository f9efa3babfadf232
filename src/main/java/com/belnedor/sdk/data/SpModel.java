/*
 * Static helpers that save and load login and UI state through SPUtils, fetching the named store
 * on each call with the application context. Everything uses the store named "abc" except the
 * no-tips flag, which has its own "notips" store. The fixed-key methods and the by-user methods
 * write into the same "abc" key space, so a caller-supplied key equal to a fixed key such as "u",
 * "p" or "sessionid" overwrites that entry.
 */
package com.belnedor.sdk.data;

import android.content.Context;

import com.belnedor.sdk.util.SPUtils;
import com.belnedor.sdk.util.TextUtil;

public class SpModel {

    /**
     * The application context is used so that no activity passed in is held by the store.
     */
    public static void setSessionId(Context context, String sessionid) {
        SPUtils.getInstance(context.getApplicationContext(), "abc").put("sessionid",
                sessionid);
    }

    public static String getSessionId(Context context) {
        return SPUtils.getInstance(context.getApplicationContext(), "abc").getString(
                "sessionid", "");
    }

    public static void removeSessionId(Context context) {
        SPUtils.getInstance(context.getApplicationContext(), "abc").remove("sessionid");
    }

    public static void setUserName(Context context, String u) {
        SPUtils.getInstance(context.getApplicationContext(), "abc").put("u", u);
    }

    public static String getUserName(Context context) {
        return SPUtils.getInstance(context.getApplicationContext(), "abc")
                .getString("u", "");
    }

    public static void removeUserName(Context context) {
        SPUtils.getInstance(context.getApplicationContext(), "abc").remove("u");
    }


    /**
     * The key is used exactly as given, with no prefix. setPasswordByUser writes into the same
     * keys, so a name and a password stored under the same key overwrite each other.
     */
    public static void setUserNameByUser(Context context, String key, String u) {
        SPUtils.getInstance(context.getApplicationContext(), "abc").put(key, u);
    }

    public static String getUserNameByUser(Context context, String key) {
        return SPUtils.getInstance(context.getApplicationContext(), "abc")
                .getString(key, "");
    }

    public static void setPassword(Context context, String p) {
        SPUtils.getInstance(context.getApplicationContext(), "abc").put("p", p);
    }

    public static String getPassword(Context context) {
        return SPUtils.getInstance(context.getApplicationContext(), "abc")
                .getString("p", "");
    }

    public static void removePassword(Context context) {
        SPUtils.getInstance(context.getApplicationContext(), "abc").remove("p");
    }

    public static void setPasswordByUser(Context context, String key, String p) {
        SPUtils.getInstance(context.getApplicationContext(), "abc").put(key, p);
    }

    public static String getPasswordByUser(Context context, String key) {
        return SPUtils.getInstance(context.getApplicationContext(), "abc")
                .getString(key, "");
    }

    /**
     * Removes whatever entry the key names in "abc", whichever by-user setter wrote it.
     */
    public static void removeUserByUserName(Context context, String key) {
        SPUtils.getInstance(context.getApplicationContext(), "abc").remove(key);
    }

    public static void setLoginType(Context context, String logintype) {
        SPUtils.getInstance(context.getApplicationContext(), "abc").put("logintype",
                logintype);
    }

    /**
     * Returns "1" when no login type has been saved yet.
     */
    public static String getLoginType(Context context) {
        return SPUtils.getInstance(context.getApplicationContext(), "abc").getString(
                "logintype", "1");
    }

    /**
     * Here the login type string itself is the key and u is the value stored under it.
     */
    public static void setLoginTypeByUser(Context context, String logintype, String u) {
        SPUtils.getInstance(context.getApplicationContext(), "abc").put(logintype, u);
    }

    public static String getLoginTypeByUser(Context context, String logintype) {
        return SPUtils.getInstance(context.getApplicationContext(), "abc").getString(
                logintype, "");
    }

    /**
     * The key is written as "userrnums"; the getter and remover use the same text, so all three
     * must change together or stored counts will be lost.
     */
    public static void setUserNums(Context context, int logintype) {
        SPUtils.getInstance(context.getApplicationContext(), "abc").put("userrnums",
                logintype);
    }

    /**
     * Returns 0 when no count has been saved.
     */
    public static int getUserNums(Context context) {
        return SPUtils.getInstance(context.getApplicationContext(), "abc").getInt(
                "userrnums", 0);
    }

    public static void removeUserNums(Context context) {
        SPUtils.getInstance(context.getApplicationContext(), "abc").remove(
                "userrnums");
    }

    /**
     * Kept in a separate "notips" store, so removing entries from "abc" leaves this value alone.
     */
    public static void setNotips(Context context, String notips) {
        SPUtils.getInstance(context.getApplicationContext(), "notips").put("notips",
                notips);
    }

    public static String getNotips(Context context) {
        return SPUtils.getInstance(context.getApplicationContext(), "notips").getString(
                "notips", "");
    }

    // 以 "x,y" 格式保存悬浮窗位置
    public static void setFloatViewPosition(Context context, int x , int y) {

        // For example, x = 120 and y = -40 are saved as "120,-40".
        String pos = String.valueOf(x) + "," + String.valueOf(y);

        SPUtils.getInstance(context.getApplicationContext(), "abc").put("float_view_position", pos);
    }

    public static int[] getFloatViewPosition(Context context) {

        int[] xy = null;

        // Unlike most getters here, this read passes no explicit default.
        String xy_s = SPUtils.getInstance(context.getApplicationContext(), "abc").getString("float_view_position");

        // When nothing usable is stored, the method returns null, so callers must treat null as
        // "no saved position".
        if (TextUtil.isEmpty(xy_s) == false) {

            // Reads exactly the first two parts. Fewer than two parts, or text that is not a
            // number, makes the parse throw, so only strings written by setFloatViewPosition
            // should be stored under this key.
            String xy_arr[] =  xy_s.split(",");

            xy = new int[2];

            for(int i = 0 ; i < 2 ; i++) {
                xy[i] = Integer.parseInt(xy_arr[i]);
            }
        }

        return xy;
    }

    public static void setFloatViewBackground(Context context, String res_name) {
        // Stores a resource name rather than an id, so the name can later be resolved at run time.
        SPUtils.getInstance(context.getApplicationContext(), "abc").put("float_view_bg_res_name", res_name);
    }

    public static String getFloatViewBackground(Context context) {
        return SPUtils.getInstance(context.getApplicationContext(), "abc").getString("float_view_bg_res_name", "");
    }

    public static void setThirdPartId(Context context, String value) {
        SPUtils.getInstance(context.getApplicationContext(), "abc").put("thirdPartId", value);
    }

    /**
     * Like getThirdPartName, this read passes no explicit default.
     */
    public static String getThirdPartId(Context context) {
        return SPUtils.getInstance(context.getApplicationContext(), "abc").getString("thirdPartId");
    }

    public static void setThirdPartName(Context context, String value) {
        SPUtils.getInstance(context.getApplicationContext(), "abc").put("thirdPartName", value);
    }

    public static String getThirdPartName(Context context) {
        return SPUtils.getInstance(context.getApplicationContext(), "abc").getString("thirdPartName");


    }

    /**
     * Despite the "open" key name, this setter and isCloseSafeNotice share the key, so the value
     * read back is exactly the one written here.
     */
    public static void setCloseSafeNotice(Context context, boolean is_open) {
        SPUtils.getInstance(context.getApplicationContext(), "abc").put("is_open_safe_notice", is_open);
    }

    public static boolean isCloseSafeNotice(Context context) {
        return SPUtils.getInstance(context.getApplicationContext(), "abc").getBoolean("is_open_safe_notice");
    }

    /**
     * Same pattern as the safe-notice pair: one key backs both setCloseIdentityAuthNotice and
     * isCloseIdentityAuthNotice.
     */
    public static void setCloseIdentityAuthNotice(Context context, boolean is_open) {
        SPUtils.getInstance(context.getApplicationContext(), "abc").put("is_open_identity_auth", is_open);
    }

    public static boolean isCloseIdentityAuthNotice(Context context) {
        return SPUtils.getInstance(context.getApplicationContext(), "abc").getBoolean("is_open_identity_auth");
    }

    public static void setAutoLogin(Context context, boolean is_auto_login) {
        SPUtils.getInstance(context.getApplicationContext(), "abc").put("is_auto_login", is_auto_login);
    }

    public static boolean isAutoLogin(Context context) {
        // Defaults to true, so auto login is on until setAutoLogin(false) has been saved.
        return SPUtils.getInstance(context.getApplicationContext(), "abc").getBoolean("is_auto_login", true);
    }


    public static void setShiMingByUser(Context context, String UserName, boolean isShiMing) {
        // The key is the user name with a prefix; for example, UserName "player1" gives the key
        // "shiming_player1". Each user therefore gets a separate flag, which reads false until it
        // is set.
        SPUtils.getInstance(context.getApplicationContext(), "abc").put("shiming_" + UserName, isShiMing);
    }

    public static boolean getShiMingByUser(Context context, String UserName) {
        return SPUtils.getInstance(context.getApplicationContext(), "abc").getBoolean("shiming_" + UserName, false);
    }

    public static void setBindingPhoneByUser(Context context, String UserName, boolean isBinding) {
        // Uses the "phone_" prefix, so this flag never shares a key with the "shiming_" flag for
        // the same user.
        SPUtils.getInstance(context.getApplicationContext(), "abc").put("phone_" + UserName, isBinding);
    }

    public static boolean getBindingPhoneByUser(Context context, String UserName) {
        return SPUtils.getInstance(context.getApplicationContext(), "abc").getBoolean("phone_" + UserName, false);
    }


}
