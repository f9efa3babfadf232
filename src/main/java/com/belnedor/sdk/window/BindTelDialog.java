/*
 * Binds a phone number to the current account in two server round trips. The user enters a number,
 * picks an area from a drop-down list and asks for a verification code, then submits that code to
 * bind. Each request goes through MarketAPI with this dialog as the callback. onSuccess and
 * onError clear that action's in-flight flag and post a message to mHandler, which shows toasts
 * and, after a successful bind, notifies the account listener and closes the dialog. A 60-second
 * timer limits how often codes can be requested.
 */
package com.belnedor.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.OnAccountManagerListener;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.ToolsUtil;
import com.belnedor.sdk.util.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class BindTelDialog extends DialogFragment implements ApiAsyncTask.ApiRequestListener {

    /**
     * Receives OnSettingComplete(1) after a successful bind; only the two-argument constructor
     * sets it.
     */
    private OnAccountManagerListener mOnAccountManagerListener;

    /**
     * Set in onActivityCreated and read by both request builders, so requests rely on that
     * lifecycle step having run.
     */
    private GMcenter gMcenter;

    /**
     * Taken from getActivity() in onCreateView and used after that for resources, toasts and
     * requests.
     */
    private Activity mActivity;

    private PopupWindow.OnDismissListener onDismissListener;

    private ImageView ivDismiss;

    private EditText etTel;
    private EditText etIdentifyingCode;
    private TextView tvArea;
    private ListView lvAreaList;

    /**
     * True while a verification-code request is in flight; it blocks a second request until
     * onSuccess or onError for ACTION_VERIFY_CODE clears it.
     */
    private boolean checkCode;
    /**
     * The same in-flight guard for the bind request; toCheckVerifyCode sets it and the
     * ACTION_ACCOUNT_BIND callbacks clear it.
     */
    private boolean bindAccount;

    /**
     * Area code sent with both requests; it stays empty until the user picks an entry from the
     * list.
     */
    private String mAreaCode = "";
    /**
     * Timestamp in seconds, not milliseconds, of the last counted code request; -1 means none
     * counts, so the next request goes out at once.
     */
    private long oldTime = -1;

    /**
     * Dialog size in dp; onResume converts it to pixels.
     */
    private int designWidth = 350;
    private int designHeight = 300;

    /**
     * Handles all user feedback from the request callbacks. 2001 is bind success (toast, listener,
     * dismiss); 2002, 2003 and 3001 only toast; 2018 is an area pick whose obj holds the list
     * index as text. The no-argument constructor ties it to the looper of the thread that builds
     * the fragment.
     */
    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The cast runs for every message, and every sender puts a String in obj.
            String tips = (String) msg.obj;
            switch (msg.what) {
                case 2001:
                    ToastUtil.showShortToast(mActivity, tips);
                    mOnAccountManagerListener.OnSettingComplete(1);
                    dismissDialog();
                    break;
                case 2002:
                    ToastUtil.showShortToast(mActivity, tips);
                    break;
                case 2003:
                case 3001:
                    ToastUtil.showShortToast(mActivity, tips);
                    break;
                case 2018:
                    dropdowcountrySelected(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * The no-argument form leaves the listener and both area lists null, so loadData then gives
     * the list no adapter.
     */
    public BindTelDialog() {
    }

    public BindTelDialog(Context context, OnAccountManagerListener onAccountManagerListener) {
        mOnAccountManagerListener = onAccountManagerListener;
        // Names and codes are matched by index in dropdowcountrySelected, so both lists must keep
        // the same order.
        this.mAreaNameList = getCountrys(context);
        this.mAreaCodeList = ConfigInfo.getCountryCodes();
    }

    /**
     * Posting through mHandler, instead of toasting directly, runs the feedback on the handler's
     * thread whichever thread the callback comes from.
     */
    protected void showToastTips(int what, String msg) {
        Message message = mHandler.obtainMessage();
        message.what = what;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        // The layout and view ids are looked up by name at runtime through MResource.
        View view = inflater.inflate(MResource.getIdByLayout(mActivity, "game_sdk_dialog_bind_tel"), null);
        initView(view);
        // requestWindowFeature must run before the dialog's content is set, so it stays in
        // onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = MResource.getIdByStyle(mActivity, "game_sdk_MyAnim");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here, after the views exist; the button handlers read it, so requests depend on this
        // step.
        gMcenter = GMcenter.getInstance(mActivity);
        loadData();
        // Starts by showing the second name entry while mAreaCode stays empty; the code list is
        // read only after the user picks an item.
        tvArea.setText(MResource.getStringByString(mActivity,"game_sdk_win_account_country_dalu"));
        mAreaCode = "";
        // When this config value is 2, the close icon is hidden, so the dialog can only be left
        // through the back icon or a successful bind.
        if(GMcenter.getConfigInfo().getISBANDINGPHONE() == 2){
            ivDismiss.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The back key and outside touches do not close the dialog; only the icons or a successful
        // bind do.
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
        ImageView ivBack = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_back"));
        ivDismiss = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_dismiss"));
        TextView tvTitle = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_title"));
        TextView tvAccount = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_account"));
        tvArea = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_area"));
        ImageView ivAreaList = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_area_list"));
        etTel = (EditText) view.findViewById(MResource.getIdById(mActivity, "et_tel"));
        etIdentifyingCode = (EditText) view.findViewById(MResource.getIdById(mActivity, "et_identifying_code"));
        Button btnSendCode = (Button) view.findViewById(MResource.getIdById(mActivity, "btn_send_code"));
        Button btnNext = (Button) view.findViewById(MResource.getIdById(mActivity, "btn_next"));
        TextView tvNotice = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_notice"));
        lvAreaList = (ListView) view.findViewById(MResource.getIdById(mActivity, "lv_area_list"));

        tvAccount.setText(MResource.getStringByString(mActivity, "game_sdk_win_account_curacc") + SpModel.getUserName(mActivity));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes this dialog and opens LoginTipDialog in its place.
                BindTelDialog.this.dismissDialog();
                new LoginTipDialog().show(getActivity());
            }
        });
        ivDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindTelDialog.this.dismissDialog();
            }
        });
        ivAreaList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lvAreaList.getVisibility() == View.VISIBLE) {
                    hideCountryList();
                } else {
                    showCountryList();
                }
            }
        });
        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindTelDialog.this.getVerifyCode();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindTelDialog.this.toCheckVerifyCode();
            }
        });
    }

    public void showDialog(FragmentManager fm) {
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state; in that case the dialog is not restored later.
        fm.beginTransaction().add(this,this.toString()).commitAllowingStateLoss();
    }

    public void dismissDialog() {
        dismiss();
    }

    private void toCheckVerifyCode() {
        // Checks run in order: the code is empty after trimming, then the phone field has zero
        // untrimmed length, then the in-flight guard; only the first failing check shows a toast.
        if (TextUtils.isEmpty(etIdentifyingCode.getText().toString().trim())) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_codenull"));
        } else if(etTel.getText().length() <= 0){
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_null"));
        } else if (!bindAccount) {
            // The guard is set after the call and is cleared only by the ACTION_ACCOUNT_BIND
            // callbacks.
            MarketAPI.accountBind(mActivity,this,gMcenter,etIdentifyingCode.getText().toString().trim(),etTel.getText().toString().trim(),mAreaCode);
            bindAccount = true;
        }
    }

    private void getVerifyCode() {
        // The input must pass ToolsUtil.checkPhoneAndEmail before any timing check runs.
        if (!ToolsUtil.checkPhoneAndEmail(etTel.getText().toString().trim())) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_mailerr"));
        } else {
            // Seconds since the epoch. Example: a first request at 1000 stores oldTime 1000; a tap
            // at 1030 gives 30 < 60 and shows the wait toast; at 1060 the difference is 60, so a
            // new request goes out.
            long currentTime = System.currentTimeMillis() / 1000;
            if (oldTime == -1) {
                oldTime = currentTime;
                requestGetVerifyCode();
            } else {
                // a new code may be requested at most once every 60 seconds
                if ((System.currentTimeMillis() / 1000 - oldTime) < 60) {
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_waitsend"));
                } else {
                    // The timer restarts even when requestGetVerifyCode then skips because a
                    // request is still in flight.
                    oldTime = currentTime;
                    requestGetVerifyCode();
                }
            }
        }
    }

    private void requestGetVerifyCode() {
        if (!checkCode){
            // The payload is JSON built from the action name, the untrimmed phone text, the
            // session id, a fixed "2" and the area code, passed through Utils.toEncode and then
            // URL-encoded.
            MarketAPI.verifyCodeGet2(mActivity,this, URLEncoder.encode(Utils.toEncode(Utils.getCheckCodeJsonInfo("checkcode", mActivity, etTel.getText().toString(), gMcenter.getSid(),"2",mAreaCode))));
            checkCode = true;
        }
    }

    @Override
    public void onSuccess(int method, Object obj) {
        // Each branch clears its in-flight flag and stops the progress spinner first. It then
        // decodes the body with Utils.jsonDecoder and branches on the integer "code".
        switch (method) {
            case MarketAPI.ACTION_VERIFY_CODE:
                checkCode = false;
                ProgressDialogUtil.stopLoad();
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        String result = Utils.jsonDecoder(obj.toString());
                        if (result != null) {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                            if (code == 1) {
                                // Code 1 sends message 2002, which toasts the sent notice with the
                                // phone number appended.
                                showToastTips(2002, MResource.getStringByString(mActivity, "game_sdk_win_account_sendsuc") + etTel.getText().toString());
                            } else if(code == -1){
                                // Code -1 resets the timer, so a different number can be sent
                                // without the 60-second wait.
                                oldTime = -1;
                                showToastTips(3001, MResource.getStringByString(mActivity, "game_sdk_win_account_phonebinded"));
                            } else {
                                showToastTips(2003, MResource.getStringByString(mActivity, "game_sdk_win_account_senderr"));
                            }
                        } else {
                            showToastTips(2003, MResource.getStringByString(mActivity, "game_sdk_win_account_senderr"));
                        }
                    } catch (Exception e) {
                        // A parse failure, such as a missing "code" field, also resets the timer.
                        oldTime = -1;
                        e.printStackTrace();
                        showToastTips(2003, MResource.getStringByString(mActivity, "game_sdk_win_account_senderr"));
                    }
                } else {
                    showToastTips(2003, MResource.getStringByString(mActivity, "game_sdk_win_account_senderr"));
                }
                break;
            case MarketAPI.ACTION_ACCOUNT_BIND:
                bindAccount = false;
                ProgressDialogUtil.stopLoad();
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        String result = Utils.jsonDecoder(obj.toString());
                        if (result != null) {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("code");
                            if (code == 1) {
                                // On code 1 the config is marked as checked and the bound flag is
                                // stored for the current user name; message 2001 then notifies the
                                // listener and dismisses.
                                showToastTips(2001, MResource.getStringByString(mActivity, "game_sdk_win_account_bindsuc") + etTel.getText().toString().trim());
                                GMcenter.getConfigInfo().setISCHECK(1);
                                SpModel.setBindingPhoneByUser(mActivity,SpModel.getUserName(mActivity),true);
                            }else if(code == -2){
                                showToastTips(3001, MResource.getStringByString(mActivity, "game_sdk_win_account_phonebinded"));
                            } else {
                                showToastTips(3001, MResource.getStringByString(mActivity, "game_sdk_win_account_binderr"));
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while decoding or parsing also resets the code timer and
                        // reports a bind error.
                        oldTime = -1;
                        e.printStackTrace();
                        showToastTips(3001, MResource.getStringByString(mActivity, "game_sdk_win_account_binderr"));
                    }
                } else {
                    showToastTips(3001, MResource.getStringByString(mActivity, "game_sdk_win_account_binderr"));
                }
                break;
        }
    }

    @Override
    public void onError(int method, int statusCode) {
        switch (method) {
            case MarketAPI.ACTION_VERIFY_CODE:
                // After a request failure only the flag, the spinner and a toast change; oldTime
                // is kept, so the 60-second wait still applies.
                checkCode = false;
                ProgressDialogUtil.stopLoad();
                showToastTips(2003, MResource.getStringByString(mActivity, "game_sdk_win_account_senderr"));
                break;

            case MarketAPI.ACTION_ACCOUNT_BIND:
                bindAccount = false;
                ProgressDialogUtil.stopLoad();
                showToastTips(3001, MResource.getStringByString(mActivity, "game_sdk_win_account_binderr"));
                break;
        }
    }

    private void showCountryList() {
        lvAreaList.setVisibility(View.VISIBLE);
    }

    private void hideCountryList() {
        // Visibility changes only when the list is currently shown.
        if (lvAreaList.getVisibility() == View.VISIBLE) {
            lvAreaList.setVisibility(View.GONE);
        }
    }

    private ArrayList<String> mAreaNameList;
    private ArrayList<String> mAreaCodeList;
    /**
     * nums is the list index as text from message 2018. The same index picks the shown name and
     * the area code, and the list closes afterwards.
     */
    private void dropdowcountrySelected(String nums) {
        tvArea.setText(mAreaNameList.get(Integer.parseInt(nums)));
        mAreaCode = mAreaCodeList.get(Integer.parseInt(nums));
        hideCountryList();
    }

    private void loadData() {
        // A null or empty name list leaves the list with no adapter and no click handling.
        if (mAreaNameList != null&& mAreaNameList.size() > 0) {
            SpinnerListAdapter adapter = new SpinnerListAdapter(mActivity, mAreaNameList);
            lvAreaList.setAdapter(adapter);
            lvAreaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    Message m = new Message();
                    m.what = 2018;
                    // Sends the item id as text; dropdowcountrySelected parses it back into an
                    // index into both area lists.
                    m.obj = id + "";
                    mHandler.sendMessage(m);
                }
            });
        }
    }

    /**
     * 获取国家列表
     *
     * @param context
     * @return 返回国家列表
     */
    public final ArrayList<String> getCountrys(Context context) {
        // The order here fixes the indices that dropdowcountrySelected also uses to read the code
        // list.
        ArrayList<String> countrys = new ArrayList<>();
        countrys.add(MResource.getStringByString(context, "game_sdk_win_account_country_taiwan"));
        countrys.add(MResource.getStringByString(context, "game_sdk_win_account_country_dalu"));
        return countrys;
    }
}
