/*
 * Runs a phone-number registration dialog in which the user picks an area, asks for an SMS
 * verification code and then submits phone, password and code. onCreateView wires the widgets,
 * onActivityCreated fills the area list, and button taps start network calls through MarketAPI
 * with this dialog as the ApiRequestListener. The verifyCodeGet and registerPhone flags block a
 * second request of the same kind until onSuccess or onError clears them. Callback results are
 * turned into Handler messages whose what codes choose a toast or, on success, saving the
 * credentials and returning to LoginDialog.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机注册
 */
public class TelRegisterDialog extends DialogFragment implements ApiAsyncTask.ApiRequestListener {

    /**
     * Set in onCreateView and used by every later step, so nothing here may run before the view is
     * created.
     */
    private Activity mActivity;

    private ImageView ivDismiss; //关闭窗口

    private ImageView ivBack;	//返回按钮
    private ImageView ivAreaList; //地区
    private ListView lvAreaList;//显示地区列表的ListView
    private ArrayList<String> mAreaNameList;//地区名字集合
    private ArrayList<String> mAreaCodeList;//地区码集合
    /**
     * Area code sent with both requests; stays empty until an item is picked from the area list.
     */
    private String mAreaCode = "";
    private TextView tvArea;
    private TextView tvTitle; //标题
    private EditText etTel;
    private EditText etIdentifyingCode;
    private EditText etPassword;
    private Button btnSendCode;
    private Button btnRegister;
    /**
     * Time in seconds of the last accepted code request, or -1 when none counts; failed sends
     * reset it so the user can retry at once.
     */
    private long oldTime = -1;
    /**
     * Dialog size in dp; onResume converts both values to pixels with Utils.dip2px.
     */
    private int designWidth = 350;

    private int designHeight = 270;

    private GMcenter gMcenter;

    /**
     * Set when the matching request is sent and cleared in onSuccess or onError for that action,
     * so repeated taps send nothing while one is pending.
     */
    private boolean verifyCodeGet,registerPhone;

    private ConfigInfo configInfo;
    private LoginListener loginListener;

    /**
     * 构造窗口
     */
    public TelRegisterDialog(){}

    /**
     * 构造窗口
     *
     * @param loginListener 用户登录的回调接口
     * @param configInfo ConfigInfo对象
     */
    public TelRegisterDialog(Context context,LoginListener loginListener,ConfigInfo configInfo) {
        // The name and code lists are read by the same index in dropdowcountrySelected, so entry i
        // of each must describe the same area. With the no-argument constructor both stay null, so
        // loadData sets no adapter.
        this.loginListener = loginListener;
        this.configInfo = configInfo;
        mAreaNameList = getCountrys(context);
        mAreaCodeList =  ConfigInfo.getCountryCodes();
    }

