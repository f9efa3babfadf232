/*
 * Runs one-key registration. On opening, it asks the server for a generated username and password,
 * fills them into the fields, and lets the player save a screenshot of the credentials or submit
 * them. Server replies arrive through the ApiRequestListener callbacks, which stop the progress
 * spinner and pass the outcome as a Message to mHandler. mHandler shows a toast, or on success
 * stores the credentials, closes the dialog and host activity, and starts GMcenter.checkLogin.
 * isRequest stops a second submit while a registration request is still pending.
 */
package com.belnedor.sdk.window;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.LoginListener;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.ToolsUtil;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.widget.ClearEditText;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class OneRegisterDialog extends DialogFragment implements ApiAsyncTask.ApiRequestListener {

    private ImageView ivBack;
    private TextView tvTitle, tvNotice;
    private Button btnSave, btnRegister;
    private Activity mActivity;
    private ClearEditText etUserName, etPassword;
    private GMcenter gMcenter;
    private RelativeLayout rlOnekeyRegister;
    private LoginListener loginListener;
    /**
     * Passed into the request body built in register; it stays null when the dialog is made with
     * the no-argument constructor.
     */
    private ConfigInfo configInfo;
    private int designWidth = 350;
    private int designHeight=270;

    /**
     * These are message codes for mHandler, not the server's result codes; getResultCode maps
     * server codes 1, 0 and -3 onto 200, 0 and 400.
     */
    private static final int REGISTER_ERROR = 0;
    private static final int REGISTER_SUCCESS = 200;
    private static final int REGISTER_EXISTED = 400;
    /**
     * True from submitting a registration until onSuccess or onError for ACTION_REGISTER_ONE
     * clears it.
     */
    private boolean isRequest;

    public OneRegisterDialog(LoginListener loginListener, ConfigInfo configInfo) {
        this.loginListener = loginListener;
        this.configInfo = configInfo;
    }


    /**
     * The framework uses this empty constructor when it re-creates the fragment, and in that case
     * loginListener and configInfo are left null.
     */
    public OneRegisterDialog() {

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mActivity=getActivity();
        View mView = inflater.inflate(MResource.getIdByLayout(mActivity, "game_sdk_dialog_one_register"),null);
        initView(mView);
        // The spinner started here is stopped in onSuccess or onError once the username request
        // answers.
        ProgressDialogUtil.startLoad(mActivity,"");
        MarketAPI.oneKeyUserName(mActivity, this);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = MResource.getIdByStyle(mActivity,"game_sdk_MyAnim");
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set after onCreateView has already sent the username request, so any code that uses
        // gMcenter depends on this having run.
        gMcenter = GMcenter.getInstance(mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Not cancelable, so the way out is the back icon, which also finishes the host and
        // restarts the login check.
        getDialog().setCancelable(false);
        getDialog().getWindow().setLayout(Utils.dip2px(mActivity,designWidth), Utils.dip2px(mActivity,designHeight));
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.0f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
    }

    private void initView(View mView) {
        ivBack = (ImageView) mView.findViewById(MResource.getIdById(mActivity, "iv_back"));
        tvTitle = (TextView) mView.findViewById(MResource.getIdById(mActivity, "tv_title"));
        tvNotice = (TextView) mView.findViewById(MResource.getIdById(mActivity, "tv_notice"));
        etUserName = (ClearEditText) mView.findViewById(MResource.getIdById(mActivity, "et_user_name"));
        etPassword = (ClearEditText) mView.findViewById(MResource.getIdById(mActivity, "et_password"));
        btnRegister = (Button) mView.findViewById(MResource.getIdById(mActivity, "btn_register"));
        btnSave = (Button) mView.findViewById(MResource.getIdById(mActivity, "btn_save_screen"));
        rlOnekeyRegister = (RelativeLayout) mView.findViewById(MResource.getIdById(mActivity, "rl_onekey_register"));

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                // After finishing the host, checkLogin is called on GMcenter to continue the login
                // flow.
                mActivity.finish();
                gMcenter.checkLogin();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renders the credentials area to a bitmap and saves it to the gallery, so the
                // player keeps a record of the generated account.
                Utils.saveImageToGallery(mActivity, Utils.loadBitmapFromView(rlOnekeyRegister));
                ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity,"game_sdk_win_save_success"));
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password field is passed as both password and repassword, so no separate
                // confirmation is asked for.
                register(etUserName.getText().toString().trim(),
                        etPassword.getText().toString().trim(),
                        etPassword.getText().toString().trim());
                // The snapshot and success toast run right after the call regardless of whether
                // register passed validation or sent a request.
                Utils.saveImageToGallery(mActivity, Utils.loadBitmapFromView(rlOnekeyRegister));
                ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity,"game_sdk_win_save_success"));
            }
        });
    }


    /**
     * 马上注册
     *
     * @param username
     * @param password
     * @param repassword
     */
    private void register(String username, String password, String repassword) {
        // Both the account and the password must pass the ToolsUtil checks before anything is
        // sent; a failure shows a toast and stops.
        if (!ToolsUtil.checkAccount(username)) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity,"game_sdk_win_account_accinfo"));
            return;
        }
        if (!ToolsUtil.checkPassword(password)) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity,"game_sdk_win_account_passinfo"));
            return;
        }
        if (!isRequest) {
            // The request body is built as JSON with the "reg" action, passed through
            // Utils.toEncode, and then URL-encoded with the platform default charset.
            String jsonInfo = Utils.getJsonInfo("reg", mActivity, username, password, configInfo);
            ProgressDialogUtil.startLoad(mActivity,"");
            MarketAPI.registerOne(mActivity, OneRegisterDialog.this, URLEncoder.encode(Utils.toEncode(jsonInfo)));
            // Set after the call, so any taps while the request is pending are ignored until a
            // callback resets it.
            isRequest = true;
        }
    }

    private void getResultCode(String resultInfo) {
        // Stays 0 if parsing fails, which sends REGISTER_ERROR.
        int code = 0;
        try {
            code = new JSONObject(resultInfo).getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Server codes other than 1, 0 and -3 send no message, so the player sees no result for
        // them.
        switch (code) {
            case 1:
                //注册成功
                mHandler.sendMessage(mHandler.obtainMessage(REGISTER_SUCCESS));
                break;
            case 0:
                //注册失败
                mHandler.sendMessage(mHandler.obtainMessage(REGISTER_ERROR));
                break;
            case -3:
                // For example, a reply of {"code":-3} sends REGISTER_EXISTED and shows the
                // account-exists toast.
                mHandler.sendMessage(mHandler.obtainMessage(REGISTER_EXISTED));
                break;
        }
    }

    @Override
    public void onSuccess(int action, Object obj) {
        Utils.E("ACTION_REGISTER_ONE  "+action);
        // Stops the spinner for both request types before branching.
        ProgressDialogUtil.stopLoad();
        switch (action) {
            case MarketAPI.ACTION_REGISTER_ONE:
                isRequest=false;
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        // The registration reply is decoded by Utils.jsonDecoder first; any
                        // exception there or in parsing is reported as REGISTER_ERROR.
                        getResultCode(Utils.jsonDecoder(obj.toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendMessage(mHandler.obtainMessage(REGISTER_ERROR));
                    }
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(REGISTER_ERROR));
                }
                break;
            // The username reply is read as plain JSON, without the jsonDecoder step used for
            // registration.
            case MarketAPI.ACTION_ONEKEY_RANDOM_USERNAME:
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        JSONObject accountInfo = new JSONObject(obj.toString());
                        if (Utils.checkInt(accountInfo.get("code")) == 1) {
                            String pre_username = Utils.checkEmpty(accountInfo.get("username"));
                            String pre_password = Utils.checkEmpty(accountInfo.get("password"));
                            // An empty value leaves that field as it is, so a partial reply fills
                            // only what it provides.
                            if (!pre_username.equals("")) {
                                etUserName.setText(pre_username);
                            }
                            if (!pre_password.equals("")) {
                                etPassword.setText(pre_password);
                            }
                            // Moves the cursor to the end of the filled username.
                            etUserName.setSelection(etUserName.getText().length());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    private void getSessionId(String resultInfo) {
        String sessionid = null;
        int code = 0;
        int uid=0;
        int ISCHECK = 0;
        int ISSHIMING = 0;
        // Any missing key stops parsing at that point; code keeps whatever was read so far, and it
        // stays 0 if "code" itself fails.
        try {
            JSONObject jsonObject = new JSONObject(resultInfo);
            code = jsonObject.getInt("code");
            sessionid = jsonObject.getString("sessionid");
           ISCHECK = jsonObject.getInt("ischeck");
           ISSHIMING = jsonObject.getInt("isshiming");
           uid=jsonObject.getInt("uid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (code == 1) {
            SpModel.setSessionId(mActivity, sessionid);
            // On code 1, the session id, uid and the ISCHECK/ISSHIMING flags are stored in SpModel
            // and GMcenter before the message is sent.
            GMcenter.getInstance(mActivity).setUid(uid);
            GMcenter.getConfigInfo().setISCHECK(ISCHECK);
            GMcenter.getConfigInfo().setISSHIMING(ISSHIMING);
            Message message = new Message();
            message.what = code;
            message.obj = SpModel.getUserName(mActivity);
            mHandler.sendMessage(message);
        } else {
            Utils.E("first Login Error");
        }
    }

    @Override
    public void onError(int action, int statusCode) {
        Utils.E("ACTION_REGISTER_ONE  "+action+"  statusCode  "+statusCode);
        ProgressDialogUtil.stopLoad();
        // Only the registration request clears isRequest and reports an error; a failed username
        // request only stops the spinner.
        switch (action) {
            case MarketAPI.ACTION_REGISTER_ONE:
                isRequest=false;
                mHandler.sendMessage(mHandler.obtainMessage(REGISTER_ERROR));
                break;
        }
    }

    /**
     * Created with the Looper of the thread that builds the dialog, so messages sent from the
     * request callbacks are handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REGISTER_SUCCESS:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity,"game_sdk_win_register_success"));
                    // The edit texts are read after dismiss; the view objects are still held in
                    // fields, so their text is still available.
                    dismissDialog();
                    SpModel.setUserName(mActivity, etUserName.getText().toString().trim());
                    SpModel.setPassword(mActivity, etPassword.getText().toString().trim());
                    // Login type "1" is stored along with the saved username and password before
                    // the host is finished and the login check starts.
                    SpModel.setLoginType(mActivity, "1");
                    mActivity.finish();
                    gMcenter.checkLogin();
                    break;
                case REGISTER_ERROR:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity,"game_sdk_win_register_error"));
                    break;
                case REGISTER_EXISTED:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity,"game_sdk_win_register_accountexist"));
                    break;
            }
        }
    };

    public void showDialog(FragmentManager manager) {
        // Adds the fragment with commitAllowingStateLoss, the same way LoginTipDialog.show does,
        // so showing it after state save does not throw.
        manager.beginTransaction().add(this,toString()).commitAllowingStateLoss();
    }

    public void dismissDialog() {
        dismiss();
    }
}
