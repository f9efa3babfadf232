/*
 * Runs the forgotten-password step: the user types a bound phone number or email address, asks for
 * a verification code, and on success is moved on to ResetPasswordDialog. A tap on Next goes
 * through getVerifyCode, which checks the format and applies a 60-second wait, then
 * requestGetVerifyCode, which sends the request through MarketAPI. The reply comes back to
 * onSuccess or onError, which clear the in-flight flag, stop the loader, read the response code
 * and post a what-code with a message to mHandler through showToastTips. mHandler shows the toast
 * and makes the screen change. The same callbacks also handle password-reset and account-find
 * replies, where success dismisses the dialog and calls gMcenter.checkLogin.
 */
package com.belnedor.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.TextUtil;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.ToolsUtil;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.widget.ClearEditText;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 忘记密码界面
 */
public class FindPasswordDialog extends DialogFragment implements ApiAsyncTask.ApiRequestListener {
    /**
     * Set in onCreateView and used afterwards for resources, toasts, the fragment manager and
     * finishing the host screen.
     */
    private Activity mActivity;
    private TextView tvAccount;
    private Button btnRegainCode;
    private ClearEditText etBindAddress;
    /**
     * Time in whole seconds of the last accepted code request, or -1 when no wait applies; any
     * failed verify-code reply puts it back to -1 so the user can retry at once.
     */
    private long oldTime = -1;//验证码获取时间记录
    /**
     * Makes a 2001 message open ResetPasswordDialog at most once for this instance.
     */
    private boolean isReGetcode = false; // 重新获取验证码标记位

    // 获取验证码请求进行中标记
    private boolean getCode;
    // 重置密码请求进行中标记
    private boolean pwdRest;
    // 找回账号请求进行中标记
    private boolean accountFind;
    // 视觉稿大小(dp)
    private int designWidth = 350;
    private int designHeight = 270;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        // Inflated with a null parent, so the root's layout size is ignored and the window size is
        // set in onResume instead.
        View view = inflater.inflate(MResource.getIdByLayout(mActivity, "game_sdk_dialog_forget_password"), null);
        initView(view);

