/*
 * Shows a full-screen announcement page in a com.tencent.smtt WebView and handles special links
 * the page navigates to. onCreateView inflates the layout and configures the WebView, and
 * onActivityCreated then stores the context and GMcenter and loads the announcement URL from the
 * config. In shouldOverrideUrlLoading, a dismiss marker closes the dialog, app-link URLs become
 * Intents, and .apk links start a download instead of navigating. A dialog shown with isHide true
 * is hidden on every resume, so it stays attached and its page keeps loading while nothing is
 * visible. Closing it also finishes the host when that host is LoginActivity.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.util.DownloadFile;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.Utils;

public class NoticeDialog extends DialogFragment {

    /**
     * Set by show(Activity, boolean) before the fragment transaction runs, so onResume sees it on
     * the first resume.
     */
    private boolean isHide=false;
    private GMcenter mGMCenter;
    private Activity mActivity;
    private ImageView ivBack,ivDismiss;
    private WebView webView;
    private TextView tvTitle;
    private int designWidth = 350;
    private int designHeight=270;

    /**
     * Assigned in onActivityCreated; the WebViewClient callbacks use it, and they run only after
     * initData has started the load.
     */
    private Context mContext;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mActivity=getActivity();
        View mView = inflater.inflate(MResource.getIdByLayout(mActivity, "game_sdk_dialog_notice"),null);
        initView(mView);
        // Settings are applied here, before initData calls loadUrl, so the first page load already
        // uses them.
        initWebView();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = MResource.getIdByStyle(mActivity,"game_sdk_MyAnim");
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        mGMCenter= GMcenter.getInstance(mActivity);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike the other dialogs, this one can be cancelled by back press or outside touch,
        // which closes it without the LoginActivity finish done in dismissDialog.
        getDialog().setCancelable(true);
        // Fills the whole window instead of using designWidth and designHeight.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.0f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
        // Runs on every resume, so a dialog shown hidden is re-hidden after each return to the
        // foreground.
        if(isHide){
            hideDialog();
        }
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        WebSettings webSetting = webView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        // The app cache, web databases and geolocation data each get their own private directory
        // under the app's data folder.
        webSetting.setAppCachePath(mActivity.getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSetting.setDatabasePath(mActivity.getDir("databases", Context.MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(mActivity.getDir("geolocation", Context.MODE_PRIVATE)
                .getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
    }

    private void initData() {
        tvTitle.setText(MResource.getStringByString(mActivity,"game_sdk_win_notice"));
        // The page URL comes from the static config, so the config must be loaded before this
        // dialog is shown.
        webView.loadUrl(GMcenter.getConfigInfo().getGongGaoUrl());
        webView.setWebChromeClient(new WebChromeClient() {
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The return value tells the WebView whether this method took over the URL (true)
                // or the WebView should load it itself (false). It starts as true, so the dismiss
                // branch also stops navigation.
                boolean newItem = true;
                Utils.E("FloatView WebView = " + url);
                // Computed once and reused both to choose the download branch and in the final
                // return value.
                int mApk = url.indexOf(".apk");
                // The page can close the dialog by navigating to any URL that contains this query
                // marker.
                if (url.contains("ac=dismiss")) {
                    dismissDialog();
                } else {
                    int joinQQGroup = url.indexOf("mqqopensdkapi");
                    if (joinQQGroup != -1) {
                        // The Intent carries only the URL as data and is resolved by the system to
                        // whatever app handles that scheme.
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(url));
                        try {
                            // If no app can handle the link, newItem turns false and the WebView
                            // tries to load the URL itself.
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            //没有安装QQ
                            newItem = false;
                        }
                    } else {
                        if (mApk != -1) {
                            DownloadFile downloadFile = DownloadFile.getInstance(mContext);
                            downloadFile.setOnDownloadListener(new DownloadFile.OnDownloadListener() {
                                @Override
                                public void OnComplet() {
                                    // A finished download closes the announcement, and also the
                                    // host when it is LoginActivity.
                                    dismissDialog();
                                }

                                @Override
                                public void UpDatePorcess(int value) {

                                }
                            });
                            long count = downloadFile.download(mContext, url);
                            // A result of -1 from download is shown as a download error.
                            if (count == -1) {
                                ToastUtil.showShortToast(mContext, MResource.getStringByString(mContext, "game_sdk_win_tool_down_error"));
                            } else {
                                // Takes the text between the last slash before ".apk" and ".apk".
                                // For example, "x/files/game.apk?v=2" yields "game", and the toast
                                // then shows "game.apk".
                                String apkName = url.substring(
                                        url.lastIndexOf("/", url.indexOf(".apk")) + 1,
                                        url.indexOf(".apk"));
                                ToastUtil.showShortToast(mContext, MResource.getStringByString(mContext, "game_sdk_win_tool_down_ing") + " " + apkName + ".apk");
                            }
                        }
                        // 安装包只下载，页面不跳过去
                        newItem = mApk != -1 || super.shouldOverrideUrlLoading(view, url);
                    }
                }
                return newItem;
            }
        });

    }


    /**
     * 初始化view
     *
     * @param mView
     */
    private void initView(View mView) {
        tvTitle = (TextView)mView.findViewById(MResource.getIdById(mActivity,"tv_title"));
        ivBack = (ImageView) mView.findViewById(MResource.getIdById(mActivity, "iv_back"));
        ivDismiss = (ImageView) mView.findViewById(MResource.getIdById(mActivity, "iv_dismiss"));
        webView = (WebView)mView.findViewById(MResource.getIdById(mActivity,"web_view"));
        webView.setBackgroundColor(Color.TRANSPARENT);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ivDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    public void dismissDialog() {
        dismiss();
        // Finishing LoginActivity here makes closing the announcement also end the login screen
        // when it was shown there.
        if(getActivity() instanceof LoginActivity){
           getActivity().finish();
        }
    }

    public void show(Activity mActivity,boolean isHide) {
        this.isHide = isHide;
        // Uses the standard DialogFragment show with a per-instance tag, so unlike the other
        // dialogs it commits without allowing state loss.
        show(mActivity.getFragmentManager(),toString());
    }

    public void hideDialog() {
        // getDialog() is null before onCreateDialog and after destruction; the check keeps hide
        // from running then.
        if(getDialog()!=null){
            getDialog().hide();
        }
    }

}
