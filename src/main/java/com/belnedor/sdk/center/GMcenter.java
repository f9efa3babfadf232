/*
 * Central singleton of the SDK: it reads app metadata and the channel, loads the server
 * configuration, runs login, payment, logout and exit, and drives the floating-button service and
 * the splash dialog. Network calls go out through MarketAPI with this object as listener, and
 * replies come back in onSuccess or onError by action code. Replies are parsed there, and outcomes
 * are posted as numbered messages to mHandle, which calls the game's listeners and shows toasts
 * and dialogs. State such as the shared ConfigInfo, the login flag, the session id in SpModel and
 * the bound service is kept between calls. The host must call getInstance with an Activity first,
 * then pass on onCreate, onActivityResult and onRequestPermissionsResult.
 */
package com.belnedor.sdk.center;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tencent.smtt.sdk.QbSdk;
import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.PayActivity;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.data.RoleInfo;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.ExitGameListener;
import com.belnedor.sdk.listener.InitListener;
import com.belnedor.sdk.listener.LoginListener;
import com.belnedor.sdk.listener.LogoutListener;
import com.belnedor.sdk.listener.PayListener;
import com.belnedor.sdk.ui.TipToast;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.FloatViewService;
import com.belnedor.sdk.util.MD5;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.TextUtil;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.UpdateManager;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.wallchannel.WalleChannelReader;
import com.belnedor.sdk.window.ExitDialog;
import com.belnedor.sdk.window.IdentityAuthDialog;
import com.belnedor.sdk.window.LoginTipDialog;
import com.belnedor.sdk.window.NoticeDialog;
import com.belnedor.sdk.window.PayWayDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ApiAsyncTask.ApiRequestListener, so every MarketAPI request started here reports back
 * through onSuccess or onError with the action constant that was requested.
 */
public final class GMcenter implements ApiAsyncTask.ApiRequestListener {

    /**
     * Context
     */
    private static Context mContext;
    /**
     * The one shared instance, created lazily by getInstance and returned by getCenter.
     */
    private static GMcenter mCenter;


    /**
     * Static, so every caller sees the same object: created in the constructor with only APPID and
     * COOPID, then filled from the server reply to the login-key request; the login, pay, float
     * and notice paths all read its switches.
     */
    private static ConfigInfo configInfo;

    /**
     * 1 once a login has succeeded (handler case 1 or a completed third-party login), 0 after
     * logout or an unavailable-account reply; pay, showFloatingView and the silent-login choice
     * all test it.
     */
    private int isLogin;
    /**
     * Flag that keeps the update check to one run per instance; onCreate and checkLogin share it,
     * and whichever runs first with a non-null Activity sets it to 1.
     */
    private   int ischeck=0;
    private String username=null;
    /**
     * Username loaded from SpModel before a login request, used when building the login
     * parameters; the username field is only set from a server reply or a third-party login.
     */
    private String savedUsername=null;
    private String password;
    private int uid;
    /**
     * Set while a silent-login request is in flight so checkLogin does not start a second one;
     * onSuccess and onError for the check-login action clear it.
     */
    private boolean isDoLogin;
    private LoginListener loginListener;
    private LogoutListener logoutListener;
    private InitListener initListener;
    private ExitGameListener exitGameListener;
    private PayListener payListener;
    private RoleInfo roleInfo;
    private FloatViewService mFloatViewService;

    private String moreappUrl;
    private String bbsUrl;
    private String paylogUrl;
    private String loginType;


    /**
     * The "no tips" setting read from SpModel each time login or checkLogin runs.
     */
    private String ISNOTIPS;
    private Dialog dialog = null;

    /**
     * 1 after bindService has been requested and 0 after exitGame unbinds; showFloatingView needs
     * it to be 1 as well as a connected service.
     */
    private  int isconnectionservice = 0;

    private LinearLayout linear;
    private ImageView splashView;

    /**
     * Time of the last accepted pay or checkLogin call in milliseconds; both methods ignore calls
     * that come less than 500 ms after it.
     */
    private long clickTime = 0;
    private boolean isAuthentication;

    private String birthday;

    /**
     * Static so that getPayListener can hand the current payment listener to code that has no
     * reference to this instance; each pay call overwrites it.
     */
    private static PayListener payListeners;

    private PayWayDialog payWayDialog;

    /**
     * Per-instance one-time flags for notice mode 3: once the identity dialog (or phone-binding
     * dialog) has been shown, it is not shown again until a new instance exists.
     */
    private boolean isShowIdentitiy = false;
    private boolean isShowBindingPhone = false;
    /**
     * 写入，读取请求配置权限
     */
    private static final int PERMISSION_CODE = 10002;

    /**
     * 1 after any getInstance call, reset to 0 by onDestroy, exitGame and SystemExit.
     */
    public static int isinit = 0;

    private GMcenter() {
    }

