/*
 * Builds the parameter map for each server request or third-party login request. It hands that
 * map, an action code and the caller's listener to a new ApiAsyncTask, which it starts at once.
 * The ACTION_ constants tie everything together: each value equals the position of its entry in
 * API_URLS, and each value appears in exactly one of API_POST_ACTION and API_GET_ACTION. The
 * static methods share no mutable state and can be called in any order; the only shared reads are
 * GMcenter.getConfigInfo() and a GMcenter the caller passes in. Requests to the SDK's own server
 * carry the operation name under "ac" or a JSON string under "params", while the QQ and Weibo
 * requests use the field names those services define.
 */
package com.belnedor.sdk.util;

import android.content.Context;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.data.RoleInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * API 工具类，所有 Api 请求在此封装
 */
public class MarketAPI {

    /**
     * Each value matches the position of its entry in API_URLS. For example, 0x11 is 17, and
     * position 17 is the only entry before 31 that differs from the shared SDK endpoint; likewise
     * 0x1f, 0x20, 0x23 and 0x24 are positions 31, 32, 35 and 36, the other external entries. A new
     * constant therefore needs a URL entry at exactly its value and a place in one of the two
     * action lists below.
     */
    public static final int ACTION_GET_LOGIN_KEY = 0x00;
    public static final int ACTION_GET_SOFT_UPDATE = 0x01;
    public static final int ACTION_GET_ORDER_ID = 0x02;
    public static final int ACTION_CHECK_LOGIN = 0x03;
    public static final int ACTION_LOGOUT_SERVER = 0x04;
    public static final int ACTION_GET_BAR_URL = 0x05;
    public static final int ACTION_SUBMIT_ROLEINFO = 0x06;
    public static final int ACTION_ACCOUNT_BIND = 0x07;
    public static final int ACTION_GET_VERIFY_CODE = 0x08;
    public static final int ACTION_ACCOUNT_THIRD_BOUND = 0x09;
    public static final int ACTION_VERIFY_CODE = 0x0a;
    public static final int ACTION_PWD_RESET = 0x0b;
    public static final int ACTION_ACCOUNT_FIND = 0x0c;
    public static final int ACTION_PWD_CHANGE = 0x0d;
    public static final int ACTION_REGISTER_ONE = 0x0e;
    public static final int ACTION_REGISTER_PHONE = 0x0f;
    public static final int ACTION_REGISTER_ACTION = 0x10;
    public static final int ACTION_OAUTH_WEIBO = 0x11;//微博Auth认证
    public static final int ACTION_QUICKPAY_HEEPAYWX = 0x12;
    public static final int ACTION_QUICKPAY_HEEPAYZFB = 0x13;
    public static final int ACTION_QUICKPAY_SHENGPAY = 0x14;
    public static final int ACTION_QUICKPAY_ALIPAY = 0x15;
    public static final int ACTION_QUICKPAY_18ZFWX = 0x16;
    /**
     * Sends the same "ac" value as ACTION_GET_LOGIN_KEY (see getLoginKeyParams) but has its own
     * code, 0x17 = 23, and sits in the POST list.
     */
    public static final int ACTION_GET_LOGIN_KEY_PARAM = 0x17;
    /**
     * Values jump from 0x17 to 0x1e, so positions 24 to 29 of API_URLS carry no named action;
     * ACTION_SHIMING at 0x21 fills the slot between ACCESS_TOKEN_QQ and CHECK_ORDER although it is
     * declared last.
     */
    public static final int ACTION_GET_BALANCE = 0x1e;
    public static final int ACTION_OAUTH_QQ = 0x1f;//qq Auth认证
    public static final int ACTION_ACCESS_TOKEN_QQ = 0x20;
    public static final int ACTION_CHECK_ORDER = 0x22;
    public static final int ACTION_QQ_GET_USER_INFO = 0x23;
    public static final int ACTION_SINA_GET_USER_INFO = 0x24;
    public static final int ACTION_ONEKEY_RANDOM_USERNAME = 0x25;
    public static final int ACTION_SHIMING = 0x21;