        // A window feature has to be requested before the dialog's content is installed, so this
        // is done while the view is being created.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = MResource.getIdByStyle(mActivity, "game_sdk_MyAnim");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // With cancelable off, the back key and outside touches do not close the dialog; only the
        // buttons and the handler do.
        getDialog().setCancelable(false);
        getDialog().getWindow().setLayout(Utils.dip2px(mActivity, designWidth), Utils.dip2px(mActivity, designHeight));
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // With dimAmount at 0 the dim flag is set, but the screen behind is not darkened.
        lp.dimAmount = 0.0f;//背景暗色的透明度，值为0.0~1.0，0为不变暗，1为全黑
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mHandler needs this instance for the 3001 and 4001 cases; it is obtained after
        // onCreateView has set mActivity.
        gMcenter = GMcenter.getInstance(mActivity);
    }

    private void initView(View view) {
        ImageView ivBack = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_back"));
        ImageView ivDismiss = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_dismiss"));
        TextView tvTitle = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_title"));
        etBindAddress = (ClearEditText) view.findViewById(MResource.getIdById(mActivity, "et_bind_address"));
        Button btnNext = (Button) view.findViewById(MResource.getIdById(mActivity, "btn_next"));
        TextView tvCustomerService = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_customer_service"));
        // The customer-service line is only rewritten when a contact value is configured;
        // otherwise the layout's own text stays.
        if (!TextUtil.isEmpty(GMcenter.getConfigInfo().getKEFU())) {
            tvCustomerService.setText(MResource.getStringByString(mActivity, "game_sdk_win_account_kefutext") + " " + GMcenter.getConfigInfo().getKEFU());
        }

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back swaps this dialog for the login dialog on the same activity.
                dismissDialog();
                new LoginDialog(true, GMcenter.getConfigInfo()).showDialog(mActivity.getFragmentManager());
            }
        });

        ivDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close also finishes the hosting activity, not just the dialog.
                dismissDialog();
                mActivity.finish();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVerifyCode();
            }
        });

    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        // A bad format only shows a toast; oldTime is left as it was, so no wait starts.
        if (!ToolsUtil.checkPhoneAndEmail(etBindAddress.getText().toString().trim())) {//判断邮箱和手机号码格式
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_mailerr"));
        } else {
            // Example: the first request at 1000 sets oldTime to 1000; a tap at 1030 gives 30 <
            // 60, so the wait toast is shown; a tap at 1060 gives 60, which is not below 60, so a
            // new request goes out and oldTime becomes 1060.
            long currentTime = System.currentTimeMillis() / 1000;
            if (oldTime == -1) {//判断是否是第一次请求
                // oldTime is updated before the request is sent, so the wait counts from the tap
                // even if requestGetVerifyCode skips the call because one is already running.
                oldTime = currentTime;
                requestGetVerifyCode();
            } else {
                if ((System.currentTimeMillis() / 1000 - oldTime) < 60) { //60秒内直接提示
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_waitsend"));
                } else {
                    oldTime = currentTime;
                    requestGetVerifyCode();
                }
            }
        }
    }

    /**
     * 获取验证码网络请求
     */
    private void requestGetVerifyCode() {
        // While a request is in flight the call does nothing, and no loader is shown a second
        // time.
        if (!getCode) {
            ProgressDialogUtil.startLoad(mActivity, MResource.getStringByString(mActivity, "game_sdk_data_loading"));
            // The request body is built from the trimmed address, as checked, encoded, then URL-encoded.
            MarketAPI.verifyCodeGet2(mActivity, this, URLEncoder.encode(Utils.toEncode(Utils.getCheckCodeJsonInfo("checkcode", mActivity, etBindAddress.getText().toString().trim(), "", "", ""))));
            getCode = true;
        }
    }

    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // The cast holds because showToastTips always puts a String in obj.
            String tips = (String) msg.obj;
            switch (what) {
                case 2001:
                    ToastUtil.showShortToast(mActivity, tips);

                    if (!isReGetcode) {
                        isReGetcode = true;
                        dismissDialog();
                        // The reset dialog gets the trimmed address, the same text that was sent
                        // in the request.
                        new ResetPasswordDialog(etBindAddress.getText().toString().trim()).showDialog(mActivity.getFragmentManager());
                    }
                    break;
                case 2002:
                    ToastUtil.showShortToast(mActivity, tips);
                    break;
                case 3001:
                    ToastUtil.showShortToast(mActivity, tips);
                    dismissDialog();
                    // After a reset succeeds, the dialog closes and control passes to the login
                    // check.
                    gMcenter.checkLogin();
                    break;
                case 3002:
                    ToastUtil.showShortToast(mActivity, tips);
                    break;
                case 4001:
                    ToastUtil.showShortToast(mActivity, tips);
                    dismissDialog();
                    gMcenter.checkLogin();
                    break;
                case 4002:
                    ToastUtil.showShortToast(mActivity, tips);
                    break;
            }
        }
    };
    private GMcenter gMcenter;

    /**
     * Every result message reaches the UI through here as a what-code and a text message.
     */
    protected void showToastTips(int mWhat, String tips) {
        Message msg = mHandler.obtainMessage();
        msg.what = mWhat;
        msg.obj = tips;
        mHandler.sendMessage(msg);
    }

    public void showDialog(FragmentManager fm) {
        // The tag is the fragment's own toString; commitAllowingStateLoss lets the add go through
        // even after the activity has saved its state, but the dialog may then be lost on restore.
        fm.beginTransaction().add(this, this.toString()).commitAllowingStateLoss();
    }

    public void dismissDialog() {
        dismiss();
    }

    @Override
    public void onSuccess(int method, Object obj) {
        switch (method) {
            case MarketAPI.ACTION_VERIFY_CODE: // 获取验证码
                // The flag and the loader are cleared before parsing, so a parse failure cannot
                // leave them set. A null or empty reply shows nothing and keeps oldTime, so the
                // 60-second wait still applies.
                getCode = false;
                ProgressDialogUtil.stopLoad();
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        String result = Utils.jsonDecoder(obj.toString());
                        if (result != null) {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                            // Only code 1 counts as sent; a different code, a null decode or an
                            // exception each reset oldTime to -1.
                            if (code == 1) {
                                showToastTips(2001, MResource.getStringByString(mActivity, "game_sdk_win_account_sendsuc") + etBindAddress.getText().toString());
                            } else {
                                oldTime = -1;
                                // An "@" in the raw field text chooses the email message over the
                                // phone message.
                                if (etBindAddress.getText().toString().indexOf("@") != -1) {
                                    showToastTips(2002, MResource.getStringByString(mActivity, "game_sdk_win_account_emailnobind"));
                                } else {
                                    showToastTips(2002, MResource.getStringByString(mActivity, "game_sdk_win_account_phonenobind"));
                                }
                            }
                        } else {
                            oldTime = -1;
                            showToastTips(2002, MResource.getStringByString(mActivity, "game_sdk_win_account_senderr"));
                        }
                    } catch (Exception e) {
                        oldTime = -1;
                        e.printStackTrace();
                        showToastTips(2002, MResource.getStringByString(mActivity, "game_sdk_win_account_senderr"));
                    }
                }
                break;
            case MarketAPI.ACTION_PWD_RESET: // 重置密码
                pwdRest = false;
                ProgressDialogUtil.stopLoad();

                if (obj != null && obj.toString().length() > 0) {
                    try {
                        String str = Utils.jsonDecoder(obj.toString());
                        // In the reset and account-find branches, a null decode or an exception
                        // shows no message at all.
                        if (str != null) {
                            JSONObject jsonObject = new JSONObject(str);
                            int code = jsonObject.getInt("code");
                            if (code == 1) {
                                showToastTips(3001, MResource.getStringByString(mActivity, "game_sdk_win_pass_resetsuc"));
                            } else {
                                showToastTips(3002, MResource.getStringByString(mActivity, "game_sdk_win_pass_reseterr"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case MarketAPI.ACTION_ACCOUNT_FIND: // 找回账号
                accountFind = false;
                ProgressDialogUtil.stopLoad();
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        String str = Utils.jsonDecoder(obj.toString());
                        if (str != null) {
                            JSONObject object = new JSONObject(str);
                            int code = object.getInt("code");
                            if (code == 1) {
                                // The success text ends with the trimmed address from the input
                                // field.
                                showToastTips(4001, MResource.getStringByString(mActivity, "game_sdk_win_pass_findaccountsuc") + etBindAddress.getText().toString().trim());
                            } else {
                                showToastTips(4002, MResource.getStringByString(mActivity, "game_sdk_win_pass_findaccounterr"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onError(int method, int statusCode) {
        // Errors only clear the flag and stop the loader; oldTime is not reset, so a failed
        // verify-code call still leaves the user waiting up to 60 seconds.
        switch (method) {
            case MarketAPI.ACTION_VERIFY_CODE:
                getCode = false;
                ProgressDialogUtil.stopLoad();
                break;
            case MarketAPI.ACTION_PWD_RESET:
                ProgressDialogUtil.stopLoad();
                pwdRest = false;
                break;
            case MarketAPI.ACTION_ACCOUNT_FIND:
                ProgressDialogUtil.stopLoad();
                accountFind = false;
                break;
        }
    }
}