    /**
     * The context must be an Activity, or the cast below throws ClassCastException; only its
     * application context is kept in the static field, while the Activity itself is kept for
     * dialogs and permission requests.
     */
    private GMcenter(Context context) {
        // 上下文
        Utils.E("GMcenter");
        mContext = context.getApplicationContext();
        mActivity = (Activity) context;
        mCurrentContext = context;

        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            //读取框架meta数据 AndroidManifest.xml

            String coop = getChannel(mContext);
            // An empty channel falls back to coop id "1" before it is checked by
            // Utils.checkCoopId.
            if (coop=="") {
                coop = "1";
            }

            //保存配置数据
            int COOPID = Utils.checkCoopId(coop);
            // APPID comes from the manifest metadata key 05YOUXI_APPID; handler cases 4 and 5
            // treat an APPID of 0 as an initialization failure and name that key in the error
            // text.
            int APPID = Utils.checkInt(appInfo.metaData.get("05YOUXI_APPID"));
            int debug = Utils.checkInt(appInfo.metaData.get("debug_type"));

            // Debug logging is turned on only when the debug_type metadata value is exactly 1.
            Utils.sDebug = debug == 1;
            // sdk配置信息类
            configInfo = new ConfigInfo("", APPID, COOPID);

            // 请求权限
            requestBasePermission();

            // Below Android 6.0 there are no runtime permissions, so the server configuration is
            // requested at once; on 6.0 and above requestBasePermission above either requests it
            // directly or waits for onRequestPermissionsResult.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                Utils.E("version codes less than 23");
                requestLoginKeyParam();

            }
            try {
                // The X5 callbacks do nothing, and any exception from its setup is swallowed so a
                // failure there cannot stop the SDK from finishing construction.
                QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

                    @Override
                    public void onViewInitFinished(boolean isX5Core) {
                        //x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                    }

                    @Override
                    public void onCoreInitFinished() {
                    }
                };
                //x5内核初始化接口
                QbSdk.initX5Environment(mContext, cb);
            } catch (Exception e) {
            }

        } catch (PackageManager.NameNotFoundException e) {
            // A missing package only prints the trace, so configInfo stays null and later calls
            // that read it would fail.
            e.printStackTrace();
        }

    }

    /**
     * Keeps the bound FloatViewService: on connect it stores the service and hands it the current
     * Activity; on disconnect it clears the reference so show and hide calls become no-ops.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mFloatViewService = ((FloatViewService.FloatViewServiceBinder) iBinder).getService();
            Utils.E("onServiceConnected");
            mFloatViewService.init(mActivity);
        }

        public void onServiceDisconnected(ComponentName componentName) {
            Utils.E("onServiceDisconnected");
            mFloatViewService = null;
        }
    };

    /**
     * Binds to the floating-button service only when no service is connected yet, so repeated
     * onCreate calls do not bind again; BIND_AUTO_CREATE starts the service if it is not running.
     */
    private void startService() {
        Utils.E("startService");
        if (mFloatViewService == null) {
            try {
                Intent intent = new Intent(mContext, FloatViewService.class);
                mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
                isconnectionservice = 1;
            } catch (Exception e) {
                Utils.E("startService " + e.toString());
            }
        }
    }

    /**
     * Activity used for dialogs, toasts, SpModel access and permission requests; set by the
     * constructor and replaced by each onCreate with a non-null argument.
     */
    private Activity mActivity;
    private Context mCurrentContext;

    public Activity getActivity() {
        Utils.E("getActivity");
        return mActivity;
    }

    public Context getContext() {
        Utils.E("getContext");
        return mCurrentContext;
    }

    /**
     * Returns the existing instance only and never creates one, so it gives null before the first
     * getInstance call; the context argument is not used.
     */
    public static GMcenter getCenter(Context context) {
        Utils.E("getCenter");
        if (mCenter == null) {
            synchronized (GMcenter.class) {
                if (mCenter == null) {

                }
            }
        }
        return mCenter;
    }

    /**
     * Double-checked locking so that only the first call builds the instance; later calls ignore
     * their context, so the Activity passed first stays until onCreate replaces it.
     */
    public static GMcenter getInstance(Context context) {
        Utils.E("getInstance");
        if (mCenter == null) {
            synchronized (GMcenter.class) {
                if (mCenter == null) {
                    mCenter = new GMcenter(context);
                }
            }
        }
        // Marks the SDK as initialized on every call, including calls that reuse the existing
        // instance.
        isinit=1;
        return mCenter;
    }

    /**
     * 把Activity传进来保存
     *
     */
    public void onCreate(Activity activity) {
        // Must be called after getInstance, since it reads configInfo; it also starts the service
        // binding and, once per instance, the update check.
        Utils.E("onCreate");
        if (activity != null) {

            mActivity = activity;
        }

            // Runs even when the argument is null, using the Activity already held.
            startService();
            //sdk检查更新
            if (ischeck==0) {
                // The update check is skipped, and ischeck stays 0, when no Activity is held, so
                // checkLogin can still run it later.
                if (mActivity!=null) {
                UpdateManager mUpdateManager = new UpdateManager(mActivity);
                try {
                    mUpdateManager.checkUpdate(configInfo.getAPPID(), configInfo.getCOOPID());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ischeck=1;
                }
            }


    }

    public void onResume(Activity activity) {
    }


    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onStart(Activity activity) {

    }

    public void onRestart(Activity activity) {

    }

    public void onDestroy(Activity activity) {
        // onDestroy中销毁浮动按钮
        Utils.E("onDestroy");
        if (mFloatViewService != null) {
            mFloatViewService.destroyFloat(activity);
        }
        isinit=0;
    }

    /**
     * Only request code 1000, the third-party login result, is handled; the progress dialog is
     * closed before the result is processed.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Utils.E("onActivityResult");
        Utils.E("requestCode = " + requestCode + " ,resultCode = " + resultCode);
        switch (requestCode) {
            case 1000:
                ProgressDialogUtil.stopLoad();
                thirdPartyLogin(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * @Description // 是否存在权限
     */
    public int checkPermission(String permission, int pid, int uid) {
        return 0;
    }

    public boolean isCheckPermission(String permission, int pid, int uid) {
        return false;
    }


    /**
     * @Description 登录
     */
    public void login(Activity activity, LoginListener ls) {
        // Shows a toast and stops when the server config closes login; otherwise it refreshes the
        // saved credentials and opens LoginActivity, which carries on the login itself. The
        // listener argument is not stored here.
        Utils.E("login:" + configInfo.getCLOSELOGIN());
        // 账号关闭登录
        if (configInfo.getCLOSELOGIN() == 1) {
            //登录关闭
            Utils.E("login CLOSE");
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity,"game_sdk_win_account_closelogin"));

        } else {
            Utils.E("login OPEN");
            savedUsername = SpModel.getUserName(mActivity);
            password = SpModel.getPassword(mActivity);
            String notips =SpModel.getNotips(mActivity);
            setISNOTIPS(notips);
            // The current username is cleared so nothing reads an old account until the new login
            // reply sets it.
            setUsername(null);

            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
        }

    }

    /**
     * @return String
     * @Description 获取version字符串
     */
    public String getSdkVersion() {
        return "6.0";
    }

    /**
     * @Description 进入支付
     */
    public void pay(Context context) {
        // Opens PayActivity with a fixed amount of 0.01 and a fixed product name, together with
        // the configured app and coop ids.
        Intent intent = new Intent();
        intent.putExtra("rmb",0.01f);
        intent.putExtra("productname","TestProduct");
        intent.putExtra("appid", configInfo.getAPPID());
        intent.putExtra("coopid", configInfo.getCOOPID());
        intent.setClass(context, PayActivity.class);
        context.startActivity(intent);
    }

    /**
     * @Description 直接进入支付
     */
    public void pay(Context context, float rmb, String productname) {
        Intent intent = new Intent();
        intent.putExtra("rmb", rmb);
        intent.putExtra("productname", productname);
        intent.putExtra("appid", configInfo.getAPPID());
        intent.putExtra("coopid", configInfo.getCOOPID());
        intent.setClass(context, PayActivity.class);
        context.startActivity(intent);
    }

    /**
     * @Description 充值
     */
    public void pay(Context context, float rmb, String productname, String serverId, String charId, String cporderid, String callbackInfo, PayListener payListener) {
        // Payment entry for the game: it requires a logged-in user, then gives identity and
        // phone-binding notices priority over payment, and only then opens the pay-way dialog
        // unless the server config closes payment.
        Utils.E("PAY: " + configInfo.getCLOSEPAY());
        Utils.E("configInfo: " + configInfo.toString());
        // 防止快速点击
        if (System.currentTimeMillis() - clickTime>= 500){
            // When not logged in, the login check runs instead of payment; clickTime is not
            // updated on this path, so checkLogin's own 500 ms check passes.
            if (getIsLogin() == 0) {
                checkLogin();
            } else if (getIsLogin() == 0) {
                checkLogin();
            } else {
                // Stamped only on the logged-in path, so a rejected payment still blocks repeat
                // taps for 500 ms.
                clickTime = System.currentTimeMillis();
                //是否显示实名制通知
                if (showShiMingNotice()) {
                } else if (showBingingPhoneNotice()) {
                } else {
                    // 支付关闭
                    if (configInfo.getCLOSEPAY() == 1) {
                        Utils.E("PAY CLOSE");
                        ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity,"game_sdk_win_account_closepay"));
                    } else {
                        //支付开放

                        Utils.E("PAY OPEN");
                        // The listener is kept in the static field so that the dismiss callback
                        // below and getPayListener reach the latest one.
                        payListeners = payListener;
                        // Closing the pay-way dialog always reports payGoBack to the listener
                        // given to this pay call.
                        final  PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                            payListeners.payGoBack();
                            }
                        };
                        Utils.E("PAY NEW");

                        // Any earlier pay-way dialog that is still showing is dismissed, and a
                        // fresh one is always created so no parameters from an older order remain.
                        if (payWayDialog!=null) {
                            if (payWayDialog.getDialog()!=null) {
                                payWayDialog.dismissDialog();
                                payWayDialog = new PayWayDialog();

                            }else
                            {
                                payWayDialog = new PayWayDialog();
                            }
                        }else
                        {
                            payWayDialog = new PayWayDialog();
                        }
                        // The literal "pay" and 1 are passed with the order data; the amount, ids
                        // and callback info go through unchanged.
                        payWayDialog.setParam("pay", 1, rmb, productname, serverId, charId, cporderid, callbackInfo,onDismissListener);

                        payWayDialog.showDialog(mActivity.getFragmentManager());
                    }
                }
            }
        }


    }

    /**
     * @Description 检查登录情况
     */
    public void checkLogin() {
        // Decides between a silent re-login with the stored session and showing the login screen;
        // the result of a silent login arrives asynchronously through onSuccess, getSessionId and
        // mHandle.
        Utils.E("checkLogin");
        // Shares the 500 ms window and the clickTime field with pay, so a call right after an
        // accepted pay is ignored.
        if (System.currentTimeMillis() - clickTime >= 500) {
            clickTime = System.currentTimeMillis();
            // 只初始化一次
            if (ischeck == 0) {

                // sdk检查更新
                if (mActivity != null) {
                    UpdateManager mUpdateManager = new UpdateManager(mActivity);
                    try {
                        mUpdateManager.checkUpdate(configInfo.getAPPID(), configInfo.getCOOPID());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ischeck = 1;
                }

            }


            // 登录是否关闭
            if (configInfo.getCLOSELOGIN() == 1) {
                // 登录关闭
                Utils.E("checkLogin CLOSE");
                ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity,"game_sdk_win_account_closelogin"));
            } else {
                // 登录打开
                Utils.E("checkLogin OPEN");

                // A stored session id together with the auto-login setting is what allows the
                // silent path further down.
                String sid = SpModel.getSessionId(mActivity);
                setLoginType(SpModel.getLoginType(mActivity));

                Utils.E("LoginType = " + SpModel.getLoginType(mActivity));

                savedUsername = SpModel.getUserName(mActivity);
                password = SpModel.getPassword(mActivity);

                // 是否关闭提示
                String notips =SpModel.getNotips(mActivity);
                setISNOTIPS(notips);

                //无需密码登录
                String params = null;
                // A missing login type defaults to "1", the account-and-password login, so the
                // equals calls below never see null.
                if (TextUtil.isEmpty(loginType)) {
                    setLoginType("1");
                }

                // Types 2, 3 and 4 select the sinalogin, qqlogin and wxlogin actions, and type 4
                // also sends the stored third-party id and name; every other value uses the plain
                // login action.
                if (loginType.equals("2")) {
                    //新浪免登陆
                    params = URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("sinalogin", mContext, savedUsername, password, configInfo)));
                } else if (loginType.equals("3")) {
                    //QQ免登陆
                    params = URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("qqlogin", mContext, savedUsername, password, configInfo)));
                } else if (loginType.equals("4")) {
                    //微信授权登录
                    params = URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("wxlogin", mContext, savedUsername, password, configInfo, SpModel.getThirdPartId(mContext), SpModel.getThirdPartName(mContext))));
                } else {
                    //账号登录
                    params = URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("login", mContext, savedUsername, password, configInfo)));
                }

                // Silent login needs both a stored session id and auto-login enabled; otherwise
                // the normal login screen is opened.
                if (!TextUtil.isEmpty(sid) && SpModel.isAutoLogin(mContext)) {
                    // 静默登录
                    if (!isDoLogin) {
                        // Third-party accounts that are not yet marked logged in are sent to
                        // LoginActivity, while accounts with a password, or with isLogin already
                        // 1, log in directly with the stored credentials.
                        if (("4".equals(SpModel.getLoginType(mContext)) || "3".equals(SpModel.getLoginType(mContext)) || "2".equals(SpModel.getLoginType(mContext))) && isLogin == 0) {
                            //第三方登录
                            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                        } else {
                            //直接登录
                            MarketAPI.checkLogin(mContext, this, params);
                            // Set after the request starts and cleared when onSuccess or onError
                            // reports the check-login action, so a second checkLogin in between
                            // does nothing.
                            isDoLogin = true;
                        }
                    }
                } else {
                    // Falls back to the context given at construction when no Activity is held;
                    // that context was already cast to Activity in the constructor.
                    if (mActivity != null) {
                        login(mActivity, loginListener);
                    } else {
                        login((Activity) mCurrentContext, loginListener);
                    }
                }
            }
        }
    }


    /**
     * @Description sessionid校验, 获取Sessionid
     */
    private void getSessionId(String result) {
        // 获取返回的json数据
        JSONObject object = null;
        // 状态码
        int status = 567;
        // The status starts at 567 so that a reply that cannot be parsed, or has no code, is
        // handled by the failure branch; uid stays 0 when that key is missing.
        int uid = 0;
        try {
            // org.json throws JSONException from get for a missing key, so a reply with a code but
            // no uid still keeps status 1 and uid 0.
            object = new JSONObject(result);
            status = Utils.checkInt(object.get("code"));
            uid = Utils.checkInt(object.get("uid"));
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.E("getSessionId object Error = " + e.getMessage());
        }
        /** 静默登录账号登录成功 */
        if (status == 1) {
            // json数据解析
            if (object == null) {
                try {
                    object = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.E("sessionId Error = " + e.getMessage());
                }
            }

            // 获取用户信息
            String sessionid = null;
            String replyUsername = null;
            if (object != null) {
                try {
                    // Keys are read in order, and a missing one throws and stops the reading
                    // there; the session is still saved below, but later values such as the
                    // authentication flag keep their earlier state.
                    sessionid = Utils.checkEmpty(object.get("sessionid"));
                    replyUsername = Utils.checkEmpty(object.get("username"));
                    // 实名制判断
                    int shiming = Utils.checkInt(object.get("isshiming"));
                    configInfo.setISCHECK(Utils.checkInt(object.get("ischeck")));
                    // 实名制开关
                    configInfo.setISSHIMING(Utils.checkInt(object.get("isshiming")));
                    // getInstance returns this same singleton, so these calls update this object's
                    // birthday and authentication fields.
                    birthday = object.getString("birthday");
                    GMcenter.getInstance(mActivity).setBirthday(birthday);
                    if (shiming == 1) {
                        GMcenter.getInstance(mActivity).setAuthentication(true);
                    } else {
                        GMcenter.getInstance(mActivity).setAuthentication(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.E("sessionId Error = " + e.getMessage());
                }
            }

            // 保存回掉等
            SpModel.setSessionId(mActivity, sessionid);
            // The current login type is also saved under the key username plus "_logintype", so it
            // can be looked up per account.
            SpModel.setLoginTypeByUser(mActivity, replyUsername + "_logintype", SpModel.getLoginType(mActivity));
            Utils.E(replyUsername + "_logintype");
            Utils.E("LoginType = " + SpModel.getLoginType(mActivity));
            setUsername(replyUsername);
            setUid(uid);
            // Status 1 goes to the handler with the saved SpModel username, which case 1 shows in
            // the welcome toast for non-third-party logins.
            Message message = new Message();
            message.what = status;
            message.obj = SpModel.getUserName(mActivity);
            mHandle.sendMessage(message);
        } else {
            // 错误提示
            if (object == null) {
                try {
                    object = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.E(" Error = " + e.getMessage());
                    mHandle.sendEmptyMessage(-1);
                    return;
                }
            }

            try {
                // The code is read again from the raw reply: -10 reports an unavailable account
                // and any other value a plain failure; a reply that cannot be parsed at all also
                // sends -1.
                int code = new JSONObject(result).getInt("code");
                Message message = new Message();
                if (code == -10) {
                    Utils.E("LOGIN_ERROR_UNAVAILABLE");
                    message.what = -10;
                    mHandle.sendMessage(message);
                    return;
                } else {
                    Utils.E("LOGIN_ERROR");
                    message.what = -1;
                    mHandle.sendMessage(message);
                    return;
                }
            } catch (JSONException ee) {
                ee.printStackTrace();
                Utils.E(" Error = " + ee.getMessage());
                mHandle.sendEmptyMessage(-1);
            }
        }
    }

    /**
     * 回调返回值
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandle = new Handler() {
        // Runs on the looper of the thread that created the instance (a Handler made with no
        // arguments binds to the current thread's looper), so the listener calls and toasts below
        // happen there.
        @Override
        public void handleMessage(Message msg) {
            Utils.E("mHandle " + msg.what);


            // Codes: -10 unavailable account, -4 success report only, -2 network error, -1 login
            // failed, 1 login success, 4 init failure and 5 init success.
            switch (msg.what) {
                // 账号不可用
                case -10:
                    //登录回调
                    if (loginListener != null) {
                        // An unavailable account is reported as "-10", logged out, and has its
                        // float hidden only when a login listener is set; the toast and session
                        // clearing always happen.
                        loginListener.loginSuccessed("-10");
                        setIsLogin(0);
                        // 登出
                        hideFloatingView(mActivity);
                    }
                    ToastUtil.showShortToast(mContext, MResource.getStringByString(mActivity,"game_sdk_win_login_unavailable"));
                    clearSessionId();
                    break;
                // Reports "1" to the login listener without changing isLogin, showing a toast or
                // opening the notice dialog.
                case -4:
                    if (loginListener != null) {
                        loginListener.loginSuccessed("1");
                    }
                    break;
                // 网络错误
                case -2:
                    // A network error only shows a toast; the login listener is not called and the
                    // stored session is kept.
                    ToastUtil.showShortToast(mContext, MResource.getStringByString(mActivity,"game_sdk_win_net_error"));
                    break;
                // 登录失败
                case -1:
                    //登录回调
                    if (loginListener != null) {
                        // A failed login reports "-1" and clears the stored session, so the next
                        // checkLogin shows the login screen instead of trying silently again.
                        loginListener.loginSuccessed("-1");
                    }
                    ToastUtil.showShortToast(mContext, MResource.getStringByString(mActivity,"game_sdk_win_login_fail"));
                    clearSessionId();
                    break;
                //登陆
                case 1:
                    //Cp在此回调
                    // 查询logintype用于回调, cp登录回调
                    if("4".equals(SpModel.getLoginType(mContext)) || "3".equals(SpModel.getLoginType(mContext)) || "2".equals(SpModel.getLoginType(mContext))) {
                        // Third-party logins (types 2, 3 and 4) greet with the stored third-party
                        // name; other logins greet with the username carried in the message.
                        TipToast.getToast(mContext).showAtTop(MResource.getStringByString(mActivity,"game_sdk_win_login_back") + SpModel.getThirdPartName(mContext));
                    } else {
                        TipToast.getToast(mContext).showAtTop(MResource.getStringByString(mActivity,"game_sdk_win_login_back") + msg.obj.toString());
                    }
                    // Marked logged in before the listener runs, so a game calling pay or
                    // showFloatingView from loginSuccessed already passes the login check.
                    setIsLogin(1);
                    if (loginListener != null) {
                        loginListener.loginSuccessed("1");
                    }

                    // 显示滚动通知
                    showNoticeDialog();
                    break;
                // Init failure: a zero APPID overrides the server error with code 1 and a message
                // naming the metadata key; otherwise arg1 (500 for bad data, 408 for a network
                // error) and the message text are passed on.
                case 4:
                    if(initListener!=null)
                    {
                        if (configInfo.getAPPID()==0)
                        {
                            initListener.onFailure(1, String.format(MResource.getStringByString(mContext,"game_sdk_get_appid_error"), "05YOUXI_APPID"));
                        }
                        else
                        {
                        initListener.onFailure(msg.arg1,(String)msg.obj);
                        }
                    }
                    break;
                // Init success still becomes a failure with code 1 when the APPID is 0, so a
                // missing APPID is always reported to the game.
                case 5:
                    if(initListener!=null)
                    {
                        if (configInfo.getAPPID()==0)
                        {
                            initListener.onFailure(1, String.format(MResource.getStringByString(mContext,"game_sdk_get_appid_error"), "05YOUXI_APPID"));
                        }
                        else
                        {
                           initListener.onSuccess(0);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Returns the stored session id URL-encoded as UTF-8, or an empty string if that encoding
     * throws.
     */
    public String getSid() {
        Utils.E("getSid");
        String sid = "";
        try {
            sid = URLEncoder.encode(SpModel.getSessionId(mActivity), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Utils.E("getSid Error =" + e.getMessage());
        }
        return sid;
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public LoginListener getLoginListener() {
        return this.loginListener;
    }


    /**
     * Clears the session and local login state, tells the server, and reports "1" to the login
     * listener; any exception along the way reports "-1" instead.
     */
    public void logout() {
        Utils.E("logout");

        try {
            SpModel.removeSessionId(mActivity);
            // The server is sent the username still stored in SpModel, because only the session id
            // is removed above.
            logoutServer(SpModel.getUserName(mActivity));
            setIsLogin(0);
            setUsername(null);
            // Both notice-closed flags are reset so the identity and safety reminders can appear
            // again for the next account.
            SpModel.setCloseIdentityAuthNotice(mContext,false);
            SpModel.setCloseSafeNotice(mContext,false);
            //登出回调

            if (loginListener != null) loginListener.logoutSuccessed("1");

            // 登出
            hideFloatingView(mActivity);

        }catch (Exception mEx)
        {
            if (loginListener != null) loginListener.logoutSuccessed("-1");
        }

    }


    private void clearSessionId() {
        SpModel.removeSessionId(mActivity);
    }

    public LogoutListener getLogoutListener() {
        return logoutListener;
    }

    public void setLogoutListener(LogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    public int getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(int isLogin) {
        this.isLogin = isLogin;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    /**
     * @Description 登出接口
     */
    public void logoutServer(String username) {
        MarketAPI.logoutServer(mContext, this, username);
    }

    /**
     * @Description 获得平台链接接口
     */
    public void getbarUrl() {
        // The reply is handled in onSuccess, which stores the forum, more-apps and pay-log URLs
        // only when the reply code is 1.
        MarketAPI.getBarUrl(mContext, this, configInfo.getAPPID() + "");
    }

    /**
     * @Description 传送角色信息到自家平台
     */
    public void submitRoleInfo(String serverId, String serverName, String roleId, String roleName, String roleLevel, String roleCTime, String power, String sign) {
        Utils.E("submitRoleInfo");
        // The role is kept in the roleInfo field and sent with the current encoded session id;
        // sign is passed through unchanged.
        roleInfo = new RoleInfo();
        roleInfo.setAppid(configInfo.getAPPID());
        roleInfo.setServerid(serverId);
        roleInfo.setServername(serverName);
        roleInfo.setRoleid(roleId);
        roleInfo.setRolelevel(roleLevel);
        roleInfo.setRolename(roleName);
        roleInfo.setRolectime(roleCTime);
        roleInfo.setPower(power);

        MarketAPI.submitRoleinfo(mContext, this, roleInfo, getSid(), sign);
    }

    public String getMoreappUrl() {
        return moreappUrl;
    }

    public void setMoreappUrl(String moreappUrl) {
        this.moreappUrl = moreappUrl;
    }

    public String getBbsUrl() {
        return bbsUrl;
    }

    public void setBbsUrl(String bbsUrl) {
        this.bbsUrl = bbsUrl;
    }


    public String getPaylogUrl() {
        return paylogUrl;
    }

    public void setPaylogUrl(String paylogUrl) {
        this.paylogUrl = paylogUrl;
    }

    public static ConfigInfo getConfigInfo() {
        return configInfo;
    }

    /**
     * Static access to the listener stored by the last pay or setPayListeners call; null before
     * either has run.
     */
    public static PayListener getPayListener() {
        return payListeners;
    }

    public void setPayListeners(PayListener payListener) {
        payListeners = payListener;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }


    /**
     * 读取渠号
     *
     * @param ctx 这里使用Context类型，在Android程序中Activity和Application都是Context类型的。
     * @return 返回当前APK文件的渠道名字
     */
    public static String getChannel(Context ctx) {
        // 获取渠道号
        String channel = WalleChannelReader.getChannel(ctx);
        // The channel from WalleChannelReader wins whenever it is non-empty; only then is the APK
        // itself scanned.
        if (channel != null && channel.length() > 0) {
            return channel;
        } else
        {
            // Fallback: scans the installed APK as a zip file for the first entry whose name
            // contains the yyjiachannel marker; the zip is closed in finally even when reading
            // fails.
            ApplicationInfo appinfo = ctx.getApplicationInfo();
            String sourceDir = appinfo.sourceDir;
            //从apk包中获取
            ZipFile zipfile = null;
            Enumeration<?> entries = null;
            String ret = "";
            try {
                zipfile = new ZipFile(sourceDir);
                entries = zipfile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = ((ZipEntry) entries.nextElement());
                    String entryName = entry.getName();
                    if (entryName.indexOf("yyjiachannel") != -1) {
                        ret = entryName;
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (zipfile != null) {
                    try {
                        zipfile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The channel is everything after the first underscore of the entry name: "abc_7_x"
            // gives "7_x", while a name with no underscore, or no matching entry, gives an empty
            // string.
            String[] split = ret.split("_");
            if (split != null && split.length >= 2) {
                return ret.substring(split[0].length() + 1);
            } else {
                return "";
            }
        }



    }

    public InitListener getInitListener() {
        return initListener;
    }

    public void setInitListener(InitListener initListener) {
        this.initListener = initListener;
    }

    public ExitGameListener getExitGameListener() {
        return exitGameListener;
    }

    public void setExitGameListener(ExitGameListener exitGameListener) {
        this.exitGameListener = exitGameListener;
    }


    public String getISNOTIPS() {
        return ISNOTIPS;
    }

    public void setISNOTIPS(String iSNOTIPS) {
        this.ISNOTIPS = iSNOTIPS;
    }

    /**
     * Handles the replies for silent login, platform URLs and configuration; the result of each is
     * posted to mHandle rather than handled inline.
     */
    @Override
    public void onSuccess(int method, Object obj) {
        switch (method) {
            // 登录
            case MarketAPI.ACTION_CHECK_LOGIN:
                // Cleared first so checkLogin may start a new silent login whatever the reply
                // contains.
                isDoLogin = false;
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        String result = obj.toString();
                        // The request layer can hand back the localized network-error text as the
                        // reply; it is recognized by comparing with that string and sent as code
                        // -2.
                        if (result.equals(MResource.getStringByString(mActivity,"game_sdk_win_net_error"))) {
                            Message message = new Message();
                            message.what = -2;
                            mHandle.sendMessage(message);

                            break;
                        }
                        // The reply is decoded by Utils.jsonDecoder before getSessionId parses it
                        // as JSON; an empty reply posts nothing to the handler.
                        result = Utils.jsonDecoder(result);

                        getSessionId(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.E("Login Result Failure = " + e.getMessage());
                    }

                }
                break;
            // 平台链接
            case MarketAPI.ACTION_GET_BAR_URL:
                // Parse errors and missing keys are only printed, so the URL fields keep their
                // earlier values.
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        JSONObject object = new JSONObject(obj.toString());
                        if (Utils.checkInt(object.get("code")) == 1) {
                            setBbsUrl(Utils.checkEmpty(object.get("bbsUrl")));
                            setMoreappUrl(Utils.checkEmpty(object.get("moreappUrl")));
                            setPaylogUrl(Utils.checkEmpty(object.get("paylogUrl")));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // 初始化配置
            case MarketAPI.ACTION_GET_LOGIN_KEY_PARAM:

                // Every key is required: get and getBoolean throw for a missing key, which sends
                // the whole reply to the fallback in the catch block, keeping any values already
                // set above it.
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        JSONObject object = new JSONObject(obj.toString());
                        configInfo.setBBS(Utils.checkInt(object.get("bbs")));
                        configInfo.setKEFU(Utils.checkEmpty(object.get("kefu")));
                        configInfo.setISUSEONEREGISTER(Utils.checkInt(object.get("oneregister")));
                        configInfo.setISUSEPHONEREGISTER(Utils.checkInt(object.get("phoneregister")));
                        configInfo.setMANAGE(Utils.checkInt(object.get("manage")));
                        configInfo.setMOREAPP(Utils.checkInt(object.get("moreapp")));
                        configInfo.setPACK(Utils.checkInt(object.get("pack")));
                        configInfo.setPLAYLOG(Utils.checkInt(object.get("paylog")));
                        configInfo.setQQ_APPID(Utils.checkEmpty(object.get("qq_appid")));
                        configInfo.setQQ_APPSECRET(Utils.checkEmpty(object.get("qq_appsecret")));
                        configInfo.setSINA_APPID(Utils.checkEmpty(object.get("sina_appid")));
                        configInfo.setSINA_APPSECRET(Utils.checkEmpty(object.get("sina_appsecret")));
                        configInfo.setTHIRDSTATUS(Utils.checkInt(object.get("thirdstatus")));
                        configInfo.setQQ_LOGIN_STATUS(Utils.checkInt(object.get("qqlogin")));
                        configInfo.setWEIBO_LOGIN_STATUS(Utils.checkInt(object.get("weibologin")));
                        configInfo.setWEIXIN_LOGIN_STATUS(Utils.checkInt(object.get("weixinlogin")));
                        configInfo.setCLOSELOGIN(Utils.checkInt(object.get("closelogin")));
                        configInfo.setCLOSEPAY(Utils.checkInt(object.get("closepay")));
                        configInfo.setCLOSEREG(Utils.checkInt(object.get("closereg")));
                        // 实名制和安全提醒
                        configInfo.setISSHIMING(Utils.checkInt(object.get("isshiming")));
                        configInfo.setISOPENSHIMING(Utils.checkInt(object.get("isopenshiming")));
                        configInfo.setGongGaoStatus(Utils.checkInt(object.get("gonggaostatus")));
                        configInfo.setGongGaoUrl(Utils.checkEmpty(object.get("gonggaourl")));
                        configInfo.setISBANDINGPHONE(Utils.checkInt(object.get("isbandingphone")));
                        // getBoolean also throws when the value is neither a boolean nor the text
                        // "true" or "false".
                        configInfo.setShowCustomerServiceCenter(object.getBoolean("isShowCustomerServiceCenter"));
                        configInfo.setGAME_VERSION(Utils.checkEmpty(object.get("gversion")));
                        configInfo.setGAME_SUSPENSIONBALL(Utils.checkEmpty(object.get("suspensionBall")));
                        configInfo.setISUSEUNIONID(Utils.checkEmpty(object.get("isUseUnionId")));
                        configInfo.setQQ_LOGIN_URL(Utils.checkEmpty(object.get("qqloginurl")));

                        // Code 5 tells the init listener about success, unless the APPID is 0.
                        Message message = new Message();
                        message.what = 5;
                        mHandle.sendMessage(message);

                    } catch (Exception e) {
                        Utils.E("  ACTION_GET_LOGIN_KEY_PARAM  " + e.toString());
                        e.printStackTrace();
                        // 默认此处配置都为开启状态，确保登录
                        configInfo.setISUSEONEREGISTER(1);
                        configInfo.setISUSEPHONEREGISTER(1);
                        configInfo.setMANAGE(1);
                        configInfo.setPLAYLOG(1);
                        Message message = mHandle.obtainMessage();
                        message.obj = MResource.getStringByString(mContext,"game_sdk_server_return_data_error");
                        message.arg1 = 500;
                        message.what = 4;
                        mHandle.sendMessage(message);
                    }
                }

                break;
        }
    }

    @Override
    public void onError(int method, int statusCode) {
        // Only check-login and the configuration request are handled; errors from every other
        // action are only logged.
        Utils.E("onError  " + method + "  " + statusCode);

        switch (method) {
            case MarketAPI.ACTION_CHECK_LOGIN:
                // Clearing the flag lets the next checkLogin try a silent login again.
                isDoLogin = false;
                break;
            case MarketAPI.ACTION_GET_LOGIN_KEY_PARAM:
                // 默认此处配置都为开启状态，确保登录
                configInfo.setISUSEONEREGISTER(1);
                configInfo.setISUSEPHONEREGISTER(1);
                configInfo.setMANAGE(1);
                configInfo.setPLAYLOG(1);
                Message message = mHandle.obtainMessage();
                message.what = 4;
                // The same fallback switches as in onSuccess, reported as failure 408 with the
                // timeout text.
                message.arg1=408;
                message.obj=MResource.getStringByString(mContext,"game_sdk_net_time_out");
                mHandle.sendMessage(message);
                break;
        }
    }

    /**
     * @Description 显示启动页
     */
    public void showSplash() {
        // 启动页
        splashView = new ImageView(mContext);
        // A full-screen splash image is built and shown in a dialog with the plugin splash style;
        // the dialog is created on the first call and shown again on later ones.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        splashView.setLayoutParams(imageParams);
        splashView.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "belnedor_splash"));
        splashView.setVisibility(View.VISIBLE);

        linear = new LinearLayout(mContext);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linear.setLayoutParams(lParams);
        linear.addView(splashView);

        // Before Android 8 the dialog uses the application context and a system window type, so it
        // does not need an Activity; from Android 8 it belongs to the held Activity.
        if (dialog == null) {
            // Android 8 起应用不能用 TYPE_TOAST 窗口：启动页放在游戏 Activity 的窗口里
            dialog = new Dialog(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? mActivity : mContext, MResource.getIdByName(mContext, "style", "game_sdk_plugin_splash"));
            dialog.setContentView(linear);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().setGravity(Gravity.TOP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Activity 窗口，不设类型
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
            } else {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
            }

        }

        // The dialog is shown only when it has a window.
        if (dialog.getWindow() != null) {
            dialog.show();
        }

    }

    /**
     * @Description 延时关闭启动页
     */
    public void closeSplash() {
        // Dismisses the splash 1000 ms later on a Timer thread; the timer is cancelled inside the
        // task so its thread ends after that single run.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.dismiss();
                }
                timer.cancel();
            }
        };
        timer.schedule(task, 1000L);
    }

    /***************************************************************************
     ************************************* 悬浮窗 ***********************************
     ****************************************************************************/
    /**
     * @Description call. 显示悬浮
     */
    public void showFloatingView(Activity activity) {
        Utils.E("showFloatingView");
        // The float appears only when a bind was requested, the service is connected, the user is
        // logged in and the server config sets the suspension ball to "1".
        if (isconnectionservice == 1 && mFloatViewService != null) {
            if (isLogin == 1) {
                if (configInfo.getGAME_SUSPENSIONBALL().equals("1")) {
                    mFloatViewService.showFloat(activity);
                }
            }
        }
    }

    /**
     * @Description call. 隐藏浮动, 登出去掉浮动
     */
    public void hideFloatingView(Activity activity) {
        // Does nothing until the service has connected.
        if (mFloatViewService != null) {
            mFloatViewService.hideFloat(activity);
        }
    }

    /***************************************************************************
     ************************************* 退出 ***********************************
     ****************************************************************************/
    public static void SystemExit() {
        // Resets the init flag, then ends the whole process with System.exit.
        Utils.E("SystemExit");

        try {
            isinit=0;
            System.exit(0);

        } catch (Exception e) {

        }
    }

    // 弹出退出对话框
    public void exitDialog(Activity activity) {

        // Only shows the exit dialog; what happens after the user answers is left to ExitDialog.
        new ExitDialog().show(activity);

    }

    /**
     * @Description 关闭悬浮, 关闭sdk
     */
    public void exitGame(Activity activity) {
        // Removes the float, stops and unbinds the service, and resets both the bind flag and the
        // init flag; any exception, such as unbinding a service that is no longer bound, is logged
        // and the flags after it stay as they were.
        Utils.E("exitGame");
        try {
            if (mFloatViewService != null) {
                Utils.E("exitGame222");
                mFloatViewService.destroyFloat(activity);
                mFloatViewService.stopSelf();
                mFloatViewService = null;
                // The reference is dropped before unbinding, so onServiceDisconnected is not
                // needed to clear it.
                mContext.unbindService(mServiceConnection);
                isconnectionservice = 0;

            } else {
                Utils.E("exitGame3333");
                // The unbind also runs when the service never connected, since the bind may still
                // be waiting.
                mFloatViewService = null;
                mContext.unbindService(mServiceConnection);
                isconnectionservice = 0;
            }
            isinit=0;

        } catch (Exception e) {
            Utils.E("exitGame:" + e.toString());
        }
    }

    /***************************************************************************
     ******************************** 第三方Login *********************************
     ****************************************************************************/
    /**
     * @Description 第三方Login
     */
    private void thirdPartyLogin(int requestCode, int resultCode, Intent data) {
        // Reached for request code 1000; only RESULT_OK with action "onComplete" and a non-empty
        // uid stores a login, and checkLogin runs afterwards in every case.
        if (resultCode == Activity.RESULT_OK) {
            String action = data.getStringExtra("action");
            String uid = data.getStringExtra("uid");
            // 登录成功获取uid
            if ("onComplete".equals(action)) {
                if (!TextUtil.isEmpty(uid) && action.equals("onComplete")) {
                    //登录回调
                    setLoginType("4");
                    setUsername("wx_" + uid);
                    // Password and session id are both taken from the MD5 of the uid: the session
                    // id is the whole digest and the password its first 12 characters.
                    SpModel.setPassword(mActivity, MD5.toMd5(uid.getBytes()).substring(0, 12));
                    SpModel.setSessionId(mActivity, MD5.toMd5(uid.getBytes()));

                    // The stored username uses only the first 12 characters of the uid, while the
                    // in-memory username uses the whole uid.
                    SpModel.setUserName(mActivity, "wx_" + uid.substring(0, 12));
                    SpModel.setLoginType(mActivity, "4");
                    //USERNAME
                    SpModel.setLoginTypeByUser(mActivity, "wx_" + uid.substring(0, 12) + "_logintype", "4");
                    // 保存用户id
                    SpModel.setThirdPartId(mActivity, uid);
                    // 同 LoginActivity: 置为已登录, checkLogin 才走静默登录而不是再开登录页
                    setIsLogin(1);
                    Utils.E("thirdPartyLogin onComplete");
                }
            }
        }

        // With the stored session, auto-login and isLogin 1, checkLogin now takes the silent path;
        // it does nothing if called within 500 ms of the last accepted pay or checkLogin.
        checkLogin();

        Utils.E("thirdPartyLogin End");
    }

    /**
     * 是否显示实名认证
     */
    private boolean showShiMingNotice() {
        // Returns true only when it opened the identity dialog, which makes pay stop. A non-zero
        // server ISSHIMING marks the saved user as verified, and a verified user never sees it.
        boolean isSHiMing = false;
        // 实名制认证
        if (getConfigInfo().getISSHIMING() !=0)
        {
            // The verified mark is stored per username, so it stays for later sessions of that
            // account.
            SpModel.setShiMingByUser(mActivity, SpModel.getUserName(mActivity), true);
        }
        if (!SpModel.getShiMingByUser(mContext, SpModel.getUserName(mContext))) {
            // 实名制开放
            if (getConfigInfo().getISOPENSHIMING() >1 && !SpModel.isCloseIdentityAuthNotice(mActivity)) {
                // Modes above 1 show the dialog unless the user closed the notice: with 2 it shows
                // on every pay, so pay never proceeds; with 3 only the first time, so the second
                // pay goes ahead.
                if (getConfigInfo().getISOPENSHIMING() != 3)
                {
                    new IdentityAuthDialog().show(getInstance(mActivity).getActivity());
                    isSHiMing = true;
                }else
                {
                    if (!isShowIdentitiy)
                    {
                        new IdentityAuthDialog().show(getInstance(mActivity).getActivity());
                        isShowIdentitiy = true;
                        isSHiMing = true;
                    }
                }

            }
        }
        return isSHiMing;
    }

    private boolean showBingingPhoneNotice()
    {
        // The phone-binding reminder follows the same rules as the identity notice, using ISCHECK
        // as the per-user done mark and ISBANDINGPHONE as the mode.
        boolean isBindingPhone = false;
        if (getConfigInfo().getISCHECK()!= 0)
        {
            SpModel.setBindingPhoneByUser(mActivity,SpModel.getUserName(mActivity),true);
        }

        if (!SpModel.getBindingPhoneByUser(mContext,SpModel.getUserName(mContext))) {
            // 安全提醒开放
            if (getConfigInfo().getISBANDINGPHONE() > 1 && !SpModel.isCloseSafeNotice(mActivity)) {
                if (getConfigInfo().getISBANDINGPHONE() != 3) {
                    new LoginTipDialog().show(GMcenter.getInstance(mActivity).getActivity());
                    isBindingPhone = true;
                }else
                {
                    // 已显示过实名制弹窗则不再显示安全提醒
                    if (isShowIdentitiy)
                    {
                        // In mode 3, once the identity dialog has been shown this session the
                        // phone reminder counts as shown, so the user sees at most one of the two
                        // per session.
                        isShowBindingPhone = true;
                    }

                    if (!isShowBindingPhone) {
                        new LoginTipDialog().show(GMcenter.getInstance(mActivity).getActivity());
                        isShowBindingPhone = true;
                        isBindingPhone = true;
                    }
                }

            }
        }
        return isBindingPhone;
    }
    /**
     *  显示通知弹窗
     */
    private boolean showNoticeDialog()
    {
        // Shows the notice dialog after each successful login when the server's notice status is 1
        // and a notice URL is set; the return value is not used by its caller.
        boolean isNotice = false;
        if(configInfo.getGuangGaoStatus() ==1 && !TextUtil.isEmpty(configInfo.getGongGaoUrl())){
            new NoticeDialog().show(mActivity, false);
            isNotice = true;
        }

        return isNotice;
    }

    /**
     * Shows at most one notice: the identity dialog when the server says the user is unverified
     * and the mode is above 1, otherwise the safety reminder when ISCHECK is 0 and its mode is
     * above 1; a user-closed notice is skipped.
     */
    public void showLoginNotice() {
        // 实名制认证
        if (getConfigInfo().getISSHIMING() == 0) {
            if (getConfigInfo().getISOPENSHIMING() > 1 && !SpModel.isCloseIdentityAuthNotice(mContext)) {
                new IdentityAuthDialog().show(mActivity);
                return;
            }
        }

        // 安全提醒
        if (getConfigInfo().getISCHECK() == 0) {
            if (getConfigInfo().getISBANDINGPHONE() > 1 && !SpModel.isCloseSafeNotice(mContext)) {
                new LoginTipDialog().show(mActivity);
            }
        }
    }


    /************************************* Android 6.0 Permission ***********************************/
    private void requestLoginKeyParam() {
        // Requests the server configuration with empty username and password; the reply fills
        // configInfo in onSuccess and reports init success or failure through mHandle.
        MarketAPI.getLoginKeyParams(mContext, this, "", URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("getloginkey", mContext, "", "", configInfo))));
    }

    /**
     * 申请结果
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The host Activity must pass its permission results here; only PERMISSION_CODE is
        // handled.
        List<String> permsGranted = new ArrayList<>();
        List<String> permsDenied = new ArrayList<>();
        switch (requestCode) {
            case PERMISSION_CODE:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        permsGranted.add(permissions[i]);
                    } else {
                        permsDenied.add(permissions[i]);
                    }
                }
                // Every requested permission must be granted: one denial, or an empty result from
                // a cancelled request, ends the process, and only full approval loads the
                // configuration.
                if (permsGranted.size() == 0 || permsDenied.size() != 0) {
                    //进入不了游戏就直接退出
                    System.exit(0);
                } else {
                    requestLoginKeyParam();
                }
                break;
        }
    }


    /**
     * Android6.0+ 申请存储写入和读取手机状态权限
     */
    private void requestBasePermission() {
        // Asks for storage write and phone-state access on Android 6.0 and above; if both are
        // already granted the configuration is requested at once, otherwise
        // onRequestPermissionsResult continues the flow.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            String[] perms = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
            };
            // Requested through the held Activity, so the host Activity receives the result and
            // has to pass it on.
            if (!checkPermission(perms)) {
                mActivity.requestPermissions(perms, PERMISSION_CODE);
            } else {
                Log.e("tag", "requestLoginKeyParam");
                requestLoginKeyParam();
            }
        }
    }

    //检测是否已获得全部权限
    public boolean checkPermission(String[] permission) {
        // Returns false at the first permission not granted to the held Activity and true only
        // when all are granted; an empty array gives true.
        boolean result = false;
        for (String perm : permission) {
            if (ActivityCompat.checkSelfPermission(mActivity, perm) != PackageManager.PERMISSION_GRANTED) {
                return result;
            }
        }
        return result = true;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public boolean isAuthentication() {
        return isAuthentication;
    }

    public void setAuthentication(boolean authentication) {
        isAuthentication = authentication;
    }
}