    /**
     * 各不同 ACTION 对应请求地址
     */
    static final String[] API_URLS = new String[]{
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.weibo.com/oauth2/access_token",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://graph.qq.com/oauth2.0/token",
            "https://graph.qq.com/oauth2.0/me",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://graph.qq.com/user/get_user_info",
            "https://api.weibo.com/2/users/show.json",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
            "https://api.sdk.example/sdkapi.php?sdkversion=6.0&",
    };

    /**
     * The POST group holds the login-key, account, password, registration, verification and
     * real-name calls plus the Weibo token exchange. Its 20 entries, together with the 12 in
     * API_GET_ACTION, cover all 32 declared codes with no overlap. Entries follow declaration
     * order, not numeric value, so ACTION_SHIMING (0x21) comes last.
     */
    static final int[] API_POST_ACTION =  {
        ACTION_GET_LOGIN_KEY,
        ACTION_GET_SOFT_UPDATE,
        ACTION_GET_ORDER_ID,
        ACTION_CHECK_LOGIN,
        ACTION_LOGOUT_SERVER,
        ACTION_GET_BAR_URL,
        ACTION_SUBMIT_ROLEINFO,
        ACTION_ACCOUNT_BIND,
        ACTION_GET_VERIFY_CODE,
        ACTION_ACCOUNT_THIRD_BOUND,
        ACTION_VERIFY_CODE,
        ACTION_PWD_RESET,
        ACTION_ACCOUNT_FIND,
        ACTION_PWD_CHANGE,
        ACTION_REGISTER_ONE,
        ACTION_REGISTER_PHONE,
        ACTION_REGISTER_ACTION,
        ACTION_OAUTH_WEIBO,
        ACTION_GET_LOGIN_KEY_PARAM,
        ACTION_SHIMING,
    };

    /**
     * The GET group holds payment, balance, order check, the QQ calls, the Weibo user lookup and
     * the random username. Membership is fixed per action, not per call, so a quickpay method
     * stays in this group whatever "ac" string its caller passes.
     */
    static final int[] API_GET_ACTION = {
        ACTION_QUICKPAY_18ZFWX,
        ACTION_QUICKPAY_ALIPAY,
        ACTION_QUICKPAY_HEEPAYWX,
        ACTION_QUICKPAY_HEEPAYZFB,
        ACTION_QUICKPAY_SHENGPAY,
        ACTION_GET_BALANCE,
        ACTION_OAUTH_QQ,
        ACTION_ACCESS_TOKEN_QQ,
        ACTION_CHECK_ORDER,
        ACTION_QQ_GET_USER_INFO,
        ACTION_SINA_GET_USER_INFO,
        ACTION_ONEKEY_RANDOM_USERNAME,
    };

    /**
     * 缓存 get 请求结果 对应的 ACTION
     */
    static final int[] API_CACHE = new int[] {

    };

    /**
     * 获取 登录地址
     *
     * @param context
     * @param listener
     */
    public static void getLoginKey(Context context, ApiAsyncTask.ApiRequestListener listener, String username, String appid, String coopid) {
        // The capacity argument is only a sizing hint and HashMap grows past it. With the default
        // load factor of 0.75, a capacity-4 map resizes when its fourth entry arrives, which can
        // happen here since up to five keys are put.
        HashMap<String, String> params = new HashMap<String, String>(4);
        params.put("ac", "getloginkey");
        // A null or empty username, appid or coopid is left out rather than sent empty; "ac" and
        // "sdkversion" are always present, so the smallest request has two keys.
        if (username != null && !username.equals("")) params.put("uid", username);
        if (appid != null && !appid.equals("")) params.put("appid", appid);
        if (coopid != null && !coopid.equals("")) params.put("coopid", coopid);
        // This puts in the body the same version that every API_URLS entry for the SDK server
        // already carries in its query string.
        params.put("sdkversion", "6.0");
        // The map, action and listener go to ApiAsyncTask, and this method returns nothing, so the
        // caller sees the outcome only through the listener.
        new ApiAsyncTask(context, ACTION_GET_LOGIN_KEY, listener, params).execute();
    }

