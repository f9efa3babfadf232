/*
 * Shows a fixed-size, non-cancelable real-name verification dialog in which the user enters a name
 * and an ID number and submits them to the server. show adds the fragment, onCreateView inflates
 * and wires the views, onActivityCreated applies stored preferences and config, and onResume sizes
 * and styles the window. identityAuth validates the input and calls MarketAPI.bindShiming with
 * this dialog as listener. onSuccess and onError stop the progress indicator and hand the reply to
 * getResultCode, which turns it into a message code. mHandler then shows a toast, or on success
 * saves state, dismisses the dialog and may show a LoginTipDialog.
 */
package com.belnedor.sdk.window;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class IdentityAuthDialog extends DialogFragment implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {
    private Activity mActivity;
    private ImageView ivBack;
    private ImageView ivDismiss;
    private TextView tvNotice;
    private ClearEditText etName;
    private ClearEditText etIdNumber;
    private Button btnIdentityAuth;
    private ImageView ivIsNotice;
    private LinearLayout llIsNotice;
    private GMcenter mCenter;
    /**
     * mHandler switches on these values. Codes 4, 5 and 6 are passed through unchanged.
     */
    private final int BIND_SUCCESS = 200;
    private final int REGISTER_EXISTED = 400;
    /**
     * Server codes 0, 2 and 3, unparsable or empty replies, and failed calls all end in this one
     * generic failure toast.
     */
    private final int BIND_ERROR = 0;
    /**
     * Dialog size in dp; onResume converts both values through Utils.dip2px before setting the
     * window layout.
     */
    private int designWidth = 350;
    private int designHeight = 325;

    public IdentityAuthDialog() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = inflater.inflate(MResource.getIdByLayout(mActivity, "game_sdk_dialog_identity_auth"), null);
        initView(view);
        // This must run before the view is returned and the window is shown, since window features
        // cannot be requested after content has been added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = MResource.getIdByStyle(mActivity, "game_sdk_MyAnim");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCenter = GMcenter.getInstance(mActivity);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, so back presses and outside touches never close the dialog; it
        // closes only through iv_back, iv_dismiss or a successful verification.
        getDialog().setCancelable(false);
        getDialog().getWindow().setLayout(Utils.dip2px(mActivity, designWidth), Utils.dip2px(mActivity, designHeight));
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // With dimAmount at 0, the FLAG_DIM_BEHIND flag set next leaves the activity behind at
        // full brightness.
        lp.dimAmount = 0f;//背景不变暗
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
    }

    private void initData() {
        // The check image mirrors the stored don't-remind choice: paychecked when it is set,
        // unpaychecked otherwise.
        if (SpModel.isCloseIdentityAuthNotice(mActivity)) {
            ivIsNotice.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_paychecked"));
        } else {
            ivIsNotice.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_unpaychecked"));
        }
        // When ISOPENSHIMING is 2, both the close button and the don't-remind row are hidden, so
        // iv_back and a successful verification remain the only ways out.
        if (GMcenter.getConfigInfo().getISOPENSHIMING() == 2) {
            ivDismiss.setVisibility(View.GONE);
            llIsNotice.setVisibility(View.GONE);
        }
    }

    private void initView(View view) {
        ivBack = view.findViewById(MResource.getIdById(mActivity, "iv_back"));
        ivDismiss = view.findViewById(MResource.getIdById(mActivity, "iv_dismiss"));
        tvNotice = view.findViewById(MResource.getIdById(mActivity, "tv_notice"));
        etName = view.findViewById(MResource.getIdById(mActivity, "et_name"));
        etIdNumber = view.findViewById(MResource.getIdById(mActivity, "et_id_number"));
        btnIdentityAuth = view.findViewById(MResource.getIdById(mActivity, "btn_identity_auth"));
        ivIsNotice = view.findViewById(MResource.getIdById(mActivity, "iv_is_notice"));
        llIsNotice = view.findViewById(MResource.getIdById(mActivity, "ll_is_notice"));
        ivBack.setOnClickListener(this);
        ivDismiss.setOnClickListener(this);
        btnIdentityAuth.setOnClickListener(this);
        ivIsNotice.setOnClickListener(this);
        llIsNotice.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids come from name lookups at runtime rather than from constants, which is why this is
        // an if-else chain and not a switch.
        if (id == MResource.getIdById(mActivity, "iv_back")) {
            dismissDialog();
        } else if (id == MResource.getIdById(mActivity, "iv_dismiss")) {
            dismissDialog();
            // Closing through iv_dismiss chains to LoginTipDialog only when ISCHECK is 0,
            // ISBANDINGPHONE is greater than 1 and the safety notice has not been turned off;
            // iv_back never does.
            if (GMcenter.getConfigInfo().getISCHECK() == 0 && GMcenter.getConfigInfo().getISBANDINGPHONE() > 1) {
                if (!SpModel.isCloseSafeNotice(mActivity)) {//未勾选不再提醒
                    new LoginTipDialog().show(mActivity);
                }
            }
        } else if (id == MResource.getIdById(mActivity, "btn_identity_auth")) {
            identityAuth();
        } else if (id == MResource.getIdById(mActivity, "ll_is_notice") || id == MResource.getIdById(mActivity, "iv_is_notice")) {
            // Toggles the stored don't-remind flag: the image is set for the new value !b and then
            // !b is saved, so the display and the preference stay in step.
            boolean b = SpModel.isCloseIdentityAuthNotice(mActivity);
            if (b) {
                ivIsNotice.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_unpaychecked"));
            } else {
                ivIsNotice.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_paychecked"));
            }
            SpModel.setCloseIdentityAuthNotice(mActivity, !b);
        }
    }

    /**
     * 实名认证
     */
    private void identityAuth() {
        String name = etName.getText().toString().trim();
        String idNumber = etIdNumber.getText().toString().trim();
        // The ID number is checked before the name, so when both are wrong only the ID toast
        // appears and no request is sent.
        if (!ToolsUtil.checkSfz(idNumber)) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_sfzinfo"));
            return;
        }
        if (name != null && !name.equals("")) {
            String info = Utils.getJsonInfoByShiming("shiming", mActivity, name.trim(), idNumber,
                    GMcenter.getConfigInfo());
            // The loader started here is stopped in onSuccess or onError, and only for
            // ACTION_SHIMING.
            ProgressDialogUtil.startLoad(mActivity, "");
            MarketAPI.bindShiming(mActivity, this, URLEncoder.encode(Utils.toEncode(info)));
        } else {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_realname"));
        }
    }

    public void show(Activity activity) {
        // Uses the instance's toString as the fragment tag and commits with
        // commitAllowingStateLoss, so the add is not refused after the activity has saved its
        // state, though the fragment can then be lost on restore.
        activity.getFragmentManager().beginTransaction().add(this, this.toString()).commitAllowingStateLoss();
    }

    public void dismissDialog() {
        dismiss();
    }

    /**
     * 根据返回int值判断错误
     */
    private void getResultCode(String jsonString) {
        JSONObject json;
        int code = 0;
        try {
            json = new JSONObject(jsonString);
            // birthday is read after code and only when the reply has one, so error replies and
            // success replies without it keep their code.
            code = json.getInt("code");
            if (json.has("birthday")) {
                String birthday = json.getString("birthday");
                GMcenter.getInstance(mActivity).setBirthday(birthday);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any parse failure, including a missing or non-integer code, is treated as code 0 and
            // reported as BIND_ERROR.
            code = 0;
        }
        // Example: {"code":5} sends message 5, which shows the ID-information toast. Codes outside
        // 0 to 6 reach default and send nothing, so the user only sees the loader close.
        switch (code) {
            case 1:
                //验证成功
                mHandler.sendMessage(mHandler.obtainMessage(BIND_SUCCESS));
                GMcenter.getInstance(mActivity).setAuthentication(true);
                break;
            case 2:
                mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));
                break;
            case 3:
                mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));
                break;
            case 4:
                //姓名为空
                mHandler.sendMessage(mHandler.obtainMessage(4));
                break;
            case 5:
                //身份证信息有误
                mHandler.sendMessage(mHandler.obtainMessage(5));
                break;
            case 6:
                mHandler.sendMessage(mHandler.obtainMessage(6));
                break;
            // 未知错误
            case 0:
                mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));
                break;
            default:
                break;
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the dialog and handles every result there, whatever thread the API callback used.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BIND_SUCCESS:
                    // On success, the user stored under SpModel.getUserName is marked as verified
                    // and a toast is shown. The dialog then closes and the same LoginTipDialog
                    // rule as for iv_dismiss is applied.
                    SpModel.setShiMingByUser(mActivity, SpModel.getUserName(mActivity), true);
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_shiming_success"));
                    dismissDialog();
                    if (GMcenter.getConfigInfo().getISCHECK() == 0 && GMcenter.getConfigInfo().getISBANDINGPHONE() > 1) {
                        if (!SpModel.isCloseSafeNotice(mActivity)) {//未勾选不再提醒
                            new LoginTipDialog().show(mActivity);
                        }
                    }
                    break;
                case BIND_ERROR:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_shiming_error"));
                    break;
                case 4:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_realname"));
                    break;
                case 5:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_sfzinfo"));
                    break;
                case 6:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_check_fail"));
                    break;
            }
        }
    };

    @Override
    public void onSuccess(int method, Object obj) {
        switch (method) {
            case MarketAPI.ACTION_SHIMING:
                ProgressDialogUtil.stopLoad();
                // A null or empty reply counts as failure. Exceptions other than JSONException
                // thrown while handling the reply, such as from setBirthday, are also turned into
                // BIND_ERROR here.
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        getResultCode(obj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));
                    }
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));
                }
                break;
        }
    }

    /**
     * statusCode is not inspected, so any failure of the verification call gives the same generic
     * error toast; other method values are ignored.
     */
    @Override
    public void onError(int method, int statusCode) {
        switch (method) {
            case MarketAPI.ACTION_SHIMING:
                ProgressDialogUtil.stopLoad();
                mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));
                break;
        }
    }
}