    /**
     * 初始化View
     */
    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        // The layout and the ids in initView are looked up by resource name through MResource, not
        // through R constants.
        View contentView = inflater.inflate(MResource.getIdByLayout(mActivity, "game_sdk_dialog_tel_register"), null);
        initView(contentView);
        // Window features must be requested before content is set; DialogFragment sets the
        // returned view on its dialog after onCreateView, so asking here is still in time.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        getDialog().getWindow().getAttributes().windowAnimations = MResource.getIdByStyle(mActivity, "game_sdk_MyAnim");
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadData depends on lvAreaList, which initView has already found during onCreateView.
        gMcenter = GMcenter.getInstance(mActivity);
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Not cancelable, so the back key and outside touches do not close it; it is closed only
        // through the back icon or a successful registration.
        getDialog().setCancelable(false);
        getDialog().getWindow().setLayout(Utils.dip2px(mActivity, designWidth), Utils.dip2px(mActivity, designHeight));
        // A transparent window background lets the layout's own background and shape show.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // FLAG_DIM_BEHIND is set but with a dim amount of 0, so the screen behind is not darkened.
        lp.dimAmount = 0f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
    }

    /**
     * 初始化Dialog各个控件
     */
    private void initView(View view) {
        ivBack = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_back"));
        ivDismiss = (ImageView)view.findViewById(MResource.getIdById(mActivity, "iv_dismiss"));
        ivAreaList = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_area_list"));
        tvTitle = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_title"));
        tvArea = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_area"));
        etTel = (EditText) view.findViewById(MResource.getIdById(mActivity, "et_tel"));
        etIdentifyingCode = (EditText) view.findViewById(MResource.getIdById(mActivity, "et_identifying_code"));
        etPassword = (EditText) view.findViewById(MResource.getIdById(mActivity, "et_password"));
        btnSendCode = (Button) view.findViewById(MResource.getIdById(mActivity, "btn_send_code"));
        btnRegister = (Button) view.findViewById(MResource.getIdById(mActivity, "btn_register"));
        lvAreaList = (ListView) view.findViewById(MResource.getIdById(mActivity,"lv_area_list"));

        // The label starts on the mainland name while the code is empty, so the default display
        // goes with an empty area code in requests.
        mAreaCode = "";
        tvArea.setText(MResource.getStringByString(mActivity,"game_sdk_win_account_country_dalu"));

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, stores login type "1", then opens a fresh LoginDialog with the
                // shared config.
                TelRegisterDialog.this.dismissDialog();
                SpModel.setLoginType(mActivity, 1 + "");
                new LoginDialog(true,GMcenter.getConfigInfo()).showDialog(mActivity.getFragmentManager());
            }
        });

        ivAreaList.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // The same icon both opens and closes the list, depending on its current
                // visibility.
                if (lvAreaList.getVisibility()==View.VISIBLE)
                {
                    hideAreaList();
                }else
                {
                    showAreaList();
                }

            }
        });

        btnSendCode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getVerifyCode();//点击获取验证码
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //点击注册.
                register(etTel.getText().toString().trim(), etPassword.getText().toString().trim(), etIdentifyingCode.getText().toString().trim());
            }
        });

        etTel.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean b = false;
                // Only the release of Enter is consumed, toggling the soft keyboard; all other
                // keys return false and reach the field as usual.
                if ((keyCode == KeyEvent.KEYCODE_ENTER)&& event.getAction() == KeyEvent.ACTION_UP) {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    b = true;
                }
                return b;
            }
        });

    }


    /**
     * 获得验证码.
     */
    private void getVerifyCode() {
        // An empty phone only shows a toast. Otherwise a 60-second throttle is applied in whole
        // seconds: a first tap at 1000 sends and stores 1000, a tap at 1030 gives 30 < 60 and only
        // a wait toast, and a tap at 1065 sends again and stores 1065.
        if (etTel.getText().toString().trim().length() <= 0) {
            ToastUtil.showShortToast(mActivity,MResource.getStringByString(mActivity,"game_sdk_win_phone_null"));
            return;
        } else {
            long newTime = System.currentTimeMillis() / 1000;
            if (oldTime == -1) {//第一次请求.
                oldTime = newTime;
                requestGetVerifyCode();
            }else{
                if ((System.currentTimeMillis()/1000-oldTime) < 60) {
                    ToastUtil.showShortToast(mActivity,MResource.getStringByString(mActivity,"game_sdk_win_account_waitsend"));
                }else{
                    oldTime = newTime;
                    requestGetVerifyCode();
                }
            }
            // Runs on every non-empty tap, disabling the send button until the countdown ends.
            cdt.start();
        }
    }

    /**
     * 向网络获得验证码
     */
    private void requestGetVerifyCode() {
        // The phone number is passed twice along with "checkcode", "3" and the area code; the JSON
        // is encoded by Utils.toEncode and then URL-encoded.
        if(!verifyCodeGet){
            ProgressDialogUtil.startLoad(mActivity,"");
            MarketAPI.verifyCodeGet2(mActivity, this,
                    URLEncoder.encode(Utils.toEncode(Utils.getCheckCodeJsonInfo("checkcode", mActivity, etTel.getText().toString(), etTel.getText().toString(), "3", mAreaCode))));
            verifyCodeGet = true;
        }
    }


    /**
     * Posts text and a what code to mHandler so the toast is shown on the handler's thread,
     * whatever thread the callback ran on.
     */
    protected void showToastTips(int mWhat, String msg) {
        Message mMessage = mHandler.obtainMessage();
        mMessage.what = mWhat;
        mMessage.obj = msg;
        mHandler.sendMessage(mMessage);
    }


    /**
     * 注册操作
     */
    private void register(String username,String password,String verificationCode) {
        // Checks run in order and stop at the first failure: phone or email format, password
        // rules, then a code of at least six characters.
        if (!ToolsUtil.checkPhoneAndEmail(username)) {
            ToastUtil.showShortToast(mActivity,MResource.getStringByString(mActivity,"game_sdk_win_account_phoneerr"));
            return;
        }

        if (!ToolsUtil.checkPassword(password)) {
            ToastUtil.showShortToast(mActivity,MResource.getStringByString(mActivity,"game_sdk_win_account_passinfo"));
            return;
        }
        if (verificationCode.length() <6) {
            ToastUtil.showShortToast(mActivity,MResource.getStringByString(mActivity,"game_sdk_win_account_codenull"));
            return;
        }

        if (etIdentifyingCode.getText().toString()!=null&&!etIdentifyingCode.getText().toString().equals("")) {

            // Sends with the trimmed values and the chosen area code plus configInfo; the flag
            // holds until the callback.
            if(!registerPhone){
                ProgressDialogUtil.startLoad(mActivity,"");
                MarketAPI.registerPhone(mActivity, this,
                        URLEncoder.encode(Utils.toEncode(Utils.getPhoneJsonInfo("reg_phone", mActivity, username, password, verificationCode, mAreaCode, configInfo))));
                registerPhone = true;
            }
        }else
        {
            ToastUtil.showShortToast(mActivity,MResource.getStringByString(mActivity,"game_sdk_win_account_country_codenulls"));
        }
    }


    /**
     * 处理Http请求结果
     * @param result  请求网络返回的result
     */
    private void getResultCode(String result) {
        // 233 is kept if the JSON cannot be read, which falls to the default branch and its
        // generic error toast.
        int msg_code = 233;
        try {
            JSONObject jsonObject = new JSONObject(result);
            msg_code = jsonObject.getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message msg = new Message();
        // Server codes are mapped to handler codes: 1 becomes 0 (success), -1 and -3 both become 1
        // (account exists), -1111 and -1112 pass through unchanged, and any other code, for
        // example 233, shows a generic failure through message 2002.
        switch (msg_code) {
            case 1:		// 注册成功
                msg.what = 0;
                mHandler.sendMessage(msg);
                break;
            case -1:	// 账号已存在
                msg.what = 1;
                mHandler.sendMessage(msg);
                break;
            case -3:	// 账号已存在
                msg.what = 1;
                mHandler.sendMessage(msg);
                break;
            case -1111://验证码错误
                msg.what = -1111;
                mHandler.sendMessage(msg);
                break;
            case -1112://用户已注册
                msg.what = -1112;
                mHandler.sendMessage(msg);
                break;
            default:
                showToastTips(2002, MResource.getStringByString(mActivity,"game_sdk_win_register_error"));
                break;
        }
    }


    @Override
    public void onSuccess(int method, Object result) {
        switch (method) {
            case MarketAPI.ACTION_VERIFY_CODE:
                // The flag and progress are cleared before parsing, so a later tap can send again
                // even if the reply cannot be read.
                verifyCodeGet = false;
                ProgressDialogUtil.stopLoad();

                String res = null;
                // A null or empty reply shows nothing and leaves oldTime as it is, so the throttle
                // still applies.
                if(result!=null&&result.toString().length()>0){
                    try {
                        res = Utils.jsonDecoder(result.toString());

                    if(res!=null){
                        JSONObject jsonInfo = new JSONObject(res);
                        int msgCode = jsonInfo.getInt("code");
                        // Only code 1 keeps the throttle and shows the success text with the phone
                        // number appended. Every other code, a null decoded reply or any exception
                        // sets oldTime to -1, so the next tap is not throttled.
                        if (msgCode == 1) {//验证码发送给用户成功
                            showToastTips(2001, MResource.getStringByString(mActivity,"game_sdk_win_account_sendsuc") + etTel.getText().toString());
                        } else if (msgCode ==-1) {
                            oldTime =-1;
                            showToastTips(2002, MResource.getStringByString(mActivity,"game_sdk_win_account_phonebinded"));
                        } else if (msgCode ==-2) {
                            oldTime =-1;
                            showToastTips(2002, MResource.getStringByString(mActivity,"game_sdk_win_account_phonebinded"));
                        } else if (msgCode ==-3) {
                            oldTime =-1;
                            showToastTips(2002, MResource.getStringByString(mActivity,"game_sdk_win_account_codeerr"));
                        } else if (msgCode ==-4) {
                            oldTime =-1;
                            showToastTips(2002, MResource.getStringByString(mActivity,"game_sdk_win_account_phoneerr"));
                        } else {//其他.
                            oldTime =-1;
                            showToastTips(2002, MResource.getStringByString(mActivity,"game_sdk_win_account_senderr"));
                        }
                    }else{
                        oldTime =-1;
                        showToastTips(2002, MResource.getStringByString(mActivity,"game_sdk_win_account_senderr"));
                    }
                    } catch (Exception e) {
                        oldTime =-1;
                        e.printStackTrace();
                        showToastTips(2002, MResource.getStringByString(mActivity,"game_sdk_win_account_senderr"));
                    }

                }
                break;
            case MarketAPI.ACTION_REGISTER_PHONE:
                // The reply is decoded with Utils.jsonDecoder and handed to getResultCode;
                // exceptions there are only logged, with no toast.
                registerPhone = false;
                ProgressDialogUtil.stopLoad();
                if(result!=null&&result.toString().length()>0){
                    try {
                        getResultCode(Utils.jsonDecoder(result.toString()));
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
    public void onError(int method, int error) {
        // Errors only release the in-flight flag and the progress dialog; no toast is shown, and
        // oldTime is not reset, so the throttle still runs.
        switch (method) {
            /**
             * 请求发送验证码时，网络请求出错
             */
            case MarketAPI.ACTION_VERIFY_CODE:
                verifyCodeGet = false;
                ProgressDialogUtil.stopLoad();
                break;
            case MarketAPI.ACTION_REGISTER_PHONE:
                registerPhone = false;
                ProgressDialogUtil.stopLoad();
                break;
            default:
                break;
        }

    }

    /**
     *显示地区列表的ListView
     */
    private void showAreaList()
    {
        lvAreaList.setVisibility(View.VISIBLE);

    }

    /**
     * 隐藏地区列表的ListView
     */
    private void hideAreaList()
    {
        // Hides the list only when it is visible; calling it while hidden does nothing.
        if (lvAreaList.getVisibility()==View.VISIBLE)
        {
            lvAreaList.setVisibility(View.GONE);
        }
    }

    private void dropdowcountrySelected(String msg)
    {

        // msg holds the clicked item id as text and is used as an index into both lists. For
        // example, id "1" shows the mainland name and takes code index 1, which works only while
        // the adapter's ids match list positions.
        tvArea.setText(mAreaNameList.get(Integer.parseInt(msg)));
        mAreaCode = mAreaCodeList.get(Integer.parseInt(msg));
        hideAreaList();
    }

    private void loadData()
    {

        // With null or empty names the list gets no adapter and no click handling, so the area
        // stays at its default.
        if (mAreaNameList!=null&&mAreaNameList.size()>0)
        {
            lvAreaList.setAdapter(new SpinnerListAdapter(mActivity,mAreaNameList));
            lvAreaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The click is posted as message 2018, and the handler then applies the choice
                    // through dropdowcountrySelected.
                    Message msg = new Message();
                    msg.what = 2018;
                    msg.obj = id+"";
                    mHandler.sendMessage(msg);
                }
            });

        }
    }

    public void showDialog(FragmentManager fragmentManager){
        // Uses the instance's toString as the tag. commitAllowingStateLoss lets the add go through
        // even after the activity has saved its state, at the cost of losing the transaction if
        // that state is restored.
        fragmentManager.beginTransaction().add(this, this.toString()).commitAllowingStateLoss();
    }
    public void dismissDialog(){
        this.dismiss();
    }

    /**
     * The order is fixed, Taiwan at index 0 and mainland at index 1, and it must match the order
     * of ConfigInfo.getCountryCodes.
     */
    public final ArrayList<String> getCountrys(Context mContext) {
        ArrayList<String> select = new ArrayList<String>();
        select.add(MResource.getStringByString(mContext,"game_sdk_win_account_country_taiwan"));
        select.add(MResource.getStringByString(mContext,"game_sdk_win_account_country_dalu"));
        return select;
    }

    /**
     * Counts 60 seconds in 1-second ticks. At 45500 ms remaining the button reads "(45" and stays
     * disabled; onFinish enables it again and restores the normal label.
     */
    private CountDownTimer cdt = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            btnSendCode.setText("(" + millisUntilFinished / 1000 + "");
            btnSendCode.setEnabled(false);

        }

        @Override
        public void onFinish() {
            btnSendCode.setEnabled(true);
            btnSendCode.setText(MResource.getStringByString(mActivity,"game_sdk_win_account_getcode"));

        }
    };

    /**
     * Message what codes: 2001 and 2002 toast the text in obj, 0 is a successful registration, 1
     * is an existing account, 2018 is an area pick, and -1111 and -1112 are server errors. For
     * codes without text, obj is null and the cast gives null.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            String tmp = (String) msg.obj;
            switch (msg.what) {
                case 2001:
                    ToastUtil.showShortToast(mActivity,tmp);// 短信验证码发送给用户.
                    break;
                case 2002:
                    ToastUtil.showShortToast(mActivity,tmp);// 验证码发送失败提示
                    break;
                case 0:    //成功代表注册成功
                    ToastUtil.showShortToast(mActivity,MResource.getStringByString(mActivity,"game_sdk_win_register_success"));
                    // On success the trimmed phone and password are saved with login type "1",
                    // then LoginDialog opens before this dialog is dismissed.
                    SpModel.setUserName(mActivity, etTel.getText().toString().trim());
                    SpModel.setPassword(mActivity, etPassword.getText().toString().trim());
                    SpModel.setLoginType(mActivity, 1 + "");
                    new LoginDialog(true, GMcenter.getConfigInfo()).showDialog(mActivity.getFragmentManager());
                    dismissDialog();
                    break;

                case 1:    //注册失败，账号已经存在.
                    ToastUtil.showShortToast(mActivity,MResource.getStringByString(mActivity,"game_sdk_win_register_account_phoneexist"));
                    break;
                case 2018:
                    dropdowcountrySelected(msg.obj.toString());
                    break;
                case -1111:
                    ToastUtil.showShortToast(mActivity,MResource.getStringByString(mActivity,"game_sdk_win_account_codeerr"));//验证码错误
                    break;
                case -1112:
                    ToastUtil.showShortToast(mActivity,MResource.getStringByString(mActivity,"game_sdk_win_account_phonebinded"));//手机号已经注册过了
                    break;
            }
        }
    };

    public void onDestroy(){
        super.onDestroy();
        // Cancels the countdown so no later tick touches the send button after the dialog is
        // destroyed.
        cdt.cancel();
    }

}
