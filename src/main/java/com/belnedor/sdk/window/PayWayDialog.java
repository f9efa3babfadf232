/*
 * Shows a full-screen web page inside a dialog fragment for SDK account pages, QQ and Weibo login,
 * and payment, and reacts to the addresses that page navigates to. The start URL comes from the
 * action set through setParam plus a session id kept in the "abc" preferences. The WebViewClient
 * turns matching addresses into messages on mHandler, which runs the follow-up step on the main
 * thread. Network steps go through MarketAPI and come back to onSuccess or onError, which post to
 * mHandler again. A setParam overload must run before the dialog is shown, because
 * onActivityCreated reads act to pick the title and URL. Boolean flags allow only one request of
 * each kind in flight.
 */
package com.belnedor.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.belnedor.sdk.HeePayActivity;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.sign.PayResult;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.DownloadFile;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ApiAsyncTask.ApiRequestListener so that every MarketAPI call made with this as
 * listener reports back to onSuccess or onError, keyed by the MarketAPI.ACTION_* id.
 */
public class PayWayDialog extends DialogFragment implements
		ApiAsyncTask.ApiRequestListener {
	private final String errorHtml = "Page not found !";
	/**
	 * Order fields copied by the payment setParam overloads. They are appended to the "pay" URL,
	 * and cporderid is also reported on Alipay success and used by check_order.
	 */
	private int isuse;
	private float money;
	private String productname;
	private String serverId;
	private String charId;
	private String cporderid;
	private String callbackInfo;
	/**
	 * Set only by the two-argument and nine-argument setParam overloads; goback and
	 * dodismiss("payback") call it when the page closes.
	 */
	private PopupWindow.OnDismissListener onDismissListener;

	private GMcenter gMcenter;
	/**
	 * Action key such as "pay", "qqlogin" or "bbs"; it selects the title, the start URL and how
	 * the close and back buttons behave.
	 */
	private String act;
	private String sessionid;

	private String payInfo = "";
	/**
	 * Message id for the Alipay SDK result, which is posted from the worker thread in
	 * quickpay_alipay. Its value 1 differs from all the other message ids below.
	 */
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * QQ token kept between the ACTION_OAUTH_QQ reply and the ACTION_ACCESS_TOKEN_QQ reply, so the
	 * second reply can pass it on together with the openid.
	 */
	private String access_token; 
	private boolean canShow = true;
	/**
	 * Starts true; doUpdateVisitedHistory clears the history once and then sets this false, so the
	 * first loaded page becomes the bottom of the back stack.
	 */
	private boolean needClearHistory = true;
	/**
	 * In-flight guards: each is set after its MarketAPI request is sent and reset in onSuccess or
	 * onError. WebView callbacks can fire repeatedly for one address, and without these the same
	 * request would go out several times.
	 */
	private boolean accessTokenQQ;
	private boolean oauthQQ;
	private boolean oauthWb;
	private boolean quickpayHeepaywx;
	private boolean quickpayHeepayzfb;
	private boolean quickpayShengpay;
	private boolean quickpayAlipay;
	private boolean quickpay18ZFWX;
	/**
	 * Set when the page leaves for an external payment app; onResume then asks the server about
	 * the order once and clears it.
	 */
	private boolean isCheckOrder = false;
	/**
	 * Message ids for mHandler. Only their distinctness matters, because handleMessage switches on
	 * them.
	 */
	final int heepayWx = 1001;
	final int heepay = 1002;
	final int thirdAuthLogin = 2001;
	final int qqAuthLogin = 2002;
	final int heepayZfbWap = 3001;
	final int paySuccess = 4001;
	final int payFailure = 4002;
	final int alipayWap = 5001;
	final int alipay = 5002;
	final int zfwxWap18 = 5003;
	final int shengpPayWAp = 6001;
	final int shengPay = 6002;
	final int dismiss = 7001;
	final int paySusecced = 8001;
	final int payFailed = 8002;
	final int LogOut = 9001;
	final int aibeipay = 10001;
	final int loginFailed = 2003;
	final int backgamecode = 11001;

	private TextView tvTitle;
	private WebView webView;
	private ProgressBar progressBar;
	private Activity mActivity;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, Bundle savedInstanceState) {
		// The host activity is captured first because initView, the WebView callbacks and every
		// later step use it as their Context.
		mActivity = getActivity();
		View view = inflater.inflate(MResource.getIdByLayout(mActivity,
				"game_sdk_dialog_webview"), null);
		initView(view);
		// The title bar must be removed before the view is returned and the dialog window is
		// shown.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so tvTitle and webView already exist; act must have been set by
		// setParam by now, because both the title and the URL depend on it.
		gMcenter = GMcenter.getInstance(mActivity);
		setTitle(act);
		initWebView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Makes the dialog window transparent and full screen, and sets its dim amount to zero, so
		// the host screen is not darkened behind it.
		getDialog().getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.dimAmount = 0f;// 背景不变暗
		lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(lp);
		
		// Returning from WeChat or another external payment app resumes this fragment; the flag
		// limits the order query to resumes that follow such a hand-off and is cleared so later
		// resumes skip it.
		if(isCheckOrder)
			check_order();
		isCheckOrder = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Loading an empty URL stops the current page before the WebView is destroyed.
		webView.loadUrl("");
		webView.destroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// On back key release the pay listener is told the user backed out; returning false keeps
		// the dialog's normal back handling.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					GMcenter.getPayListener().payGoBack();
				}
				return false;
			}
		});
	}

	private void initView(View view) {
		RelativeLayout rlTop = (RelativeLayout) view
				.findViewById(MResource.getIdById(mActivity, "rl_top"));
		FrameLayout flvBack = (FrameLayout) view
				.findViewById(MResource.getIdById(mActivity, "fl_back"));
		tvTitle = (TextView) view.findViewById(MResource.getIdById(mActivity,
				"tv_title"));
		ImageView ivDismiss = (ImageView) view.findViewById(MResource.getIdById(
				mActivity, "iv_dismiss"));
		webView = (WebView) view.findViewById(MResource.getIdById(mActivity,
				"web_view"));
		progressBar = (ProgressBar) view.findViewById(MResource.getIdById(
				mActivity, "progress_bar"));

		rlTop.setBackgroundColor(Color.parseColor("#0086ff"));
		flvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goback();
			}
		});

		ivDismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The close button on the login pages re-runs the SDK login check instead of
				// notifying the pay listener; in both cases the dialog is then dismissed.
				if (act.equals("qqlogin") || act.equals("sinalogin")) {
					gMcenter.checkLogin();
				} else {
					if (GMcenter.getPayListener() != null) {
						GMcenter.getPayListener().payGoBack();
					}
				}
				dismissDialog();
			}
		});

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		WebSettings webSettings = webView.getSettings();
		// JavaScript, pop-up windows and DOM storage are enabled because the SDK and payment pages
		// are script driven; the wide viewport with overview mode fits them to the screen width.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(true);
		webView.loadUrl(createWebViewUrl());
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String str;
				Utils.E("WebView: " + url);

				// A payment callback page that asks to close ends the flow as if the user had gone
				// back.
				if (url.contains("ac=zfb_callback") && url.contains("op-close")) {
					GMcenter.getPayListener().payGoBack();
					dismissDialog();
				}

				// Each index is -1 when its marker is absent; the branches below test these values
				// rather than searching the URL again.
				int mApk = url.indexOf(".apk");
				int mCode = url.indexOf("code=");
				int mState = url.indexOf("state=");
				int paystatus1 = url.indexOf("zfb_callback-cporderid");
				int isalipaylink = url.indexOf("wapcashier_pure_login");
				int paystatus2 = url.indexOf("result=success");

				int loginstatus = url.indexOf("op=logout");

				// payurlstatus is 0 only when the URL begins with the SDK API base address, which
				// is the one case where the payFailure branch below reports failure.
				int payurlstatus = url
						.indexOf("http://api.gamesdk.example/sdkapi.php?sdkversion=6.0&");

				int quickpay_alipayurl = url.indexOf("quickpay_alipay");
				int quickpay_shengpayurl = url.indexOf("quickpay_shengpay");
				int quickpay_heepaywxurl = url.indexOf("quickpay_heepaywx");
				int quickpay_heepayzfburl = url.indexOf("quickpay_heepayzfb");
				int quickpay_18zfwx = url.indexOf("http://quickpay_18zfwx:");
				int aibeiWx_status = url.indexOf("weixin://wap/pay");
				int aibeiAlipay_status = url.indexOf("alipays://platformapi/");
				int aibeiQq_status = url.indexOf("mqqapi://forward");
				int quickpayIndex = url.indexOf("quickpay_");

				// Leaving for the iapppay cashier marks the order for a status check when the
				// fragment resumes.
				if(url.contains("https://web.iapppay.com"))//爱贝支付
				{
					isCheckOrder = true;
				}

				// Each quickpay_ marker posts its own message; the handler strips the marker
				// prefix and requests order data from MarketAPI.
				if (quickpay_heepaywxurl != -1) {
					showToastTips(heepayWx, url, null);
				}
				if (quickpay_heepayzfburl != -1) {
					showToastTips(heepayZfbWap, url, null);
				}
				if (quickpay_shengpayurl != -1) {
					showToastTips(shengpPayWAp, url, null);
				}
				if (quickpay_alipayurl != -1) {
					showToastTips(alipayWap, url, null);
				}
				if (loginstatus != -1) {
					showToastTips(LogOut, url, null);
				}
				if (quickpay_18zfwx != -1) {
					showToastTips(zfwxWap18, url, null);
				}
				
				// WeChat, Alipay and QQ app schemes all go to aibwei_pay, which starts them with
				// an ACTION_VIEW intent.
				if (aibeiWx_status != -1) {
					showToastTips(aibeipay, url, null);
				}
				if (aibeiAlipay_status != -1) {
					showToastTips(aibeipay, url, null);
				}
				if (aibeiQq_status != -1) {
					showToastTips(aibeipay, url, null);
				}

				// Only the WeChat scheme also arms the resume-time order check.
				if(aibeiWx_status != -1)
					isCheckOrder = true;
				
				// A payment callback counts only if the URL is not itself a quickpay link or the
				// Alipay login cashier. For
				// "...zfb_callback-cporderid-ABC&out_trade_no=9&result=success" the two splits
				// leave "ABC", which is reported as the paid order.
				if (paystatus1 != -1 && quickpay_alipayurl == -1
						&& quickpay_shengpayurl == -1 && isalipaylink == -1) {
					if (paystatus2 != -1) {
						str = url.split("zfb_callback-cporderid-")[1]
								.split("&out_trade_no=")[0];
						showToastTips(paySuccess, str, null);
					} else if (payurlstatus == 0) {
						showToastTips(payFailure, null, null);
					}
				}

				// A link to an APK is downloaded through DownloadFile instead of being opened. An
				// id of -1 means the download could not start, and returning true keeps the
				// WebView on the current page.
				if (mApk != -1) {
					DownloadFile downloadFile = DownloadFile
							.getInstance(mActivity);
					downloadFile
							.setOnDownloadListener(new DownloadFile.OnDownloadListener() {

								@Override
								public void UpDatePorcess(int progress) {

								}

								@Override
								public void OnComplet() {

								}
							});
					long id = downloadFile.download(mActivity, url);
					if (id == -1) {
						ToastUtil
								.showShortToast(
										mActivity,
										MResource
												.getStringByString(
														mActivity,
														"game_sdk_win_tool_down_error"));
					} else {
						// The file name is taken from the text between the last slash before
						// ".apk" and ".apk". For example, ".../files/game.apk?v=2" gives start at
						// the slash before "game", so filename is "game.apk".
						int start = url.lastIndexOf("/", url.indexOf(".apk"));
						int end = url.indexOf(".apk");
						String filename = url.substring((start + 1), end)
								+ ".apk";
						ToastUtil
								.showShortToast(
										mActivity,
										MResource
												.getStringByString(
														mActivity,
														"game_sdk_win_tool_down_ing")
												+ " " + filename);
					}
					return true;
				} else {
					if (mCode != -1) {
						if (mState != -1) {
							// A QQ redirect carries both code and state. The code runs from 5
							// characters past "code=" up to one character before "state=", which
							// drops the separating "&". For example, "?code=AB12&state=1" yields
							// "AB12", which is exchanged for a token.
							str = url.substring(mCode + 5, mState - 1);
							if (!oauthQQ) {
								try {
									MarketAPI
											.oauthQQ(
													mActivity,
													PayWayDialog.this,
													URLEncoder.encode(
															GMcenter.getConfigInfo().getQQ_APPID(),
															"UTF-8"),
															GMcenter.getConfigInfo().getQQ_APPSECRET(),
													"authorization_code",
													URLEncoder
													.encode("http://api.gamesdk.example/sdkapi.php", "UTF-8"),
													str);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								oauthQQ = true;
							}
						} else {
							if (!oauthWb) {
								// A Weibo redirect has no state parameter, so the code is
								// everything after "code=" to the end of the URL.
								mCode += 5;
								try {
									str = url.substring(mCode);
									MarketAPI
											.oauthWb(
													mActivity,
													PayWayDialog.this,
													URLEncoder.encode(
															GMcenter.getConfigInfo().getSINA_APPID(), "UTF-8"),
													URLEncoder.encode(
															GMcenter.getConfigInfo().getSINA_APPSECRET(), "UTF-8"),
													URLEncoder.encode(
															"authorization_code",
															"UTF-8"),
													"http://api.gamesdk.example/sdkapi.php?sdkversion=6.0&",
													URLEncoder.encode(str,"UTF-8"));
								} catch (Exception e) {
									e.printStackTrace();
								}
								oauthWb = true;
							}
						}
					} else {
						// payment app links are handled by the dialog itself
						if(quickpay_alipayurl != -1 || quickpay_shengpayurl != -1 || quickpay_heepaywxurl != -1
								|| quickpay_heepayzfburl != -1 || quickpay_18zfwx != -1 || aibeiWx_status != -1|| aibeiAlipay_status != -1|| aibeiQq_status != -1)
							return true;
						// Any other quickpay_ address is also kept out of the WebView, because the
						// messages posted above take care of it.
						if(quickpayIndex != -1)
							return true;
					}
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				// A failed load is replaced by an empty page, so the WebView does not show its own
				// error page.
				view.loadData("", "text/html", "UTF-8");
			}

			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Reject pages with invalid SSL certificates
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				return super.shouldOverrideKeyEvent(view, event);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				// Catches the QQ code in sub-resource requests as well. Here the end index is
				// mState itself, so "code=AB12&state=1" gives "AB12&". The shared oauthQQ flag
				// means only the first of this path and shouldOverrideUrlLoading sends a request.
				int mCode = url.indexOf("code=");
				int mState = url.indexOf("state=");
				if (mCode != -1) {
					if (mState != -1) {
						String str = url.substring(mCode + 5, mState);
						if (!oauthQQ) {
							try {
								MarketAPI
										.oauthQQ(
												mActivity,
												PayWayDialog.this,
												URLEncoder.encode(
														GMcenter.getConfigInfo().getQQ_APPID(), "UTF-8"),
														GMcenter.getConfigInfo().getQQ_APPSECRET(),
												URLEncoder
														.encode("authorization_code", "UTF-8"),
												URLEncoder
														.encode("http://api.gamesdk.example/sdkapi.php", "UTF-8"),
												str);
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
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Utils.E("WebView onPageStarted: " + url);
				progressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
				// The history is cleared only once, after the first visit is recorded, so
				// webView.canGoBack in goback becomes false at the first loaded page and pressing
				// back there closes the dialog.
				if (needClearHistory) {
					needClearHistory = false;
					webView.clearHistory();
				}
			}
		});
	}

	/**
	 * Entry point for the non-payment pages. hideDialog does nothing until the dialog exists;
	 * onActivityCreated sets the title again from act in any case.
	 */
	public void setParam(String action,
			PopupWindow.OnDismissListener onDismissListener) {
		act = action;
		hideDialog();

		this.onDismissListener = onDismissListener;
		setTitle(act);
	}

	/**
	 * Payment entry point that leaves onDismissListener as it was; the listener is only needed
	 * when the user backs out of the first page or a "payback" dismissal runs.
	 */
	public void setParam(String action, int isuse, float money,
			String productname, String serverId, String charId,
			String cporderid, String callbackInfo) {
		act = action;

		this.isuse = isuse;
		this.money = money;
		this.productname = productname;
		this.serverId = serverId;
		this.charId = charId;
		this.cporderid = cporderid;
		this.callbackInfo = callbackInfo;
		setTitle(act);
	}

	/**
	 * Same as the previous overload but also stores the dismiss listener; the title is applied
	 * later, in onActivityCreated.
	 */
	public void setParam(String action, int isuse, float money,
			String productname, String serverId, String charId,
			String cporderid, String callbackInfo,
			PopupWindow.OnDismissListener onDismissListener) {
		act = action;

		this.isuse = isuse;
		this.money = money;
		this.productname = productname;
		this.serverId = serverId;
		this.charId = charId;
		this.cporderid = cporderid;
		this.callbackInfo = callbackInfo;
		this.onDismissListener = onDismissListener;
	}

	/**
	 * Posts a message with the given id. Its obj is a two-item list [tips, token], and
	 * handleMessage reads items 0 and 1 back from it; either item may be null.
	 */
	protected void showToastTips(int mWhat, String tips, String token) {
		Message msg = mHandler.obtainMessage();
		msg.what = mWhat;
		List<String> list = new ArrayList<String>();
		list.add(tips);
		list.add(token);
		msg.obj = list;

		mHandler.sendMessage(msg);
	}

	/**
	 * Site actions share the base API URL with an &ac= value, the session id, appid and coopid.
	 * The login actions replace the whole URL with the provider's authorize page, whose redirect
	 * points at the SDK API so that shouldOverrideUrlLoading can catch the code. An unknown action
	 * leaves just the base URL, and a missing session id is appended as the text "null".
	 */
	private String createWebViewUrl() {
		sessionid = mActivity.getSharedPreferences("abc", Context.MODE_PRIVATE)
				.getString("sessionid", null);
		String url = "https://api.gamesdk.example/sdkapi.php?sdkversion=6.0&";
		if ("moreapp".equals(act)) {
			url += "&ac=moreapp";

			url += "&sessionid=" + sessionid;
			url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
			url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
			url += "&sdkversion=6.0";

		} else if ("payorder".equals(act)) {
			url += "&ac=paylog";

			url += "&sessionid=" + sessionid;
			url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
			url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
			url += "&sdkversion=6.0";

		} else if ("pack".equals(act)) {
			url += "&ac=pack";

			url += "&sessionid=" + sessionid;
			url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
			url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
			url += "&sdkversion=6.0";

		} else if ("manage".equals(act)) {
			url += "&ac=manage";

			url += "&sessionid=" + sessionid;
			url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
			url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
			url += "&sdkversion=6.0";
		} else if ("bbs".equals(act)) {
			url += "&ac=bbs";

			url += "&sessionid=" + sessionid;
			url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
			url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
			url += "&sdkversion=6.0";
		} else if ("sinalogin".equals(act)) {

			url = "https://api.weibo.com/oauth2/authorize?client_id="
					+ GMcenter.getConfigInfo().getSINA_APPID()
					+ "&response_type=code&redirect_uri=http://api.gamesdk.example/sdkapi.php?sdkversion=6.0&";
		} else if ("qqlogin".equals(act)) {

			// state=1 is sent so that the QQ redirect contains "state=", which
			// shouldOverrideUrlLoading uses to find where the code ends; the Weibo URL has none,
			// which selects the other branch there.
			url = "https://graph.qq.com/oauth2.0/authorize?client_id="
					+ GMcenter.getConfigInfo().getQQ_APPID()
					+ "&response_type=code&redirect_uri="
					+ URLEncoder
							.encode("http://api.gamesdk.example/sdkapi.php")
					+ "&state=1";
		} else if ("pay".equals(act)) {
			url += "&ac=pay";

			url += "&sessionid=" + sessionid;
			url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
			url += "&isuse=" + isuse;
			// The float is appended with Java's default formatting, so 6 becomes "6.0".
			url += "&money=" + money;
			url += "&productname=" + productname;
			url += "&charId=" + charId;
			url += "&serverId=" + serverId;
			url += "&callbackInfo=" + callbackInfo;
			url += "&cporderid=" + cporderid;
			url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
			url += "&sdkversion=6.0";
		}

		return url;
	}

	/**
	 * An action not listed here leaves the title text unchanged.
	 */
	private void setTitle(String act) {
		if ("moreapp".equals(act)) {
			tvTitle.setText(MResource.getStringByString(mActivity,
					"game_sdk_win_tool_moreapp"));
		} else if ("payorder".equals(act)) {
			tvTitle.setText(MResource.getStringByString(mActivity,
					"game_sdk_win_tool_paylog"));
		} else if ("bbs".equals(act)) {
			tvTitle.setText(MResource.getStringByString(mActivity,
					"game_sdk_win_tool_shequ"));
		} else if ("pack".equals(act)) {
			tvTitle.setText(MResource.getStringByString(mActivity,
					"game_sdk_win_tool_pack"));
		} else if ("manage".equals(act)) {
			tvTitle.setText(MResource.getStringByString(mActivity,
					"game_sdk_win_tool_manage"));
		} else if ("sinalogin".equals(act)) {
			tvTitle.setText(MResource.getStringByString(mActivity,
					"game_sdk_win_tool_sinalogin"));
		} else if ("qqlogin".equals(act)) {
			tvTitle.setText(MResource.getStringByString(mActivity,
					"game_sdk_win_tool_qqlogin"));
		} else if ("pay".equals(act)) {
			tvTitle.setText(MResource.getStringByString(mActivity,
					"game_sdk_win_tool_pay"));
		}
	}

	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case heepayWx:
				List<String> heepayWxUrl = (List<String>) msg.obj;

				quickpay_heepaywx_getinfo(heepayWxUrl.get(0));
				break;
			case heepay:
				List<String> heepayParams = (List<String>) msg.obj;

				quickpay_heepay(heepayParams.get(0));
				break;
			case thirdAuthLogin:
				List<String> list = (List<String>) msg.obj;

				requestThirdAuthLogin(list.get(0), list.get(1));
				break;
			case qqAuthLogin:
				List<String> qqlist = (List<String>) msg.obj;

				requestQQAuthLogin(qqlist.get(0), qqlist.get(1));
				break;

			case loginFailed:
				loginFailInfo();
				break;

			case heepayZfbWap:
				List<String> heepayzfbUrl = (List<String>) msg.obj;

				quickpay_heepayzfb_getinfo(heepayzfbUrl.get(0));
				break;
			case paySuccess:
				List<String> paidOrderId = (List<String>) msg.obj;

				// The order id is item 0: it comes from the callback URL split or from the
				// check_order branch of onSuccess.
				payUpdateInfo("1", paidOrderId.get(0));
				break;

			case payFailure:
				payUpdateInfo("-1", null);
				break;

			case shengpPayWAp:

				List<String> shengpayUrl = (List<String>) msg.obj;

				quickpay_shengpay_getinfo(shengpayUrl.get(0));
				break;
			case shengPay:
				List<String> shengpayParams = (List<String>) msg.obj;

				quickpay_shengpay(shengpayParams.get(0));
				break;
			case alipayWap:
				List<String> alipayUrl = (List<String>) msg.obj;

				quickpay_alipay_getinfo(alipayUrl.get(0));
				break;
			case alipay:
				List<String> alipayParams = (List<String>) msg.obj;

				quickpay_alipay(alipayParams.get(0));
				break;
			case zfwxWap18:
				List<String> zfwxUrl = (List<String>) msg.obj;

				quickpay_18zfwx_getinfo(zfwxUrl.get(0));
				break;


			case aibeipay:
				List<String> aibeiUrlList = (List<String>) msg.obj;
				aibwei_pay(aibeiUrlList.get(0));
				break;

			// The Alipay result string is parsed by PayResult; status "9000" reports the stored
			// cporderid as paid, and every other status, 8000 included, is reported as failure.
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.resultStatus;
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					payUpdateInfo("1", cporderid);
				} else {
					if (TextUtils.equals(resultStatus, "8000")) {

					}

					payUpdateInfo("-1", null);
				}
				break;
			}
			case paySusecced:
				payUpdateInfo("1", cporderid);
				break;

			case payFailed:
				payUpdateInfo("-1", null);
				break;

			case dismiss:
				// Closes the dialog and also calls the dismiss listener, through the "payback"
				// branch of dodismiss.
				dodismiss("payback");
				break;
			case LogOut:
				// Logs the SDK account out first, then closes the dialog without calling the
				// dismiss listener.
				gMcenter.logout();
				dodismiss("");
				break;
				
			case backgamecode:
				check_order();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Weibo login. The token is stored both as "p" and as "sessionid" in the "abc" preferences,
	 * with user "sina_"+uid and login type 2. The dialog is closed before checkLogin runs; a null
	 * uid does nothing.
	 */
	private void requestThirdAuthLogin(String uid, String access_token) {
		if (uid != null) {

			gMcenter.setLoginType("2");
			gMcenter.setUsername("s_" + uid);

			SharedPreferences sp = mActivity.getSharedPreferences("abc",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("p", access_token);
			editor.putString("sessionid", access_token);
			editor.putString("u", "sina_" + uid);
			editor.putString("logintype", "2");
			editor.putString("sina_" + uid + "_logintype", "2");
			editor.commit();

			dismissDialog();

			gMcenter.checkLogin();
		}
	}

	/**
	 * QQ login with login type 3. The stored user name uses only the first 12 characters of the
	 * openid, so the openid must be at least 12 characters long or substring throws.
	 */
	private void requestQQAuthLogin(String openid, String access_token) {
		if (openid != null) {

			gMcenter.setLoginType("3");
			gMcenter.setUsername("qq_" + openid);

			SharedPreferences sp = mActivity.getSharedPreferences("abc",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("p", access_token);
			editor.putString("sessionid", access_token);
			editor.putString("u", "qq_" + openid.substring(0, 12));
			editor.putString("logintype", "3");
			editor.putString("qq_" + openid.substring(0, 12) + "_logintype", "3");
			editor.commit();

			dismissDialog();

			gMcenter.checkLogin();

		}
	}

	/**
	 * Reports "1" with the order id, or "-1" with null, to the pay listener, closes the dialog,
	 * and shows the matching success or error toast.
	 */
	private void payUpdateInfo(String status, String cporderid) {
		GMcenter.getPayListener().paySuccessed(status, cporderid);
		dismissDialog();

		if (status.equals("1")) {
			ToastUtil
					.showShortToast(mActivity, MResource.getStringByString(
							mActivity, "game_sdk_win_tool_paysuc"));
		} else {
			ToastUtil
					.showShortToast(mActivity, MResource.getStringByString(
							mActivity, "game_sdk_win_tool_payerr"));
		}
		dismissDialog();
	}

	private void loginFailInfo() {
		dismissDialog();
		ToastUtil.showShortToast(mActivity, MResource.getStringByString(
				mActivity, "game_sdk_win_account_loginfail"));
	}

	/**
	 * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and posts its
	 * result back as SDK_PAY_FLAG; the fragment is dismissed right away, without waiting.
	 */
	private void quickpay_alipay(final String url) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				if (mActivity instanceof Activity) {
					PayTask alipay = new PayTask(mActivity);
					Utils.E(mActivity.toString());
					String result = alipay.pay(url, true);
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
		dismiss();
	}

	/**
	 * The reply is order JSON with token_id, agent_id, billno, paytype and cporderid. A token_id
	 * of "error", a missing key or invalid JSON posts payFailed; otherwise HeePayActivity starts
	 * in a new task. The dialog closes either way.
	 */
	private void quickpay_heepay(final String url) {
		final Intent intent = new Intent(mActivity, HeePayActivity.class);
		JSONObject orderJson;
		try {
			orderJson = new JSONObject(url);
			if (orderJson.getString("token_id").equals("error")) {
				mHandler.sendEmptyMessage(payFailed);
			} else {
				intent.putExtra("token_id", orderJson.getString("token_id"));
				intent.putExtra("agent_id", orderJson.getString("agent_id"));
				intent.putExtra("billno", orderJson.getString("billno"));
				intent.putExtra("paytype", orderJson.getString("paytype"));
				intent.putExtra("cporderid", orderJson.getString("cporderid"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mActivity.startActivity(intent);		
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(payFailed);
		}

		dismissDialog();
	}

	private void quickpay_shengpay(final String url) {
	}

	/**
	 * The quickpay prefix is removed and "pay_order&" is put in front, so an address ending in
	 * "quickpay_heepaywx:id=5" sends "pay_order&id=5"; the flag blocks a second request until a
	 * reply arrives.
	 */
	private void quickpay_heepaywx_getinfo(String url) {
		String s = url.replace("http://quickpay_heepaywx:", "");
		if (!quickpayHeepaywx) {
			MarketAPI.quickpayHeepaywx(mActivity, this, "pay_order&" + s);
			quickpayHeepaywx = true;
		}
	}

	private void quickpay_heepayzfb_getinfo(String url) {
		String s = url.replace("http://quickpay_heepayzfb:", "");
		if (!quickpayHeepayzfb) {
			MarketAPI.quickpayHeepayzfb(mActivity, this, "pay_order&" + s);
			quickpayHeepayzfb = true;
		}

	}

	private void quickpay_shengpay_getinfo(String url) {
		String s = url.replace("http://quickpay_shengpay:", "");
		if (!quickpayShengpay) {
			MarketAPI.quickpayShengpay(mActivity, this, "pay_order&" + s);
			quickpayShengpay = true;
		}
	}

	private void quickpay_alipay_getinfo(String url) {
		String s = url.replace("http://quickpay_alipay:", "");
		if (!quickpayAlipay) {
			MarketAPI.quickpayAlipay(mActivity, this, "pay_order&" + s);
			quickpayAlipay = true;
		}
	}

	private void quickpay_18zfwx_getinfo(String url) {
		String s = url.replace("http://quickpay_18zfwx:", "");
		if (!quickpay18ZFWX) {
			MarketAPI.quickpay18ZFWX(mActivity, this, "pay_order&" + s);
			quickpay18ZFWX = true;
		}
	}

	/**
	 * Only non-http schemes are launched. If no app can take the intent, the exception is caught
	 * and a toast is shown. On success the dialog is only hidden, not dismissed, so the fragment
	 * stays alive for the order check in onResume.
	 */
	private void aibwei_pay(String payUrl) {
		if (!TextUtils.isEmpty(payUrl) && !payUrl.startsWith("http")
				&& !payUrl.startsWith("https")) {
			try {
				mActivity
						.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(payUrl)));
				hideDialog();
			} catch (Exception e) {
				ToastUtil
						.showLongToast(mActivity, MResource
								.getStringByString(mActivity,
										"game_sdk_win_pay_weixin_alipay_low_version"));
			}
		}
	}

	/**
	 * The sign is the MD5 of cporderid, then appid, then a fixed suffix; the server's reply
	 * arrives in onSuccess under ACTION_CHECK_ORDER.
	 */
	private void check_order() {
		String sign = Utils
						.getMD5Str(cporderid
								+ GMcenter.getConfigInfo().getAPPID()
								+ "SIGN_SALT_PLACEHOLDER");
		MarketAPI.checkOrder(mActivity, this, "chkorder&cporderid="
				+ cporderid + "&appid=" + GMcenter.getConfigInfo().getAPPID() + "&sign="
				+ sign + "&ostype=android");
	}

	/**
	 * Login pages always close. Other pages step back through the web history, and at its start
	 * they notify the dismiss listener and close.
	 */
	private void goback() {
		if ("qqlogin".equals(act) || "sinalogin".equals(act)) {
			dismissDialog();

		} else {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				onDismissListener.onDismiss();
				dismissDialog();
				canShow = false;
			}
		}
	}

	/**
	 * Every branch closes the dialog; only "payback" also calls the dismiss listener.
	 */
	private void dodismiss(String type) {
		if (type.equals("pay")) {
			 dismissDialog();
			 canShow = false;
		} else if (type.equals("payback")) {
			dismissDialog();
			onDismissListener.onDismiss();
			canShow = false;
		} else {
			dismissDialog();
			canShow = false;

		}
	}

	/**
	 * Opens the address with ACTION_VIEW through the given context; used for the URL in the 18zfwx
	 * order reply.
	 */
	private void startActivity(Context mContext, String url) {
		Intent intent = new Intent();

		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		mContext.startActivity(intent);
	}

	/**
	 * Each branch first clears its in-flight flag so a later attempt can send again, then turns
	 * the reply into a handler message.
	 */
	@Override
	public void onSuccess(int method, Object data) {
		switch (method) {
		// The Weibo token reply is JSON with access_token, expires_in and uid, saved to the
		// "<uid>_sina" preferences before login continues. If the text has "access_token" but
		// another key is missing, the JSONException is only logged and no message is posted.
		case MarketAPI.ACTION_OAUTH_WEIBO:
			oauthWb = false;

			if (data != null && data.toString().length() > 0) {
				String dataStr = data.toString();
				String uid;
				if (dataStr != null) {
					int accessToken = dataStr.indexOf("access_token");
					if (accessToken != -1) {
						try {
							String access_token = new JSONObject(dataStr)
									.getString("access_token");
							String expires_in = new JSONObject(dataStr)
									.getString("expires_in");
							uid = new JSONObject(dataStr).getString("uid");

							SharedPreferences.Editor editor = mActivity.getSharedPreferences(
									uid + "_sina", Context.MODE_PRIVATE).edit();
							editor.putString("access_token", access_token);
							editor.putString("expires_in", expires_in);
							editor.putString("uid", uid);
							editor.commit();

							if (uid != null) {
								showToastTips(thirdAuthLogin, uid, access_token);
							} else {
								mHandler.sendEmptyMessage(loginFailed);
							}
						} catch (JSONException e) {
							e.printStackTrace();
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

		case MarketAPI.ACTION_QUICKPAY_HEEPAYWX:
			quickpayHeepaywx = false;
			// Empty or null data counts as failure. A non-empty reply is forwarded as the heepay
			// message, and quickpay_heepay parses it as order JSON.
			if (data != null && data.toString().length() > 0) {
				try {
					if (data.toString() != null) {
						if (data.toString() == "SUCCESS") {
							mHandler.sendEmptyMessage(paySuccess);
						} else {

							showToastTips(heepay, data.toString(), null);
						}
					} else {
						mHandler.sendEmptyMessage(payFailed);
					}
				} catch (Exception e) {

					e.printStackTrace();
					mHandler.sendEmptyMessage(payFailed);
				}
			} else {
				mHandler.sendEmptyMessage(payFailed);
			}

			break;

		case MarketAPI.ACTION_QUICKPAY_HEEPAYZFB:
			quickpayHeepayzfb = false;

			if (data != null && data.toString().length() > 0) {
				try {
					if (data.toString() != null) {
						if (data.toString() == "SUCCESS") {
							mHandler.sendEmptyMessage(paySuccess);
						} else {

							showToastTips(heepay, data.toString(), null);
						}
					} else {
						mHandler.sendEmptyMessage(payFailed);
					}
				} catch (Exception e) {

					e.printStackTrace();
					mHandler.sendEmptyMessage(payFailed);
				}
			} else {
				mHandler.sendEmptyMessage(payFailed);
			}
			break;

		case MarketAPI.ACTION_QUICKPAY_SHENGPAY:
			quickpayShengpay = false;

			if(data != null && data.toString().length() > 0){
				try{
					if( data.toString() !=null )
					{
						if(data.toString() == "SUCCESS")
						{
							mHandler.sendEmptyMessage(paySuccess);
						}
						else
						{

							showToastTips(shengPay, data.toString(), null);
						}
					}
					else
					{
						mHandler.sendEmptyMessage(payFailed);
					}
				}
				catch(Exception e)
				{

					e.printStackTrace();
					mHandler.sendEmptyMessage(payFailed);
				}
			}
			else{
				mHandler.sendEmptyMessage(payFailed);
			}
			break;

		case MarketAPI.ACTION_QUICKPAY_ALIPAY:
			quickpayAlipay = false;
			if(data != null && data.toString().length() > 0){
				try{
					if( data.toString() !=null )
					{
						if(data.toString() == "SUCCESS")
						{
							mHandler.sendEmptyMessage(paySuccess);
						}
						else
						{

							showToastTips(alipay, data.toString(), null);
						}
					}
					else
					{
						mHandler.sendEmptyMessage(payFailed);
					}
				}
				catch(Exception e)
				{

					e.printStackTrace();
					mHandler.sendEmptyMessage(payFailed);
				}
			}
			else{
				mHandler.sendEmptyMessage(payFailed);
			}
			break;

		case MarketAPI.ACTION_QUICKPAY_18ZFWX:
			quickpay18ZFWX = false;

			if(data != null && data.toString().length() > 0){
				try{
					if( data.toString() !=null )
					{
						if(data.toString() == "SUCCESS")
						{
							mHandler.sendEmptyMessage(paySuccess);
						}
						else
						{
							// The 18zfwx reply is JSON; code 200 with a url opens that url outside
							// the app, and anything else reports failure.
							JSONObject jsonObject = new JSONObject(data.toString());
							if(jsonObject != null) {

								int code = Utils.checkInt(jsonObject.get("code"));
								String url = Utils.checkEmpty(jsonObject.get("url"));
								if( code == 200 && url != null )
								{
									startActivity(mActivity,url);
								}
								else
								{
									mHandler.sendEmptyMessage(payFailed);
								}
							}
							else {
								mHandler.sendEmptyMessage(payFailed);
							}
						}
					}
					else
					{
						mHandler.sendEmptyMessage(payFailed);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					mHandler.sendEmptyMessage(payFailed);
				}
			}
			else{
				mHandler.sendEmptyMessage(payFailed);
			}
			break;
			
		case MarketAPI.ACTION_OAUTH_QQ:
			oauthQQ = false;

			if (data != null && data.toString().length() > 0) {
				String openid = null;
				try {
					String dataStr = data.toString();
					if (dataStr != null) {
						int accessToken = dataStr.indexOf("access_token");
						int expiresIn = dataStr.indexOf("&expires_in=");
						int refreshToken = dataStr.indexOf("&refresh_token=");
						if (accessToken != -1) {
							// The QQ token reply is form encoded,
							// "access_token=...&expires_in=...&refresh_token=...". Offset 13 skips
							// "access_token=" and offset 12 skips "&expires_in=", so the
							// substrings are just the values. The openid is requested next.
							access_token = dataStr.substring(
									accessToken + 13, expiresIn);
							String expires_in = dataStr.substring(
									expiresIn + 12, refreshToken);
							if (!accessTokenQQ) {
								MarketAPI.accessTokenQQ(mActivity, this,
										access_token);
								accessTokenQQ = true;
							}

							SharedPreferences sp = mActivity
									.getSharedPreferences("qq_" + openid,
											Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("access_token", access_token);
							editor.putString("expires_in", expires_in);
							editor.putString("openid", openid);
							editor.commit();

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
		case MarketAPI.ACTION_ACCESS_TOKEN_QQ:
			accessTokenQQ = false;

			if (data != null && data.toString().length() > 0) {
				String dataJson = data.toString();

				// The openid reply is wrapped as "callback( {...} );". The wrapper and all spaces
				// are removed before it is parsed as JSON, and the openid is then passed on
				// together with the saved token.
				if (dataJson.indexOf("callback") != -1) {
					dataJson = dataJson.replace("callback(", "");
					dataJson = dataJson.replace(");", "");
					dataJson = dataJson.replace(" ", "");

					try {
						String openid = new JSONObject(dataJson)
								.getString("openid");

						if (openid != null) {
							showToastTips(qqAuthLogin, openid, access_token);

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
		// The order query reply is JSON with code and orderid; code 1 reports the stored cporderid
		// as paid, and any other code reports failure. Unparseable JSON closes the dialog without
		// a result.
		case MarketAPI.ACTION_CHECK_ORDER:
				// code 1 means the order was paid
				try {
					JSONObject object = new JSONObject(data.toString());
					int code = Utils.checkInt(object.get("code"));
					String orderid = object.get("orderid").toString();
					if (code == 1) {
						showToastTips(paySuccess, cporderid, null);
					} else {
		
						mHandler.sendEmptyMessage(payFailed);
					}		
				} catch (JSONException e) {
					e.printStackTrace();
					dodismiss("");
				}	
			
			break;
		default:
			break;
		}
	}

	/**
	 * Pay requests that fail report payFailed through the handler. Failed QQ login steps only
	 * clear their flag, so no failure toast is shown.
	 */
	@Override
	public void onError(int method, int statusCode) {
		switch (method) {
		case MarketAPI.ACTION_QUICKPAY_HEEPAYWX:
			quickpayHeepaywx = false;

			mHandler.sendEmptyMessage(payFailed);
			break;

		case MarketAPI.ACTION_QUICKPAY_HEEPAYZFB:
			quickpayHeepayzfb = false;

			mHandler.sendEmptyMessage(payFailed);
			break;

		case MarketAPI.ACTION_QUICKPAY_SHENGPAY:
			quickpayShengpay = false;

			mHandler.sendEmptyMessage(payFailed);
			break;

		case MarketAPI.ACTION_QUICKPAY_ALIPAY:
			quickpayAlipay = false;

			mHandler.sendEmptyMessage(payFailed);
			break;
		case MarketAPI.ACTION_QUICKPAY_18ZFWX:
			quickpay18ZFWX = false;

			mHandler.sendEmptyMessage(payFailed);
			break;

		case MarketAPI.ACTION_OAUTH_QQ:
			oauthQQ = false;
			break;
		case MarketAPI.ACTION_ACCESS_TOKEN_QQ:
			accessTokenQQ = false;
			break;
			case MarketAPI.ACTION_CHECK_ORDER:
				isCheckOrder = false;
				mHandler.sendEmptyMessage(payFailed);
				break;
		default:
			break;
		}
	}

	/**
	 * Adds the fragment by transaction, with its own toString as the tag; commitAllowingStateLoss
	 * lets it be shown even after the host has saved its state.
	 */
	public void showDialog(FragmentManager fm) {
		fm.beginTransaction().add(this, toString()).commitAllowingStateLoss();

	}

	/**
	 * getDialog is null until the fragment has created its dialog, so calls made earlier do
	 * nothing.
	 */
	public void dismissDialog() {
		if (getDialog() != null)
			getDialog().dismiss();
	}

	/**
	 * Hiding keeps the fragment and its WebView alive, unlike dismissDialog.
	 */
	public void hideDialog() {
		if (getDialog() != null)
			getDialog().hide();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