    /**
     * Uses the same action and "ac" as getLoginKey but sends no appid or coopid; string
     * concatenation turns the boolean into the text "true" or "false".
     */
    public static void getLoginKeyByBar(Context context, ApiAsyncTask.ApiRequestListener listener, String username, boolean isright) {
        HashMap<String, String> params = new HashMap<String, String>(4);
        params.put("ac", "getloginkey");
        if (username != null && !username.equals("")) params.put("uid", username);
        params.put("isright", "" + isright);
        params.put("sdkversion", "6.0");
        new ApiAsyncTask(context, ACTION_GET_LOGIN_KEY, listener, params).execute();
    }

    /**
     * Has a separate action code from getLoginKey, yet the body still says "ac"="getloginkey". The
     * caller's params string goes under the key "params" and is skipped when null or empty; the
     * local map is named mparams because the argument already uses params.
     */
    public static void getLoginKeyParams(Context context, ApiAsyncTask.ApiRequestListener listener, String username, String params) {
        HashMap<String, String> mparams = new HashMap<String, String>(4);
        mparams.put("ac", "getloginkey");
        if (username != null && !username.equals("")) mparams.put("uid", username);
        if (params != null && !params.equals("")) mparams.put("params", params);
        mparams.put("sdkversion", "6.0");
        new ApiAsyncTask(context, ACTION_GET_LOGIN_KEY_PARAM, listener, mparams).execute();
    }

    /**
     * 获取 更新软件
     *
     * @param context
     * @param listener
     * @param appid
     * @param coopid
     * @param versionCode
     */
    public static void getSoftUpdate(Context context, ApiAsyncTask.ApiRequestListener listener, String appid, String coopid, String versionCode) {
        // Unlike the login-key methods, nothing is checked here, so a null appid, coopid or
        // versionCode is put as a null value, which HashMap accepts. versionCode travels under the
        // key "version".
        HashMap<String, String> params = new HashMap<String, String>(4);
        params.put("ac", "version");
        params.put("appid", appid);
        params.put("coopid", coopid);
        params.put("version", versionCode);
        new ApiAsyncTask(context, ACTION_GET_SOFT_UPDATE, listener, params).execute();
    }

    /**
     * 获取 账号余额
     *
     * @param context
     * @param listener
     * @param sessionid
     */
    public static void getBalance(Context context, ApiAsyncTask.ApiRequestListener listener, String appid,String sessionid) {
        // With ACTION_GET_BALANCE in the GET group, the caller's appid and sessionid plus
        // "ac"="getyue" make up the whole request.
        HashMap<String, String> params = new HashMap<String, String>(3);
        params.put("ac", "getyue");
        params.put("appid", appid);
        params.put("sessionid", sessionid);
        new ApiAsyncTask(context, ACTION_GET_BALANCE, listener, params).execute();
    }

    /**
     * 获取 订单ID
     *
     * @param context
     * @param listener
     * @param paramsJsonString
     */
    public static void getOrderId(Context context, ApiAsyncTask.ApiRequestListener listener, String paramsJsonString) {
        // Has no "ac" and no "sdkversion": the order request is only the caller's JSON text under
        // "params", so the caller must already have serialised every order field.
        HashMap<String, String> params = new HashMap<>(2);
        params.put("params", paramsJsonString);
        new ApiAsyncTask(context, ACTION_GET_ORDER_ID, listener, params).execute();
    }

    /**
     * 检测 登录接口
     *
     * @param context
     * @param listener
     * @param accoutns
     */
    public static void checkLogin(Context context, ApiAsyncTask.ApiRequestListener listener, String accoutns) {
        // Same shape as getOrderId but adds "sdkversion"; the accounts string is passed through
        // unchanged under "params".
        HashMap<String, String> params = new HashMap<>(2);
        params.put("params", accoutns);
        params.put("sdkversion", "6.0");
        new ApiAsyncTask(context, ACTION_CHECK_LOGIN, listener, params).execute();
    }

    /**
     * 检测 退出登录接口
     *
     * @param context
     * @param listener
     * @param usernameOrSessionId
     */
    public static void logoutServer(Context context, ApiAsyncTask.ApiRequestListener listener, String usernameOrSessionId) {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("ac", "logout");
        // The single argument goes under "username" whether the caller supplies a username or a
        // session id; the map has no separate session field.
        params.put("username", usernameOrSessionId);
        new ApiAsyncTask(context, ACTION_LOGOUT_SERVER, listener, params).execute();
    }

