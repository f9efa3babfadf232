/*
 * A dialog that lets a user whose phone number or email address is held in bindAddress request a
 * verification code and then set a new password. Clicks call getVerifyCode or reSetPwd, which
 * check the input and send requests through MarketAPI with this dialog as listener. onSuccess and
 * onError clear the in-flight flags and stop the loader, then post result codes through
 * showToastTips to mHandler. mHandler shows toasts and, on success, closes the dialog and host
 * activity. TimeCount locks the resend button for 60 s, matching the oldTime throttle.
 */
package com.belnedor.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.ToolsUtil;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.widget.ClearEditText;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 重置密码窗口
 */
public class ResetPasswordDialog extends DialogFragment implements ApiAsyncTask.ApiRequestListener {

    /**
     * Set in onCreateView and used by every listener, callback and the timer, so it is null until
     * the view has been created.
     */
    private Activity mActivity;
    /**
     * Obtained in onActivityCreated; the success branches of mHandler call checkLogin on it.
     */
    private GMcenter gMcenter;
    private ClearEditText etIdentifyingCode;
    private ClearEditText etPassword;
    private ClearEditText etRepeatPassword;
    private Button btnRegainCode;
    private TextView tvAccount;
    private TimeCount times;
    /**
     * True while a code request is in flight. requestGetVerifyCode sets it, and onSuccess or
     * onError clears it. The resend click reads it to decide whether to start the countdown.
     */
    private boolean getCode;
    /**
     * In-flight guard for the reset request, set in requestResetPwd and cleared by either
     * callback.
     */
    private boolean pwdRest;
    private boolean accountFind;
    /**
     * Epoch seconds of the last code request sent; -1 means none yet, or the last one failed, so
     * the next click sends at once.
     */
    private long oldTime = -1;
    private String bindAddress;
    /**
     * Dialog size in dp, converted to pixels in onResume.
     */
    private int designWidth = 350;
    private int designHeight = 325;

    /**
     * The framework needs a public no-argument constructor to re-create a fragment; bindAddress
     * stays null then, since it lives only in a field and not in the arguments bundle.
     */
    public ResetPasswordDialog() {

    }

