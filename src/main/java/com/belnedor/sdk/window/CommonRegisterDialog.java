/*
 * Registers a new account. The user enters an account and a password twice, the input is checked
 * locally, and a register request goes out through MarketAPI with this dialog as the callback. The
 * decoded reply's "code" becomes a handler message; on success the handler saves the name and
 * password, sets login type "1", opens LoginDialog and closes itself. The save button captures the
 * form layout as a bitmap and stores it in the gallery, and the back icon returns to LoginDialog
 * without registering.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.app.DialogFragment;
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

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.SpModel;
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

public class CommonRegisterDialog extends DialogFragment implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {

    private Activity mActivity;

    private int designWidth = 350;
    private int designHeight = 300;

    private ImageView ivBack;
    private ClearEditText etAccount;
    private ClearEditText etPassword;
    private ClearEditText etRepeatPassword;
    private Button btnRegister;
    private Button btnSave;
    private RelativeLayout rlCommonRegister;

    /**
     * what 0 is success, 1 is an account that already exists, and 2 is any other result. Case 0
     * reads the fields again when it runs, so the saved credentials are the field contents at that
     * moment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_register_success"));
                    SpModel.setUserName(mActivity, etAccount.getText().toString().trim());
                    SpModel.setPassword(mActivity, etPassword.getText().toString().trim());
                    // The next dialog is shown before this one is dismissed.
                    new LoginDialog(true,GMcenter.getConfigInfo()).showDialog(mActivity.getFragmentManager());
                    SpModel.setLoginType(mActivity,"1");
                    dismissDialog();
                    break;
                case 1:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_register_accountexist"));
                    break;
                case 2:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_register_error"));
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = inflater.inflate(MResource.getIdByLayout(mActivity, "game_sdk_dialog_common_register"),null);
        initView(view);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Not cancelable, so leaving takes the back icon or a successful registration.
        getDialog().setCancelable(false);
        getDialog().getWindow().setLayout(
                Utils.dip2px(mActivity, designWidth),
                Utils.dip2px(mActivity, designHeight)
        );
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Window window = this.getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A zero dim amount with FLAG_DIM_BEHIND set leaves the content behind the dialog
        // undimmed.
        lp.dimAmount = 0.0f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
    }

    private void initView(View view) {
        ivBack = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_back"));
        etAccount = (ClearEditText) view.findViewById(MResource.getIdById(mActivity, "et_account"));
        etPassword = (ClearEditText) view.findViewById(MResource.getIdById(mActivity, "et_password"));
        etRepeatPassword = (ClearEditText) view.findViewById(MResource.getIdById(mActivity, "et_repeat_password"));
        btnRegister = (Button) view.findViewById(MResource.getIdById(mActivity, "btn_register"));
        btnSave = (Button) view.findViewById(MResource.getIdById(mActivity, "btn_save_screen"));
        // Root layout that the save button renders to a bitmap.
        rlCommonRegister = (RelativeLayout) view.findViewById(MResource.getIdById(mActivity, "rl_common_register"));
        ivBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // View ids are looked up by name through MResource, so they are compared at runtime in an
        // if chain.
        if(id == MResource.getIdById(mActivity, "iv_back")){
            new LoginDialog(true,GMcenter.getConfigInfo()).showDialog(getFragmentManager());
            SpModel.setLoginType(mActivity,"1");
            dismissDialog();
        }  else if(id == MResource.getIdById(mActivity, "btn_register")){
            register(etAccount.getText().toString().trim(),etPassword.getText().toString().trim(),etRepeatPassword.getText().toString().trim());
        } else if(id == MResource.getIdById(mActivity, "btn_save_screen")) {
            // Renders the current form, typed account included, to a bitmap and saves it, then
            // shows the success toast.
            Utils.saveImageToGallery(mActivity,Utils.loadBitmapFromView(rlCommonRegister));
            ToastUtil.showShortToast(mActivity,MResource.getStringByString(mActivity, "game_sdk_win_save_success"));
        }
    }

    private void register(String username, String password, String repeatPassword) {
        // Checks stop at the first failure: account format, then password format, then a match
        // with the repeat field, each with its own toast.
        if (!ToolsUtil.checkAccount(username)) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_accinfo"));
        } else if (!ToolsUtil.checkPassword(password)) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_passinfo"));
        } else if (!password.equals(repeatPassword)) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_passsureinfo"));
        } else {
            // The spinner is stopped in onSuccess or onError for ACTION_REGISTER_ACTION.
            ProgressDialogUtil.startLoad(mActivity, "");
            MarketAPI.register(mActivity, this, URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("reg", mActivity, username, password, GMcenter.getConfigInfo()))));
        }
    }

    private void getResultCode(String result) {
        // 233 is a fallback that is neither 1 nor -3, so a reply that cannot be parsed ends in the
        // generic error message.
        int code = 233;
        try {
            JSONObject jsonObject = new JSONObject(result);
            code = jsonObject.getInt("code");
            // Throws when "sessionid" is missing, but code is already assigned by then, so
            // {"code":1} without it still reaches case 1.
            jsonObject.getString("sessionid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        switch (code) {
            case 1:
                Message msg0 = new Message();
                msg0.what = 0;
                mHandler.sendMessage(msg0);
                break;
            case -3:   //账号已注册
                Message msg1 = new Message();
                msg1.what = 1;
                mHandler.sendMessage(msg1);
                break;

            default:
                mHandler.sendEmptyMessage(2);
                break;

        }
    }

    @Override
    public void onSuccess(int method, final Object obj) {
        switch (method) {
            case MarketAPI.ACTION_REGISTER_ACTION:

                ProgressDialogUtil.stopLoad();
                // A null or empty reply only stops the spinner; no message is posted.
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        // Exceptions from decoding are caught here, so no toast follows them.
                        getResultCode(Utils.jsonDecoder(obj.toString()));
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
    public void onError(int method, int statusCode)
    {
        switch (method)
        {
            case MarketAPI.ACTION_REGISTER_ACTION:
                // A failed request only stops the spinner; no toast is shown.
                ProgressDialogUtil.stopLoad();
                break;
        }
    }

    public void dismissDialog() {
        dismiss();
    }

    public void show(Activity activity) {
        show(activity.getFragmentManager(),toString());
    }
}