    /**
     * 获取 论坛地址
     *
     * @param context
     * @param listener
     * @param appid
     */
    public static void getBarUrl(Context context, ApiAsyncTask.ApiRequestListener listener, String appid) {
        // Sends two fields only, "ac"="barurl" and the appid, and both are always present.
        HashMap<String, String> params = new HashMap<>(2);
        params.put("ac", "barurl");
        params.put("appid", appid);
        new ApiAsyncTask(context, ACTION_GET_BAR_URL, listener, params).execute();
    }

    /**
     * 提交 角色信息
     *
     * @param context
     * @param listener
     * @param roleInfo
     * @param sessionid
     * @param md5String
     */
    public static void submitRoleinfo(Context context, ApiAsyncTask.ApiRequestListener listener, RoleInfo roleInfo, String sessionid, String md5String) {
        // Eleven keys go into a map sized 2, so it grows as it fills. roleInfo must be non-null
        // because every field is read from it.
        HashMap<String, String> params = new HashMap<>(2);
        params.put("ac", "roleinfo");
        params.put("sessionid", sessionid);
        params.put("serverid", roleInfo.getServerid());
        params.put("servername", roleInfo.getServername());
        params.put("roleid", roleInfo.getRoleid());
        params.put("rolename", roleInfo.getRolename());
        params.put("rolelevel", roleInfo.getRolelevel());
        params.put("rolectime", roleInfo.getRolectime());
        // Concatenating with "" turns whatever getAppid returns into text; for example, 1001
        // becomes "1001".
        params.put("appid", roleInfo.getAppid() + "");
        params.put("power", roleInfo.getPower());
        // The signature is computed by the caller and sent as given; nothing here rebuilds it from
        // the fields above.
        params.put("sign", md5String);
        new ApiAsyncTask(context, ACTION_SUBMIT_ROLEINFO, listener, params).execute();
    }

    /**
     * 账号绑定接口
     *
     * @param context
     * @param listener
     */
    public static void accountBind(Context context, ApiAsyncTask.ApiRequestListener listener,  GMcenter mCenter, String vercode, String emailString, String countryCode) {
        // The username and session id come from the caller's GMcenter instance, while the app id
        // comes from the static config. So mCenter must be non-null and getConfigInfo() must
        // return non-null before this runs. The "email" field carries whatever contact string the
        // caller passes, next to its countryCode.
        HashMap<String, String> params = new HashMap<>(8);
        params.put("ac", "bindaccount");
        params.put("username", mCenter.getUsername());
        params.put("code", vercode);
        params.put("email", emailString);
        params.put("countryCode", countryCode);
        params.put("sessionid", mCenter.getSid());
        params.put("appid", GMcenter.getConfigInfo().getAPPID()+"");
        // "type" is fixed at "2" here and in verifyCodeCheck, whereas verifyCodeGet takes it from
        // its reg argument.
        params.put("type", "2");
        new ApiAsyncTask(context, ACTION_ACCOUNT_BIND, listener, params).execute();
    }

    /**
     * 账号绑定 - 验证验证码接口
     *
     * @param context
     * @param listener
     * @param mCenter
     * @param emailString
     * @param countryCode
     */
    public static void verifyCodeCheck(Context context, ApiAsyncTask.ApiRequestListener listener, GMcenter mCenter, String emailString, String countryCode) {
        // Builds the same fields as accountBind minus "code", but sends them under
        // "ac"="checkcode" and the action ACTION_GET_VERIFY_CODE.
        HashMap<String, String> params = new HashMap<>(8);
        params.put("ac", "checkcode");
        params.put("username", mCenter.getUsername());
        params.put("email", emailString);
        params.put("sessionid", mCenter.getSid());
        params.put("appid", GMcenter.getConfigInfo().getAPPID()+"");
        params.put("countryCode", countryCode);
        params.put("type", "2");
        new ApiAsyncTask(context, ACTION_GET_VERIFY_CODE, listener, params).execute();
    }


