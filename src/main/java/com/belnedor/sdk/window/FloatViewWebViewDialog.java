/*
 * Shows a full-screen WebView dialog that opens an SDK web page or a Weibo or QQ OAuth login page,
 * chosen by the act string passed to setParam. A WebViewClient checks every navigation URL. It
 * hands app-scheme links to other apps, opens the dialer for tel: links, downloads .apk links,
 * picks up payment result callbacks and takes the OAuth code out of login redirects. That code
 * starts a chain of MarketAPI requests whose results come back through onSuccess and onError, and
 * each step starts the next until the user info is known. The final login, logout and failure work
 * is posted to mHandler, which saves credentials through GMcenter and SpModel and closes the
 * dialog. setParam must run before the fragment is shown, because onActivityCreated reads act to
 * build the title and the start URL.
 */
package com.belnedor.sdk.window;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.DownloadFile;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ScreenInfo;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the ApiRequestListener for its own MarketAPI calls, so one instance carries the
 * OAuth state (the in-flight flags and access_token) from one request in the chain to the next.
 */
@SuppressLint("SetJavaScriptEnabled")
public class FloatViewWebViewDialog extends DialogFragment implements ApiAsyncTask.ApiRequestListener {

    /**
     * Set to the host activity in onCreateView. Every resource lookup and request uses it, so no
     * other method may run before the view is created.
     */
    private Context mContext;
    /**
     * Assigned only in onActivityCreated. The click listeners, the handler and createWebViewUrl
     * all read it, so they rely on that callback having run.
     */
    private GMcenter gMcenter;
    /**
     * Chooses the start URL, the title, and whether closing the dialog counts as leaving a login.
     * It must be non-null before onActivityCreated, because createWebViewUrl and the close button
     * call act.equals.
     */
    private String act;
    private int isuse;
    private float money;
    private String productname;
    private String serverId;
    private String charId;
    private String cporderid;
    private String callbackInfo;
    /**
     * Read from preferences in createWebViewUrl. Until then, or when nothing is stored, it is null
     * and maskSession returns URLs unchanged.
     */
    private String sessionid;
    private int designHeight;
    private int designWidth;
    private TextView tvTitle;
    private WebView webView;
    private ProgressBar progressBar;
    private float scale;
    private final String errorHtml = "Page not found !";
    private PopupWindow.OnDismissListener onDismissListener;
    /**
     * True while a Weibo token request is in flight. It is set when the request is sent and
     * cleared in onSuccess or onError for ACTION_OAUTH_WEIBO, so a repeated redirect does not send
     * a second request.
     */
    private boolean oauthWb;
    /**
     * Same guard for the QQ token request. Both shouldOverrideUrlLoading and onLoadResource can
     * see the same callback URL, and this flag makes sure only the first one sends the request.
     */
    private boolean oauthQQ;
    /**
     * Guards the QQ openid request in the same way; it is cleared when that request succeeds or
     * fails.
     */
    private boolean accessTokenQQ;//QQ拿accesstoken
    /**
     * Holds the token taken from the Weibo JSON reply or the QQ form reply. It is passed to the
     * user-info request and later becomes the token argument of the login handlers.
     */
    private String access_token;
    private boolean canShow = true;
    /**
     * One-shot flag: the first doUpdateVisitedHistory clears the WebView history, so the first
     * recorded page becomes the root and back from there closes the dialog.
     */
    private boolean needClearHistory = true;
    /**
     * URL of the page the last back step left. If a later navigation goes to exactly this URL,
     * shouldOverrideUrlLoading closes the dialog. It starts empty.
     */
    private String berforeUrl = "";
    /**
     * 第三方用户信息
     */
    private String unionid = "";
    /**
     * Handler消息码
     */
    final int heepayWx = 1001;//微信
    final int heepay = 1002;//易宝
    /*微博登录*/
    final int thirdAuthLogin = 2001;//微博登录
    final int qqAuthLogin = 2002;//QQ登录
    final int heepayZfbWap = 3001;//易宝支付宝WAP
    final int paySuccess = 4001;
    final int payFailure = 4002;
    final int alipayWap = 5001;// 支付宝WAP
    final int alipay = 5002;//支付宝
    final int zfwxWap18 = 5003;
    final int shengpPayWAp = 6001;//盛付通Wap
    final int shengPay = 6002;//盛付通
    final int dismiss = 7001;//退出界面
    final int paySusecced = 8001;//支付成功
    final int payFailed = 8002;//支付失败
    final int LogOut = 9001;//登出
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case thirdAuthLogin: {// 微博登录
                    @SuppressWarnings("unchecked")
                    ArrayList<String> loginInfo = (ArrayList<String>) msg.obj;
                    requestThirdAuthLogin(loginInfo.get(0), loginInfo.get(1));
                    break;
                }
                case qqAuthLogin: {// QQ联合登陆
                    @SuppressWarnings("unchecked")
                    ArrayList<String> loginInfo = (ArrayList<String>) msg.obj;
                    requestQQAuthLogin(loginInfo.get(0), loginInfo.get(1));
                    break;
                }
                case dismiss://退出界面
                    dismissDialog();
                    break;
                case LogOut://登出
                    // Logs out through GMcenter first, then closes the dialog.
                    gMcenter.logout();
                    dismissDialog();
                    break;
                // loginFailed is a final int with a constant value, so it can serve as a case
                // label even though it is declared after this handler.
                case loginFailed://登录失败
                    ToastUtil.showShortToast(mContext, MResource.getStringByString(mContext, "game_sdk_win_tool_loginerr"));
                    dismissDialog();
                    break;

            }
        }
    };
    private final int loginFailed = 2003;//登录失败

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Must be set before initView, because every view id there is resolved through MResource
        // with this context.
        mContext = getActivity();
        View view = inflater.inflate(MResource.getIdByLayout(mContext, "game_sdk_dialog_webview"), null);
        initView(view);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Obtained before setTitle and initWebView, because createWebViewUrl reads the app id,
        // coop id and OAuth settings from its config.
        gMcenter = GMcenter.getInstance(mContext);
        setTitle(act);
        initWebView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // On release of the back key inside a LoginActivity, the host activity is finished.
        // Returning false lets the dialog still handle the key itself.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (getActivity() instanceof LoginActivity) {
                        getActivity().finish();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume: a transparent background, and the window stretched to fill the
        // screen in both directions.
        getDialog().getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        Window win = this.getDialog().getWindow();
        // 一旦Widget可见，立即去掉Dialog默认的背景灰色效果
        WindowManager.LayoutParams params = win.getAttributes();
        // Keeping FLAG_DIM_BEHIND with a dim amount of zero leaves the content behind the dialog
        // undimmed.
        params.dimAmount = 0.0f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        win.setAttributes(params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.loadUrl("");
        // The WebView is released here, so nothing may touch webView after onDestroy.
        webView.destroy();
    }

    /**
     * Views are found by resource name through MResource, not by generated ids, so the layout must
     * define rl_top, fl_back, tv_title, iv_dismiss, web_view and progress_bar.
     */
    private void initView(View view) {
        RelativeLayout rlTop = (RelativeLayout) view.findViewById(MResource.getIdById(mContext, "rl_top"));
        FrameLayout flvBack = (FrameLayout) view.findViewById(MResource.getIdById(mContext, "fl_back"));
        tvTitle = (TextView) view.findViewById(MResource.getIdById(mContext, "tv_title"));
        ImageView ivDismiss = (ImageView) view.findViewById(MResource.getIdById(mContext, "iv_dismiss"));
        webView = (WebView) view.findViewById(MResource.getIdById(mContext, "web_view"));
        progressBar = (ProgressBar) view.findViewById(MResource.getIdById(mContext, "progress_bar"));
        // The top bar colour is set in code and replaces whatever the layout gives it.
        rlTop.setBackgroundColor(Color.parseColor("#0086ff"));
        flvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back area steps back through page history, or, for login pages, cancels the
                // login.
                goback();
            }
        });
        ivDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For the two login acts, closing finishes the host activity and calls
                // gMcenter.checkLogin before the dialog is dismissed.
                if (act.equals("qqlogin") || act.equals("sinalogin")) {
                    getActivity().finish();
                    gMcenter.checkLogin();
                }
                dismissDialog();
            }
        });
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        // JavaScript, DOM storage and script-opened windows are enabled because the SDK pages and
        // OAuth pages run as scripted web apps.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);//设置是否启用内置的缩放控件
        webSettings.setSupportZoom(true);//设置是否支持变焦

        // The start URL comes from act and the stored session, so gMcenter and act must already be
        // set at this point.
        webView.loadUrl(createWebViewUrl());
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        // 页面加载并链接重定向时，都会调用shouldOverrideUrlLoading()来进行拦截 它主要是用来拦截url做自定义处理的。
        webView.setWebViewClient(new WebViewClient() {
            // Returning true means the WebView does not load the URL itself; canStartActivity
            // holds that answer until the end.
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                boolean canStartActivity = false;
                Utils.E("FloatView WebView = " + maskSession(url));
                // Going to the page just left by goback closes the dialog. Processing of the URL
                // still continues below.
                if (berforeUrl.equals(url)) {
                    dismissDialog();
                }
                // Every marker is searched up front; -1 means the text is absent. The branches
                // below mix these results.
                int mApk = url.indexOf(".apk");
                int mCode = url.indexOf("code=");
                int mState = url.indexOf("state=");
                int paystatus1 = url.indexOf("zfb_callback-cporderid");
                int isalipaylink = url.indexOf("wapcashier_pure_login");
                int paystatus2 = url.indexOf("result=success");
                int loginstatus = url.indexOf("op=logout");
                // This prefix test matters only when its value is 0, which means the URL starts
                // with the API prefix.
                int payurlstatus = url.indexOf("http://api.gamesdk.example/sdkapi.php?sdkversion=6.0&");
                int quickpay_alipayurl = url.indexOf("quickpay_alipay");
                int quickpay_shengpayurl = url.indexOf("quickpay_shengpay");
                int quickpay_heepaywxurl = url.indexOf("quickpay_heepaywx");
                int quickpay_heepayzfburl = url.indexOf("quickpay_heepayzfb");
                int quickpay_18zfwx = url.indexOf("http://quickpay_18zfwx:");
                int joinQQGroup = url.indexOf("mqqopensdkapi");
                int customerService = url.indexOf("mqqwpa://im/chat?chat_type=wpa");
                // telIndex is 1 for a tel: URL and -1 otherwise, which is how the dial branch
                // below is chosen.
                boolean isPhone = url.startsWith("tel:");
                int telIndex = -1;
                if (isPhone){
                    telIndex = 1;
                }

                int wxH5StartPay = url.indexOf("weixin://wap/pay");
                int aliH5Status = url.indexOf("alipays://platformapi");
                int quickpayIndex = url.indexOf("quickpay_");

                // Each quickpay or logout marker posts its code to mHandler, and the method then
                // goes on to the checks below.
                if (quickpay_heepaywxurl != -1) {//易宝微信WAP
                    showToastTips(heepayWx, url, null);
                }
                if (quickpay_heepayzfburl != -1) {//易宝支付宝Wap
                    showToastTips(heepayZfbWap, url, null);
                }
                if (quickpay_shengpayurl != -1) {//盛付通WAP
                    showToastTips(shengpPayWAp, url, null);
                }
                if (quickpay_alipayurl != -1) {//支付宝WAP
                    showToastTips(alipayWap, url, null);
                }
                if (loginstatus != -1) {// 登出
                    showToastTips(LogOut, url, null);
                }
                if (quickpay_18zfwx != -1) {//18zfwx  微信H5  zfwxWap18
                    showToastTips(zfwxWap18, url, null);
                }
                // The intent carries only the URL as data. If no app accepts it, canStartActivity
                // stays false, so the WebView tries to load the URL itself.
                if (joinQQGroup != -1 || customerService != -1) {//QQ 客服  QQ群
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    try {
                        mContext.startActivity(intent);
                        canStartActivity = true;
                    } catch (Exception e) {
                        canStartActivity = false;
                    }
                } else if (aliH5Status != -1) {//alipays://platformapi   支付宝h5支付
                    // Set before the try, so the link is swallowed even when no app can open it.
                    canStartActivity = true;
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    try {
                        mContext.startActivity(intent);
                        canStartActivity = true;
                    } catch (Exception e) {
                        // 无法打开时仍拦截该链接
                    }
                } else if (wxH5StartPay != -1) {//走本地微信
                    canStartActivity = true;
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    try {
                        mContext.startActivity(intent);
                        // Hidden rather than dismissed, so the fragment and its WebView keep their
                        // state while the payment app is in front.
                        hideDialog();
                        canStartActivity = true;
                    } catch (Exception e) {
                        // 无法打开时仍拦截该链接
                    }
                }else {
                    // For the H5 order-check URL, ">0" ignores a match at index 0. A success
                    // reports the cporderid saved by setParam and closes the dialog; a failure
                    // only closes it; either way hideDialog runs afterwards.
                    if (url.indexOf("ac=chkwxh5order") > 0) {
                        if (url.indexOf("result=success") > 0) {
                            showToastTips(paySuccess, cporderid, null);
                            dismissDialog();
                        } else if (url.indexOf("result=fail") > 0) {
                            //回调支付失败？不弹框，关闭当前WebView
                            dismissDialog();
                        }
                        hideDialog();
                    }
                    // The dialer opens with the number already filled in. A failure to start it is
                    // only logged, and the URL is still intercepted.
                    if (telIndex != -1) {//拨号盘里填好号码，由用户拨出
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        canStartActivity = true;
                    } else {
                        //支付宝回调
                        if ((paystatus1 != -1) && (quickpay_alipayurl == -1) && (quickpay_shengpayurl == -1) && (isalipaylink == -1)) {
                            if (paystatus2 != -1) {
                                // The order id sits between the two markers; for example,
                                // "...zfb_callback-cporderid-A1&out_trade_no=B9" gives "A1".
                                String cporderid = url.split("zfb_callback-cporderid-")[1].split("&out_trade_no=")[0];
                                showToastTips(paySuccess, cporderid, null);
                            } else if (payurlstatus == 0) {
                                showToastTips(payFailure, null, null);
                            }
                        }

                        // Any URL containing .apk is downloaded through DownloadFile instead of
                        // being loaded, and the dialog closes when the download completes.
                        if (mApk != -1) {// 安装包更新
                            DownloadFile downloadFile = DownloadFile.getInstance(mContext);
                            downloadFile.setOnDownloadListener(new DownloadFile.OnDownloadListener() {
                                @Override
                                public void UpDatePorcess(int process) {
                                }

                                @Override
                                public void OnComplet() {
                                    dismissDialog();
                                }
                            });
                            // download returns -1 on failure. Any other value counts as started,
                            // and a toast names the file.
                            long length = downloadFile.download(mContext, url);
                            if (length == -1) {
                                ToastUtil.showShortToast(mContext, MResource.getStringByString(mContext, "game_sdk_win_tool_down_error"));
                            } else {
                                // The name runs from the last "/" before ".apk" up to ".apk"; for
                                // example, ".../dl/game.apk" gives "game".
                                String appname = url.substring(url.lastIndexOf("/", url.indexOf(".apk")) + 1, url.indexOf(".apk"));
                                ToastUtil.showShortToast(mContext, MResource.getStringByString(mContext, "game_sdk_win_tool_down_ing") + " " + appname + ".apk");
                            }
                            canStartActivity = true;
                        } else if (mCode == -1) {
                            if ((quickpay_alipayurl != -1) || (quickpay_shengpayurl != -1) ||
                                    (quickpay_heepaywxurl!=-1)||(quickpay_heepayzfburl!=-1)||
                                    (quickpay_18zfwx!=-1)) {//虚拟币支付接口
                                return true;
                            }
                            if (quickpayIndex != -1) {
                                return true;
                            }
                            return super.shouldOverrideUrlLoading(webView, url);
                        } else if (mState != -1) {//返回码 SID
                            // The QQ code is the text between "code=" and the start of "state=".
                            // It is sent once per in-flight request.
                            String code = url.substring(mCode + 5, mState);
                            if (!oauthQQ) {
                                try {
                                    MarketAPI.oauthQQ(mContext, FloatViewWebViewDialog.this, URLEncoder.encode(gMcenter.getConfigInfo().getQQ_APPID(), "UTF-8"),
                                            gMcenter.getConfigInfo().getQQ_APPSECRET(), "authorization_code",
                                            URLEncoder.encode("http://api.gamesdk.example/sdkapi.php", "UTF-8"), code);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                oauthQQ = true;
                            }
                            // QQ callback URLs are always intercepted, whether or not a request
                            // was sent.
                            return true;
                        } else if (!oauthWb) {
                            int keyStart = mCode + 5;
                            try {
                                String code = url.substring(keyStart);
                                MarketAPI.oauthWb(mContext, FloatViewWebViewDialog.this, URLEncoder.encode(gMcenter.getConfigInfo().getSINA_APPID(), "UTF-8"),
                                        URLEncoder.encode(gMcenter.getConfigInfo().getSINA_APPSECRET(), "UTF-8"),
                                        URLEncoder.encode("authorization_code", "UTF-8"), "http://api.gamesdk.example/sdkapi.php?sdkversion=6.0&", URLEncoder.encode(code, "UTF-8"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            oauthWb = true;
                        }
                        // Reached after the Weibo step, or when a Weibo request is already in
                        // flight; the default answer decides the return value.
                        canStartActivity = super.shouldOverrideUrlLoading(webView, url);
                    }
                }
                return canStartActivity;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error the user sees a network toast, and the page is replaced by the
                // plain errorHtml text.
                ToastUtil.showShortToast(mContext, MResource.getStringByString(mContext, "game_sdk_win_tool_networkerr"));
                view.loadData(errorHtml, "text/html", "UTF-8");
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Pages with certificate errors are never loaded.
                handler.cancel();// 证书校验失败时取消加载
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            // 资源加载时检查QQ授权回调中的code
            @Override
            public void onLoadResource(WebView view, String url) {
                // Repeats the QQ code detection for sub-resource loads. It shares the oauthQQ
                // flag, so only one token request goes out, whichever callback sees the code
                // first.
                int mCode = url.indexOf("code=");
                int mState = url.indexOf("state=");
                if (mCode != -1) {
                    if (mState != -1) {
                        String code = url.substring(mCode + 5, mState);
                        if (!oauthQQ) {
                            try {
                                MarketAPI.oauthQQ(mContext, FloatViewWebViewDialog.this, URLEncoder.encode(gMcenter.getConfigInfo().getQQ_APPID(), "UTF-8"),
                                        gMcenter.getConfigInfo().getQQ_APPSECRET(), URLEncoder.encode("authorization_code", "UTF-8"),
                                        URLEncoder.encode("http://api.gamesdk.example/sdkapi.php", "UTF-8"), code);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            oauthQQ = true;
                        }
                    } else {
                        super.onLoadResource(view, url);
                    }
                } else {
                    super.onLoadResource(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                // The progress bar is visible only between page start and page finish;
                // onProgressChanged does nothing.
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                Utils.E("onPageFinished:" + maskSession(url));
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(webView, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                Utils.E("doUpdateVisitedHistory:" + maskSession(url));
                super.doUpdateVisitedHistory(view, url, isReload);
                // Runs only once per dialog, which drops the redirects that led to the first page
                // from the back history.
                if (needClearHistory) {
                    needClearHistory = false;
                    webView.clearHistory();
                }
            }
        });
    }

    /**
     * Used for the pages that take no payment data; act is the only value the WebView flow needs.
     */
    public void setParam(String act, PopupWindow.OnDismissListener onDismissListener) {
        this.act = act;
        this.onDismissListener = onDismissListener;
    }

    /**
     * Stores the payment fields; of these, only cporderid is read later, as the order id reported
     * by the H5 order-check success path.
     */
    public void setParam(String act, int isuse, float money, String productname, String serverId, String charId, String cporderid, String callbackInfo) {
        this.act = act;
        this.isuse = isuse;
        this.money = money;
        this.productname = productname;
        this.serverId = serverId;
        this.charId = charId;
        this.cporderid = cporderid;
        this.callbackInfo = callbackInfo;
    }

    public void setParam(String act, int isuse, float money, String productname, String serverId, String charId, String cporderid, String callbackInfo, PopupWindow.OnDismissListener onDismissListener) {
        this.act = act;
        this.isuse = isuse;
        this.money = money;
        this.productname = productname;
        this.serverId = serverId;
        this.charId = charId;
        this.cporderid = cporderid;
        this.callbackInfo = callbackInfo;
        this.onDismissListener = onDismissListener;
    }


    /*发送Handler消息*/
    protected void showToastTips(int mWhat, String tips, String token) {
        Message msg = mHandler.obtainMessage();
        msg.what = mWhat;
        List<String> mStringList = new ArrayList<String>();
        mStringList.add(tips);
        mStringList.add(token);
        msg.obj = mStringList;
        mHandler.sendMessage(msg);
    }

    private void refreshView() {
        designHeight = ScreenInfo.getScreenHeight(mContext);
        designWidth = ScreenInfo.getScreenWidth(mContext);
        webView.setLayoutParams(new LinearLayout.LayoutParams(
                designWidth, (designHeight - (int) (80.0f * scale))));
    }

    /*日志中隐藏sessionid*/
    private String maskSession(String url) {
        // With sessionid "abc123", "...sessionid=abc123&x" is logged as "...sessionid=***&x". A
        // null or empty sessionid disables masking.
        if (url == null || sessionid == null || sessionid.length() == 0) {
            return url;
        }
        return url.replace(sessionid, "***");
    }

    private String createWebViewUrl() {
        // Also caches sessionid for maskSession, so URLs are logged masked only after this has
        // run.
        SharedPreferences preferences = mContext.getSharedPreferences("abc",
                Context.MODE_PRIVATE);
        sessionid = preferences.getString("sessionid", null);
        String result = "https://api.gamesdk.example/sdkapi.php?sdkversion=6.0&";
        // The site pages append ac, sessionid, appid and coopid to the API base. An act not
        // matched here leaves the bare base URL.
        if (act.equals("moreapp")) {
            result += "&ac=moreapp";
            result += "&sessionid=" + sessionid;
            result += "&appid=" + gMcenter.getConfigInfo().getAPPID();
            result += "&coopid=" + gMcenter.getConfigInfo().getCOOPID();
        } else if (act.equals("payorder")) {
            result += "&ac=paylog";
            result += "&sessionid=" + sessionid;
            result += "&appid=" + gMcenter.getConfigInfo().getAPPID();
            result += "&coopid=" + gMcenter.getConfigInfo().getCOOPID();
        } else if (act.equals("pack")) {
            result += "&ac=pack";
            result += "&sessionid=" + sessionid;
            result += "&appid=" + gMcenter.getConfigInfo().getAPPID();
            result += "&coopid=" + gMcenter.getConfigInfo().getCOOPID();
        } else if (act.equals("manage")) {
            result += "&ac=manage";
            result += "&sessionid=" + sessionid;
            result += "&appid=" + gMcenter.getConfigInfo().getAPPID();
            result += "&coopid=" + gMcenter.getConfigInfo().getCOOPID();
        } else if (act.equals("bbs")) {
            result += "&ac=bbs";
            result += "&sessionid=" + sessionid;
            result += "&appid=" + gMcenter.getConfigInfo().getAPPID();
            result += "&coopid=" + gMcenter.getConfigInfo().getCOOPID();
        } else if (act.equals("sinalogin")) {
            // Weibo authorize URL, redirecting back to the API with the code that
            // shouldOverrideUrlLoading then reads.
            result = "https://api.weibo.com/oauth2/authorize?client_id="
                    + gMcenter.getConfigInfo().getSINA_APPID()
                    + "&response_type=code&redirect_uri=http://api.gamesdk.example/sdkapi.php?sdkversion=6.0&";
        } else if (act.equals("qqlogin")) {
            // For QQ, the whole login URL comes from config.
            result = gMcenter.getConfigInfo().getQQ_LOGIN_URL();
        } else if (act.equals("customerService")) {
            result += "&ac=contact&source=sdk";
            result += "&sessionid=" + sessionid;
            result += "&appid=" + gMcenter.getConfigInfo().getAPPID();
            result += "&coopid=" + gMcenter.getConfigInfo().getCOOPID();
        }
        Utils.E(maskSession(result));
        return result;
    }

    private void setTitle(String act) {
        // equals is called on the literal, so a null act just leaves the title unchanged.
        if ("moreapp".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mContext, "game_sdk_win_tool_moreapp"));
        } else if ("payorder".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mContext, "game_sdk_win_tool_paylog"));
        } else if ("bbs".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mContext, "game_sdk_win_tool_shequ"));
        } else if ("pack".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mContext, "game_sdk_win_tool_pack"));
        } else if ("manage".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mContext, "game_sdk_win_tool_manage"));
        } else if ("sinalogin".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mContext, "game_sdk_win_tool_sinalogin"));
        } else if ("qqlogin".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mContext, "game_sdk_win_tool_qqlogin"));
        } else if ("customerService".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mContext, "game_sdk_win_tool_customer_service"));
        }
    }

    /**
     * Called from the handler with the Weibo uid and access token. The token is saved as both
     * password and session id, with login type "2".
     */
    private void requestThirdAuthLogin(String username, String token) {
        if (username != null) {
            gMcenter.setLoginType("2");
            // The name prefixes differ: GMcenter gets "s_" plus the uid, while SpModel stores
            // "sina_" plus the saved third-party id.
            gMcenter.setUsername("s_" + username);
            SpModel.setPassword(mContext, token);
            SpModel.setSessionId(mContext, token);
            SpModel.setUserName(mContext, "sina_"
                    + SpModel.getThirdPartId(mContext));
            SpModel.setLoginType(mContext, "2");
            gMcenter.setIsLogin(1);
            gMcenter.checkLogin();
            if (getActivity() instanceof LoginActivity) {
                getActivity().finish();
            }
        }
    }

    /**
     * Called from the handler with the QQ openid and access token. The token is saved as both
     * password and session id, with login type "3".
     */
    private void requestQQAuthLogin(String username, String token) {
        if (username != null) {
            gMcenter.setLoginType("3");
            SpModel.setPassword(mContext, token);
            SpModel.setSessionId(mContext, token);
            SpModel.setLoginType(mContext, "3");
            // When the unionid setting is "1", the unionid saved in the openid step replaces the
            // openid in the username.
            if (gMcenter.getConfigInfo().getISUSEUNIONID().equals("1")) {
                gMcenter.setUsername("qq_" + unionid);
                SpModel.setUserName(mContext, "qq_" + unionid);
            } else {
                gMcenter.setUsername("qq_" + username);
                SpModel.setUserName(mContext, "qq_" + username);
            }
            gMcenter.setIsLogin(1);
            gMcenter.checkLogin();
            if (getActivity() instanceof LoginActivity) {
                getActivity().finish();
            }
        }
    }

    private void goback() {
        // For login pages, back cancels the login: it closes the dialog, finishes the host
        // activity and reports "1" to the login listener.
        if ("qqlogin".equals(act) || "sinalogin".equals(act)) {
            dismissDialog();
            getActivity().finish();
            GMcenter.getInstance(mContext).getLoginListener().logcancelSuccessed("1");
        } else {
            if (webView.canGoBack()) {
                // Remembers the page being left, so a redirect back to it closes the dialog
                // instead of looping.
                berforeUrl = webView.getUrl();
                webView.goBack();
            } else {
                dismissDialog();
            }
        }
    }

    private void startActivity(Context mContext, final String url){
        Intent it = new Intent();
        it.setAction(Intent.ACTION_VIEW);
        it.setData(Uri.parse(url));
        mContext.startActivity(it);
    }

    @Override
    public void onSuccess(int requestCode, Object obj) {
        switch (requestCode) {
            case MarketAPI.ACTION_OAUTH_WEIBO: {// 微博授权
                // The in-flight flag is cleared first, whatever the outcome, so a later redirect
                // can start a new request.
                oauthWb = false;
                if (obj != null && obj.toString().length() > 0) {
                    String result = obj.toString();
                    if (result != null) {
                        if (result.indexOf("access_token") != -1) {
                            try {
                                // Weibo replies with JSON holding access_token and uid. The uid is
                                // saved as the third-party id before user info is requested.
                                access_token = new JSONObject(result)
                                        .getString("access_token");
                                new JSONObject(result).getString("expires_in");
                                String userid = new JSONObject(result)
                                        .getString("uid");
                                if (userid != null) {
                                    SpModel.setThirdPartId(mContext, userid);
                                    MarketAPI.getSinaLoginUserInfo(mContext, this,
                                            access_token, userid);
                                } else {
                                    mHandler.sendEmptyMessage(loginFailed);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(loginFailed);
                            }
                        } else {
                            mHandler.sendEmptyMessage(loginFailed);
                        }
                    } else {
                        mHandler.sendEmptyMessage(loginFailed);
                    }
                } else {
                    mHandler.sendEmptyMessage(loginFailed);
                }
                break;
            }
            case MarketAPI.ACTION_OAUTH_QQ: {// QQ授权
                oauthQQ = false;
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        String result = obj.toString();
                        if (result != null) {
                            // The QQ token reply is form-encoded, not JSON.
                            int mAt = result.indexOf("access_token");
                            int mExipre = result.indexOf("&expires_in=");
                            int mRefresh = result.indexOf("&refresh_token=");
                            if (mAt != -1) {
                                // 13 is the length of "access_token=" and 12 the length of
                                // "&expires_in="; for example,
                                // "access_token=T1&expires_in=90&refresh_token=R" gives "T1".
                                access_token = result.substring(mAt + 13, mExipre);
                                result.substring(mExipre + 12, mRefresh);

                                // Only one openid request is allowed at a time; the flag clears
                                // when it returns.
                                if (!accessTokenQQ) {
                                    MarketAPI.accessTokenQQ(mContext, this,
                                            access_token);
                                    accessTokenQQ = true;
                                }
                            } else {
                                mHandler.sendEmptyMessage(loginFailed);
                            }
                        } else {
                            mHandler.sendEmptyMessage(loginFailed);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(loginFailed);
                    }
                } else {
                    mHandler.sendEmptyMessage(loginFailed);
                }
                break;
            }
            case MarketAPI.ACTION_ACCESS_TOKEN_QQ: {// QQ openid
                accessTokenQQ = false;
                if (obj != null && obj.toString().length() > 0) {
                    String result = obj.toString();
                    if (result.indexOf("callback") != -1) {
                        // Strips the JSONP-style wrapper and all spaces; for example, callback(
                        // {"openid":"X"} ); becomes {"openid":"X"} before parsing.
                        result = result.replace("callback(", "");
                        result = result.replace(");", "");
                        result = result.replace(" ", "");
                        try {
                            if (gMcenter.getConfigInfo().getISUSEUNIONID().equals("1")) {
                                //判断QQ是否支持用户unionid
                                unionid = new JSONObject(result).getString("unionid");
                            }
                            String userid = new JSONObject(result).getString("openid");
                            // An empty openid counts as a failed login.
                            if (!userid.equals("")) {
                                SpModel.setThirdPartId(mContext, userid);
                                MarketAPI.getQQLoginUserInfo(mContext, this, access_token, gMcenter
                                        .getConfigInfo().getQQ_APPID(), userid);
                            } else {
                                mHandler.sendEmptyMessage(loginFailed);
                            }
                        } catch (JSONException e) {
                            mHandler.sendEmptyMessage(loginFailed);
                            e.printStackTrace();
                        }
                    } else {
                        mHandler.sendEmptyMessage(loginFailed);
                    }
                } else {
                    mHandler.sendEmptyMessage(loginFailed);
                }
                break;
            }
            case MarketAPI.ACTION_SINA_GET_USER_INFO: {// 微博用户信息
                if (obj != null && obj.toString().length() > 0) {
                    String result = obj.toString();
                    try {
                        String name = new JSONObject(result).getString("name");
                        SpModel.setThirdPartName(mContext, name);
                        // Hands the saved uid and the access token to mHandler, which completes
                        // the login on its thread.
                        showToastTips(thirdAuthLogin,
                                SpModel.getThirdPartId(mContext), access_token);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(loginFailed);
                    }
                } else {
                    mHandler.sendEmptyMessage(loginFailed);
                }
                break;
            }
            case MarketAPI.ACTION_QQ_GET_USER_INFO: {// QQ用户信息
                if (obj != null && obj.toString().length() > 0) {
                    String result = obj.toString();
                    try {
                        String nickname = new JSONObject(result)
                                .getString("nickname");
                        SpModel.setThirdPartName(mContext, nickname);
                        // Same hand-off for QQ: the saved openid and the access token.
                        showToastTips(qqAuthLogin,
                                SpModel.getThirdPartId(mContext), access_token);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(loginFailed);
                    }
                } else {
                    mHandler.sendEmptyMessage(loginFailed);
                }
                break;
            }
        }
    }

    @Override
    public void onError(int requestCode, int statusCode) {
        switch (requestCode) {
            case MarketAPI.ACTION_OAUTH_WEIBO:// 微博授权
                oauthWb = false;
                mHandler.sendEmptyMessage(loginFailed);
                break;
            case MarketAPI.ACTION_SINA_GET_USER_INFO:// 微博用户信息
            case MarketAPI.ACTION_QQ_GET_USER_INFO:// QQ用户信息
                mHandler.sendEmptyMessage(loginFailed);
                break;
            case MarketAPI.ACTION_OAUTH_QQ:// QQ授权
                oauthQQ = false;
                mHandler.sendEmptyMessage(loginFailed);
                break;
            case MarketAPI.ACTION_ACCESS_TOKEN_QQ:// QQ openid
                accessTokenQQ = false;
                mHandler.sendEmptyMessage(loginFailed);
                break;
            default:
                break;
        }
    }

    public void showDialog(FragmentManager fm){
        // Adds the fragment with its toString() as the tag. commitAllowingStateLoss avoids an
        // exception if the host has already saved its state.
        fm.beginTransaction().add(this, this.toString()).commitAllowingStateLoss();
    }

    public void dismissDialog(){
        // Null-checked so it can be called before the dialog exists or after it is gone.
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    public void hideDialog(){
        if (getDialog() != null) {
            // Hides the window but keeps the fragment and WebView alive; dismissDialog is the call
            // that closes it for good.
            getDialog().hide();
        }
    }
}