    public ResetPasswordDialog(String bindAddress) {
        this.bindAddress = bindAddress;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        // Layout, view, string and style ids are all looked up by resource name through MResource
        // rather than through generated R constants.
        View view = inflater.inflate(MResource.getIdByLayout(mActivity, "game_sdk_dialog_reset_password"), null);
        initView(view);
        // The no-title feature has to be requested before the dialog's content is shown, which is
        // why it is set here and not in onResume.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = MResource.getIdByStyle(mActivity, "game_sdk_MyAnim");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Not cancelable, so back presses and outside touches do nothing; the back and close icons
        // or a successful result are the only ways out.
        getDialog().setCancelable(false);
        getDialog().getWindow().setLayout(Utils.dip2px(mActivity, designWidth), Utils.dip2px(mActivity, designHeight));
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // FLAG_DIM_BEHIND is set but with an amount of zero, so the screen behind the dialog is
        // not darkened.
        lp.dimAmount = 0.0f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gMcenter = GMcenter.getInstance(mActivity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // times is created in initView, so it is null only when the view was never built.
        if (times != null) {
            // Stops the countdown, then restores the resend button text and makes it clickable again.
            times.cancel();
            times.onFinish();
        }
    }

    private void initView(View view) {
        ImageView ivBack = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_back"));
        ImageView ivDismiss = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_dismiss"));
        TextView tvTitle = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_title"));
        tvAccount = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_account"));
        etIdentifyingCode = (ClearEditText) view.findViewById(MResource.getIdById(mActivity, "et_identifying_code"));
        etPassword = (ClearEditText) view.findViewById(MResource.getIdById(mActivity, "et_password"));
        etRepeatPassword = (ClearEditText) view.findViewById(MResource.getIdById(mActivity, "et_repeat_password"));
        Button btnSave = (Button) view.findViewById(MResource.getIdById(mActivity, "btn_save"));
        btnRegainCode = (Button) view.findViewById(MResource.getIdById(mActivity, "btn_regain_code"));
        // 时间类
        times = new TimeCount(60000, 1000); // 60s倒计时
        //返回登录页
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before a new LoginDialog is shown on the activity's
                // fragment manager, so the two are never on screen together.
                dismissDialog();
                LoginDialog loginDialog = new LoginDialog(true, GMcenter.getConfigInfo());
                loginDialog.showDialog(mActivity.getFragmentManager());
            }
        });
        //关闭窗口并结束当前activity
        ivDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
                mActivity.finish();
            }
        });
        //重置密码
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reSetPwd();
            }
        });
        //获取验证码
        btnRegainCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getVerifyCode sets getCode in the same call when it sends a request, so the
                // check below sees the result of this click.
                getVerifyCode();
                // The countdown length matches the 60 s throttle in getVerifyCode. It runs only
                // when a code request went out.
                if (getCode) {
                    times.start();
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        // An address that fails the phone-or-email check gets an error toast and no request.
        if (!ToolsUtil.checkPhoneAndEmail(bindAddress)) {  //验证的账号错误
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_mailerr"));
        } else {
            // Whole seconds. Example: first send at 1000; a click at 1045 gives 45 < 60 and only a
            // wait toast; a click at 1060 gives 60, sends again and sets oldTime to 1060.
            long currentTime = System.currentTimeMillis() / 1000;
            if (oldTime == -1) {
                oldTime = currentTime;
                requestGetVerifyCode();
            } else {
                long time = (System.currentTimeMillis() / 1000 - oldTime);
                if (time < 60) {  //60秒之内不能连续获取验证码  
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_waitsend"));
                } else {
                    oldTime = currentTime;
                    requestGetVerifyCode();
                }
            }
        }
    }

    private void requestGetVerifyCode() {
        // A second call while a request is in flight does nothing.
        if (!getCode) {
            ProgressDialogUtil.startLoad(mActivity, MResource.getStringByString(mActivity, "game_sdk_data_loading"));
            // The "checkcode" JSON for bindAddress is encoded by Utils.toEncode and then
            // URL-encoded before it is passed as the request parameter.
            MarketAPI.verifyCodeGet2(mActivity, this, URLEncoder.encode(Utils.toEncode(Utils.getCheckCodeJsonInfo("checkcode", mActivity, bindAddress, "", "", ""))));
            getCode = true;
        }
    }

    /**
     * 重置密码
     */
    private void reSetPwd() {
        // Both entries are trimmed here and again in requestResetPwd, so surrounding spaces are
        // never part of the password sent.
        final String newPassword1 = etPassword.getText().toString().trim();
        final String newPassword2 = etRepeatPassword.getText().toString().trim();
        // Checks run in order: empty code, then password format, then match. Only the first
        // failure is shown, and no request goes out.
        if (TextUtils.isEmpty(etIdentifyingCode.getText().toString().trim())) {   //验证码为空
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_codenull"));
        } else if (!ToolsUtil.checkPassword(newPassword1)) { //密码格式不正确
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_passinfo"));
        } else if (!newPassword1.equals(newPassword2)) { //两次输入的密码不一样
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_passsureinfo"));
        } else {
            requestResetPwd();
        }
    }

    private void requestResetPwd() {
        ProgressDialogUtil.startLoad(mActivity, "");
        if (!pwdRest) {  //防止重复提交重置请求
            // Arguments are the code, the address, the new password and its repeat.
            MarketAPI.pwdRest(mActivity, this, etIdentifyingCode.getText().toString().trim(),
                    bindAddress, etPassword.getText().toString().trim(),
                    etRepeatPassword.getText().toString().trim());
            pwdRest = true;
        }
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the dialog;
     * showToastTips posts there, so the toasts, dismiss and finish all run on that thread.
     */
    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // obj always comes from showToastTips as a String.
            String tips = (String) msg.obj;
            switch (msg.what) {
                // 2001 and 2002 fall through to the same toast-only handling.
                case 2001:  //验证码已发送
                case 2002:  //验证码获取失败
                    ToastUtil.showShortToast(mActivity, tips);
                    break;
                // The order is toast, dismiss, finish the host activity, then checkLogin, so the
                // login check runs after this screen has closed.
                case 3001:  //密码重置成功
                    ToastUtil.showShortToast(mActivity, tips);
                    dismissDialog();
                    //关闭当前activity
                    getActivity().finish();
                    //检查登录
                    gMcenter.checkLogin();
                    break;
                case 3002:  //密码重置失败
                    ToastUtil.showShortToast(mActivity, tips);
                    break;
                // 4001 and 4002 are posted only from the ACTION_ACCOUNT_FIND branch of onSuccess.
                case 4001:  //账号找回成功
                    ToastUtil.showShortToast(mActivity, tips);
                    dismissDialog();
                    //关闭当前activity
                    getActivity().finish();
                    //检查登录
                    gMcenter.checkLogin();
                    break;
                case 4002:  //账号找回失败
                    ToastUtil.showShortToast(mActivity, tips);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The message code picks the branch in mHandler, and tips becomes the toast text.
     */
    protected void showToastTips(int mWhat, String tips) {
        Message msg = mHandler.obtainMessage();
        msg.what = mWhat;
        msg.obj = tips;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onSuccess(int method, Object result) {
        // Each branch first clears its in-flight flag and stops the loader, so a new request is
        // possible whatever the result.
        switch (method) {
            case MarketAPI.ACTION_VERIFY_CODE:    //发送验证码
                getCode = false;
                ProgressDialogUtil.stopLoad();
                // A null or empty result leaves oldTime as it is, so the 60 s wait still applies
                // and no toast is shown.
                if (result != null && result.toString().length() > 0) {
                    try {
                        String decoded = Utils.jsonDecoder(result.toString());
                        if (decoded != null) {
                            JSONObject jsonobject = new JSONObject(decoded);
                            int code = jsonobject.getInt("code");
                            // Code 1 means sent, and the address is appended to the message. Any
                            // other code resets oldTime so the user can retry at once; the email
                            // or the phone message is chosen by whether the address contains '@'.
                            if (code == 1) {
                                showToastTips(2001, MResource.getStringByString(mActivity, "game_sdk_win_account_sendsuc") + bindAddress);
                            } else {
                                oldTime = -1;
                                if (bindAddress.indexOf("@") != -1) {
                                    showToastTips(2002, MResource.getStringByString(mActivity, "game_sdk_win_account_emailnobind"));
                                } else {
                                    showToastTips(2002, MResource.getStringByString(mActivity, "game_sdk_win_account_phonenobind"));
                                }
                            }
                        } else {  //验证码获取失败,获取间隔重新倒计时
                            // The decoder returned null, which counts as a failed send, so the
                            // wait is cleared too.
                            oldTime = -1;
                            showToastTips(2002, MResource.getStringByString(mActivity, "game_sdk_win_account_senderr"));
                        }
                    } catch (Exception exp) { //验证码获取失败,获取间隔重新倒计时
                        oldTime = -1;
                        exp.printStackTrace();
                        showToastTips(2002, MResource.getStringByString(mActivity, "game_sdk_win_account_senderr"));
                    }
                }
                break;
            case MarketAPI.ACTION_PWD_RESET:   //重置密码
                pwdRest = false;
                ProgressDialogUtil.stopLoad();
                // Code 1 leads to 3001, which closes the dialog and activity. Code -2 and every
                // other code show different failure strings. A null decode or a parse exception
                // shows nothing.
                if (result != null && result.toString().length() > 0) {
                    try {
                        String decoded = Utils.jsonDecoder(result.toString());
                        if (decoded != null) {
                            JSONObject jsonobject = new JSONObject(decoded);
                            int code = jsonobject.getInt("code");
                            if (code == 1) {
                                showToastTips(3001, MResource.getStringByString(mActivity, "game_sdk_win_pass_resetsuc"));
                            } else if (code == -2) {
                                showToastTips(3002, MResource.getStringByString(mActivity, "game_sdk_win_pass_is_sample"));
                            } else {
                                showToastTips(3002, MResource.getStringByString(mActivity, "game_sdk_win_pass_reseterr"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case MarketAPI.ACTION_ACCOUNT_FIND:   //账号找回
                accountFind = false;
                ProgressDialogUtil.stopLoad();
                // Code 1 leads to 4001 with the address appended; other codes lead to 4002. A null
                // decode or a parse exception shows nothing.
                if (result != null && result.toString().length() > 0) {
                    try {
                        String decoded = Utils.jsonDecoder(result.toString());
                        if (decoded != null) {
                            JSONObject jsonobject = new JSONObject(decoded);
                            int code = jsonobject.getInt("code");
                            if (code == 1) {
                                showToastTips(4001, MResource.getStringByString(mActivity, "game_sdk_win_pass_findaccountsuc") + bindAddress);
                            } else {
                                showToastTips(4002, MResource.getStringByString(mActivity, "game_sdk_win_pass_findaccounterr"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int method, int statusCode) {
        // Network errors only clear the flags and the loader, with no toast; oldTime is kept, so a
        // failed code request still counts toward the 60 s wait.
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
            default:
                break;
        }
    }

    public void showDialog(FragmentManager fm) {
        // The fragment is added by transaction with its own toString() as tag, so each instance
        // gets its own tag. commitAllowingStateLoss lets this run after the activity saved its
        // state, at the cost of the transaction being lost on restore.
        fm.beginTransaction().add(this, toString()).commitAllowingStateLoss();
    }

    public void dismissDialog() {
        // getDialog() is null before the dialog exists, and then nothing happens.
        if (getDialog() != null)
            getDialog().dismiss();
    }

    /**
     * An inner class that reaches btnRegainCode and mActivity from the enclosing dialog.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Also called directly from onDestroy after cancel, so the button is restored there
            // too.
            btnRegainCode.setText(MResource.getStringByString(mActivity, "game_sdk_win_pass_recheck"));
            btnRegainCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            btnRegainCode.setClickable(false);
            // Integer division of the remaining time: 42,300 ms left gives 42 followed by the
            // seconds string.
            btnRegainCode.setText(millisUntilFinished / 1000 + MResource.getStringByString(mActivity, "game_sdk_time_second"));
        }
    }
}