    /**
     * 获取验证码接口
     *
     * @param context
     * @param listener
     * @param mobile
     * @param uid
     * @param reg
     * @param countryCode
     */
    public static void verifyCodeGet(Context context, ApiAsyncTask.ApiRequestListener listener, String mobile, String uid, String reg, String countryCode) {
        // Shares "ac"="checkcode" with verifyCodeCheck but goes out as ACTION_VERIFY_CODE, the
        // same action verifyCodeGet2 uses for its JSON form.
        HashMap<String, String> params = new HashMap<>(4);
        params.put("ac", "checkcode");
        // The mobile number is sent under the key "email". uid and reg are dropped when null or
        // empty, so a call with both blank sends only ac, email and countryCode.
        params.put("email", mobile);
        params.put("countryCode", countryCode);
        if (uid != null && !uid.equals("")) params.put("username", uid);
        if (reg != null && !reg.equals("")) params.put("type", reg);
        new ApiAsyncTask(context, ACTION_VERIFY_CODE, listener, params).execute();
    }

    /**
     * 第三方账号绑定
     *
     * @param context
     * @param listener
     * @param sessionid
     * @param userinfo
     */
    public static void accountThirdBind(Context context, ApiAsyncTask.ApiRequestListener listener, String sessionid, String userinfo) {
        // The caller's userinfo text travels under "userInfo" with a capital I, unlike the
        // lower-case keys elsewhere; the app id again comes from the static config.
        HashMap<String, String> params = new HashMap<>(5);
        params.put("ac", "binduser");
        params.put("appid", GMcenter.getConfigInfo().getAPPID()+"");
        params.put("sessionid",sessionid);
        params.put("userInfo",userinfo);
        new ApiAsyncTask(context, ACTION_ACCOUNT_THIRD_BOUND, listener, params).execute();
    }

    /**
     * 重置密码
     *
     * @param context
     * @param listener
     * @param verifycode 验证码
     * @param email
     * @param newPwd
     * @param confirmingPwd
     */
    public static void pwdRest(Context context, ApiAsyncTask.ApiRequestListener listener, String verifycode, String email, String newPwd, String confirmingPwd) {

        // Both password fields are sent as given; this method never compares newPwd with
        // confirmingPwd, so any match check happens elsewhere.
        HashMap<String, String> params = new HashMap<>(5);
        params.put("ac", "reset");
        params.put("checkcode", verifycode);
        params.put("email", email);
        params.put("password", newPwd);
        params.put("password2", confirmingPwd);
        new ApiAsyncTask(context, ACTION_PWD_RESET, listener, params).execute();
    }

    /**
     * 找回账号
     *
     * @param context
     * @param listener
     * @param email
     */
    public static void accountFind(Context context, ApiAsyncTask.ApiRequestListener listener, String email) {
        // Sends only the email, with no session or app id, so this call needs no GMcenter at all.
        HashMap<String, String> params = new HashMap<>(3);
        params.put("ac", "findaccount");
        params.put("email", email);
        new ApiAsyncTask(context, ACTION_ACCOUNT_FIND, listener, params).execute();
    }

    /**
     * 修改密码
     *
     * @param context
     * @param listener
     * @param appid
     * @param oldPwd
     * @param newPwd
     * @param confirmingPwd
     * @param sessionid
     */
    public static void pwdChange(Context context, ApiAsyncTask.ApiRequestListener listener, String appid, String oldPwd, String newPwd, String confirmingPwd, String sessionid) {
        // The appid here is a caller argument, not read from GMcenter's config as in accountBind;
        // all six fields are put even when null.
        HashMap<String, String> params = new HashMap<String, String>(6);
        params.put("ac", "changepassword");
        params.put("oldpassword", oldPwd);
        params.put("password", newPwd);
        params.put("password2", confirmingPwd);
        params.put("sessionid", sessionid);
        params.put("appid", appid);
        new ApiAsyncTask(context, ACTION_PWD_CHANGE, listener, params).execute();
    }

    /**
     * 一键注册
     *
     * @param context
     * @param listener
     * @param jsonString
     */
    public static void registerOne(Context context, ApiAsyncTask.ApiRequestListener listener, String jsonString) {
        // Sends the caller's JSON text under "params" and nothing else. bindShiming,
        // registerPhone, verifyCodeGet2 and register use the same shape and differ only in action
        // code.
        HashMap<String, String> params = new HashMap<>(2);
        params.put("params", jsonString);
        new ApiAsyncTask(context, ACTION_REGISTER_ONE, listener, params).execute();
    }

    /**
     * 实名验证
     *
     * @param context
     * @param listener
     * @param jsonString
     */
    public static void bindShiming(Context context, ApiAsyncTask.ApiRequestListener listener, String jsonString) {
        // Real-name binding uses ACTION_SHIMING (0x21), which is in the POST group.
        HashMap<String, String> params = new HashMap<>(2);
        params.put("params", jsonString);
        new ApiAsyncTask(context, ACTION_SHIMING, listener, params).execute();
    }

    /**
     * 手机号注册
     *
     * @param context
     * @param listener
     * @param jsonString
     */
    public static void registerPhone(Context context, ApiAsyncTask.ApiRequestListener listener, String jsonString) {
        // The JSON must already hold every field the server reads, since no other key is added.
        HashMap<String, String> params = new HashMap<>(2);
        params.put("params", jsonString);
        new ApiAsyncTask(context, ACTION_REGISTER_PHONE, listener, params).execute();
    }

    /**
     * 获取验证码
     *
     * @param context
     * @param listener
     * @param jsonString
     */
    public static void verifyCodeGet2(Context context, ApiAsyncTask.ApiRequestListener listener, String jsonString) {
        // Uses the same action as verifyCodeGet but packs the request as JSON under "params"
        // instead of separate email, countryCode, username and type fields.
        HashMap<String, String> params = new HashMap<>(2);
        params.put("params", jsonString);
        new ApiAsyncTask(context, ACTION_VERIFY_CODE, listener, params).execute();
    }

    /**
     * 注册
     *
     * @param context
     * @param listener
     * @param param
     */
    public static void register(Context context, ApiAsyncTask.ApiRequestListener listener, String param) {
        // ACTION_REGISTER_ACTION, 0x10, is the last of the run of consecutive POST codes that
        // starts at 0x00.
        HashMap<String, String> params = new HashMap<>(2);
        params.put("params", param);
        new ApiAsyncTask(context, ACTION_REGISTER_ACTION, listener, params).execute();
    }

    /**
     * Sends the five fields of an OAuth 2.0 authorization-code token request. ACTION_OAUTH_QQ is
     * in the GET group, while the Weibo exchange in oauthWb is in the POST group.
     */
    public static void oauthQQ(Context context, ApiAsyncTask.ApiRequestListener listener, String qqAppId, String qqAppSecret, String grantType, String redirectUrl, String code) {
        // LinkedHashMap keeps insertion order, so iterating it yields grant_type, client_id,
        // redirect_uri, client_secret and code in that order, unlike the HashMap in oauthWb.
        Map<String, String> params = new LinkedHashMap<>(5);
        params.put("grant_type", grantType);
        params.put("client_id", qqAppId);
        params.put("redirect_uri", redirectUrl);
        params.put("client_secret", qqAppSecret);
        params.put("code", code);
        new ApiAsyncTask(context, ACTION_OAUTH_QQ, listener, params).execute();
    }

    /**
     * The argument is named code but is sent as "access_token"; ACTION_ACCESS_TOKEN_QQ is position
     * 32, the second external QQ entry in API_URLS.
     */
    public static void accessTokenQQ(Context context, ApiAsyncTask.ApiRequestListener listener, String code) {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("access_token", code);
        // The flag is compared as a string, so only exactly "1" adds unionid=1, while "true", " 1"
        // or "0" leave it out. getISUSEUNIONID() must be non-null here because equals is called on
        // it.
        if(GMcenter.getConfigInfo().getISUSEUNIONID().equals("1")){
            params.put("unionid", "1");
        }
        new ApiAsyncTask(context, ACTION_ACCESS_TOKEN_QQ, listener, params).execute();
    }

    /**
     * Sends the same five OAuth fields as oauthQQ but in a HashMap, so iteration order need not
     * match insertion order; the action is ACTION_OAUTH_WEIBO, position 17.
     */
    public static void oauthWb(Context context, ApiAsyncTask.ApiRequestListener listener, String appId, String appSecret,
                               String grantType, String redirectUrl, String code) {
        HashMap<String, String> params = new HashMap<String, String>(5);
        params.put("client_id", appId);
        params.put("client_secret", appSecret);
        params.put("grant_type", grantType);
        params.put("redirect_uri", redirectUrl);
        params.put("code", code);
        new ApiAsyncTask(context, ACTION_OAUTH_WEIBO, listener, params).execute();
    }

    /**
     * 18zfwx
     *
     * @param context
     * @param listener
     * @param param
     */
    public static void quickpay18ZFWX(Context context, ApiAsyncTask.ApiRequestListener listener, String param) {
        // The caller's string becomes the "ac" value itself, so the caller chooses the server
        // operation. The other quickpay methods and checkOrder repeat this one-field pattern.
        HashMap<String, String> params = new HashMap<>(2);
        params.put("ac", param);
        new ApiAsyncTask(context, ACTION_QUICKPAY_18ZFWX, listener, params).execute();
    }

    /**
     * The order-check request is only "ac" set to the caller's string, sent under
     * ACTION_CHECK_ORDER in the GET group.
     */
    public static void checkOrder(Context context, ApiAsyncTask.ApiRequestListener listener, String param) {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("ac", param);
        new ApiAsyncTask(context, ACTION_CHECK_ORDER, listener, params).execute();
    }

    /**
     * Same one-field request as quickpay18ZFWX, told apart only by ACTION_QUICKPAY_ALIPAY.
     */
    public static void quickpayAlipay(Context context, ApiAsyncTask.ApiRequestListener listener, String param) {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("ac", param);
        new ApiAsyncTask(context, ACTION_QUICKPAY_ALIPAY, listener, params).execute();
    }

    /**
     * Uses a LinkedHashMap rather than the HashMap of its siblings; with a single key, the order
     * makes no difference.
     */
    public static void quickpayHeepaywx(Context context, ApiAsyncTask.ApiRequestListener listener, String param) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("ac", param);
        new ApiAsyncTask(context, ACTION_QUICKPAY_HEEPAYWX, listener, params).execute();
    }
    /**
     * Same one-field request, told apart only by ACTION_QUICKPAY_HEEPAYZFB.
     */
    public static void quickpayHeepayzfb(Context context, ApiAsyncTask.ApiRequestListener listener, String param) {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("ac", param);
        new ApiAsyncTask(context, ACTION_QUICKPAY_HEEPAYZFB, listener, params).execute();
    }

    /**
     * Same one-field request, told apart only by ACTION_QUICKPAY_SHENGPAY.
     */
    public static void quickpayShengpay(Context context, ApiAsyncTask.ApiRequestListener listener, String param) {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("ac", param);
        new ApiAsyncTask(context, ACTION_QUICKPAY_SHENGPAY, listener, params).execute();
    }

    /**
     * Keeps three fields in insertion order: the token, the app id under "oauth_consumer_key", and
     * the openid the caller already holds; none is checked for null.
     */
    public static void getQQLoginUserInfo(Context context, ApiAsyncTask.ApiRequestListener listener, String mToken, String appId, String openId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("access_token", mToken);
        params.put("oauth_consumer_key", appId);
        params.put("openid", openId);
        new ApiAsyncTask(context, ACTION_QQ_GET_USER_INFO, listener, params).execute();
    }

    /**
     * Sends the token and uid for the Weibo user lookup in insertion order; both are put even when
     * null.
     */
    public static void getSinaLoginUserInfo(Context context, ApiAsyncTask.ApiRequestListener listener, String mAccessToken,
                                            String uid) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("access_token", mAccessToken);
        params.put("uid", uid);
        new ApiAsyncTask(context, ACTION_SINA_GET_USER_INFO, listener, params).execute();
    }

    /**
     * Takes no caller data: the request is always "ac"="quickRegister", so repeated calls send
     * identical maps.
     */
    public static void oneKeyUserName(Context context, ApiAsyncTask.ApiRequestListener listener) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("ac", "quickRegister");
        new ApiAsyncTask(context, ACTION_ONEKEY_RANDOM_USERNAME, listener, params).execute();
    }

}
