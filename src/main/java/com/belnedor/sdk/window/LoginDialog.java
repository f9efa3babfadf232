/*
 * Shows a login dialog that takes an account and password, lets the user pick or delete saved
 * accounts, and sends the login through MarketAPI.checkLogin with this fragment as the
 * ApiRequestListener. onSuccess decodes the reply. On code 1, getSessionId stores the session data
 * in GMcenter and SpModel and posts message 1 to mHandle. The handler then saves the account into
 * the numbered username_i/password_i slots, notifies mLoginListener, closes the dialog and shows
 * any follow-up tip or notice. The same handler reports failures (-1, -10) and applies account
 * picks from the drop-down (2018). The other buttons open registration, password recovery and
 * third-party login flows, and each one dismisses this dialog first.
 */
package com.belnedor.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.LoginListener;
import com.belnedor.sdk.ui.TipToast;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MD5;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.TextUtil;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登陆界面
 */
public class LoginDialog extends DialogFragment implements ApiAsyncTask.ApiRequestListener {
    /**
     * Set in onCreateView from getActivity(); every MResource and SpModel call goes through it, so
     * nothing that uses it may run before the view is created.
     */
    private Activity mActivity;
    /**
     * Only read in onActivityCreated, where it decides whether the fields are prefilled from
     * stored login data.
     */
    private boolean mAutoLogin; // 是否自动登录
    /**
     * Sizes in dp, turned into pixels by Utils.dip2px in onResume, so the window is 350 dp by 300
     * dp on any screen.
     */
    private int designWidth = 350;
    private int designHeight = 300;
    /**
     * Set once checkLogin has been issued and cleared in onSuccess or onError for
     * ACTION_CHECK_LOGIN; login() ignores taps while it is true, so only one request is in flight.
     */
    private boolean isLoginIng;
    /**
     * Handler code for a failed login; onSuccess maps every server code other than 1 and -10 here,
     * along with any parse exception.
     */
    private final int ErrorPwdOrName = -1;

    private EditText etAccount, etPassword;
    private ImageView ivWechatLogin, ivQQLogin, ivSinaLogin;
    /**
     * Saved usernames in slot order, followed by the clear-list label as the last element, so
     * index i matches the keys username_i and password_i; it is null until onActivityCreated
     * creates it.
     */
    private ArrayList<String> accounts;
    private ImageView ivAutoLogin, ivOneRegister;
    private TextView tvForgetPassword;
    private Button tvRegisterNow;
    private ListView lvAccountList;
    private LinearLayout ll_auto_login, ll_wechat_login, ll_sina_login, ll_tourist_login, ll_qq_login;

    /**
     * Decides whether login or registration is closed, which register dialog opens, and whether
     * the notice dialog shows; the third-party row visibility reads GMcenter.getConfigInfo()
     * instead.
     */
    private ConfigInfo configInfo;
    /**
     * 使用代理执行接口
     */
    private LoginListener mLoginListener;

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * built the dialog; network results reach the views only through this handler.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandle = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // Case 1 reads the current text fields, not msg.obj, so the name and password
                    // saved are the ones the user typed.
                    GMcenter.getInstance(mActivity).setUsername(etAccount.getText().toString());
                    SpModel.setUserName(mActivity, etAccount.getText().toString());
                    SpModel.setPassword(mActivity, etPassword.getText().toString());

                    // The login type is stored per user under "<name>_logintype"; a missing value
                    // defaults to "1", the same default login() uses.
                    String logintype = SpModel.getLoginTypeByUser(mActivity, etAccount.getText().toString() + "_logintype");
                    if (TextUtils.isEmpty(logintype)) {
                        logintype = "1";
                    }

                    SpModel.setLoginType(mActivity, logintype);

                    // The listener is notified before the account is written to the saved slots,
                    // so listener code sees the old slot contents.
                    mLoginListener.loginSuccessed("1");
                    // 把用户的账号保存到xml文件中
                    int isexist = 0;
                    // Only the first size-1 items are real slots because the last item is the
                    // clear label. Example: with [a, b, clear], userrnums is 2; typing b rewrites
                    // password_1, while typing c adds username_2/password_2 and raises the count
                    // to 3.
                    int userrnums = 0;
                    if (accounts != null) {
                        // 列表被清空后不含末尾的清空项，数量不能为负
                        userrnums = Math.max(accounts.size() - 1, 0);
                        for (int i = 0; i < userrnums; i++) {
                            if (accounts.get(i).equals(etAccount.getText().toString())) {
                                isexist = 1;
                                SpModel.setPasswordByUser(mActivity, "password_" + i, etPassword.getText().toString());
                            }
                        }
                    }

                    // A new account goes into the next free index, which equals the old count, so
                    // the slots stay contiguous from 0.
                    if (isexist != 1) {
                        SpModel.setUserNameByUser(mActivity, "username_" + userrnums, etAccount.getText().toString());
                        SpModel.setPasswordByUser(mActivity, "password_" + userrnums, etPassword.getText().toString());
                        SpModel.setUserNums(mActivity, userrnums + 1);
                    }
                    GMcenter.getInstance(mActivity).setIsLogin(1);
                    TipToast.getToast(mActivity).showAtTop(MResource.getStringByString(mActivity, "game_sdk_win_login_back")
                            + SpModel.getUserName(mActivity));
                    // The dialog is dismissed before the follow-up dialogs are shown, so they
                    // never stack on top of it.
                    dismissDialog();

                    showLoginNotice();
                    // The host activity is finished only when no notice dialog appears, so an open
                    // notice keeps the activity alive; a tip dialog from showLoginNotice does not
                    // prevent the finish.
                    if(!showNoticeDialog()){
                        getActivity().finish();
                    }
                    break;
                case ErrorPwdOrName:
                    // A failed login reports "-1" and drops the stored session id, so no earlier
                    // session survives a rejected attempt.
                    mLoginListener.loginSuccessed("-1");
                    SpModel.removeSessionId(mActivity);
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_login_fail"));
                    break;
                // Posted by onSuccess when the server answers -10; it reports "-10" and shows a
                // different toast than the ordinary failure.
                case -10:
                    SpModel.removeSessionId(mActivity);
                    mLoginListener.loginSuccessed("-10");
                    ToastUtil
                            .showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_login_unavailable"));
                    break;
                // Posted from an account-list row click, with the chosen username in obj.
                case 2018:
                    dropdowusrnameSelected(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * autoLogin is unboxed into mAutoLogin, so a null argument throws; the listener is taken from
     * the GMcenter instance at construction time.
     */
    public LoginDialog(Boolean autoLogin, ConfigInfo configInfo) {
        mAutoLogin = autoLogin;
        mLoginListener = GMcenter.getCenter(null).getLoginListener();
        this.configInfo = configInfo;
    }

    /**
     * Auto login is off on this path, so a recreated dialog starts with empty fields.
     */
    public LoginDialog() {
        // 系统重建时用这个构造：取回同样的配置与登录监听
        this(false, GMcenter.getConfigInfo());
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Assigned before initView because initView resolves every view id through it.
        mActivity = getActivity();
        View view = inflater.inflate(MResource.getIdByLayout(mActivity, "game_sdk_dialog_login"), null);
        initView(view);

        // Requested here because DialogFragment attaches the returned view to its dialog later,
        // and window features must be requested before the content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 自动登录
        if (mAutoLogin) {
            // Types "2", "3" and "4" are the third-party types that login() maps to sinalogin,
            // qqlogin and wxlogin; their stored password is not typed by the user, so the fields
            // are cleared instead of prefilled.
            if ("4".equals(SpModel.getLoginType(mActivity))
            ||"3".equals(SpModel.getLoginType(mActivity))
                    ||"2".equals(SpModel.getLoginType(mActivity))) {
                etAccount.setText("");
                etPassword.setText("");
                // Puts the caret after the text, which is position 0 when the field was just
                // cleared.
                etAccount.setSelection(etAccount.getText().length());
            } else {
                etAccount.setText(SpModel.getUserName(mActivity));
                etPassword.setText(SpModel.getPassword(mActivity));
                etAccount.setSelection(etAccount.getText().length());
            }
        }
        // Created here, after initView, because loadAccountData needs lvAccountList and fills this
        // list.
        accounts = new ArrayList<String>();
        loadAccountData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With cancel off, back presses and outside taps do nothing; only the dismiss icon or a
        // started flow closes the dialog.
        getDialog().setCancelable(false);
        getDialog().getWindow().setLayout(Utils.dip2px(mActivity, designWidth), Utils.dip2px(mActivity, designHeight));
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // FLAG_DIM_BEHIND is set but the dim amount is 0, so the content behind stays undimmed.
        lp.dimAmount = 0.0f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
    }

    /**
     * Looks views up by name through MResource, so the layout ids are resolved at runtime; each
     * third-party row shows only when its GMcenter config flag equals 1.
     */
    private void initView(View view) {
        ImageView ivBack = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_back"));
        ImageView ivDismiss = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_dismiss"));
        TextView tvTitle = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_title"));
        etAccount = (EditText) view.findViewById(MResource.getIdById(mActivity, "et_account"));
        ImageView ivAccountList = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_account_list"));
        etPassword = (EditText) view.findViewById(MResource.getIdById(mActivity, "et_password"));
        final ImageView ivShowPassword = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_show_password"));
        Button btnLogin = (Button) view.findViewById(MResource.getIdById(mActivity, "btn_login"));
        tvForgetPassword = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_forget_password"));
        ivQQLogin = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_qq_login"));
        ivSinaLogin = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_sina_login"));
        ivWechatLogin = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_wechat_login"));
        ivOneRegister = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_tourist_login"));
        tvRegisterNow=(Button)view.findViewById(MResource.getIdById(mActivity, "tv_register_now"));
        lvAccountList = (ListView) view.findViewById(MResource.getIdById(mActivity, "lv_account_list"));
        ivAutoLogin = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_auto_login"));
        ll_auto_login = (LinearLayout) view.findViewById(MResource.getIdById(mActivity, "ll_auto_login"));

        ll_wechat_login = (LinearLayout) view.findViewById(MResource.getIdById(mActivity, "ll_wechat_login"));
        ll_sina_login = (LinearLayout) view.findViewById(MResource.getIdById(mActivity, "ll_sina_login"));
        ll_tourist_login = (LinearLayout) view.findViewById(MResource.getIdById(mActivity, "ll_tourist_login"));
        ll_qq_login = (LinearLayout) view.findViewById(MResource.getIdById(mActivity, "ll_qq_login"));

        if (GMcenter.getConfigInfo().getISUSEONEREGISTER() == 1) {
            ll_tourist_login.setVisibility(View.VISIBLE);
        } else {
            ll_tourist_login.setVisibility(View.GONE);
        }

        if (GMcenter.getConfigInfo().getQQ_LOGIN_STATUS() == 1) {
            ll_qq_login.setVisibility(View.VISIBLE);
        } else {
            ll_qq_login.setVisibility(View.GONE);
        }

        if (GMcenter.getConfigInfo().getWEIBO_LOGIN_STATUS() == 1) {
            ll_sina_login.setVisibility(View.VISIBLE);
        } else {
            ll_sina_login.setVisibility(View.GONE);
        }

        if (GMcenter.getConfigInfo().getWEIXIN_LOGIN_STATUS() == 1) {
            ll_wechat_login.setVisibility(View.VISIBLE);
        } else {
            ll_wechat_login.setVisibility(View.GONE);
        }

        // The check icon mirrors the stored auto-login flag; ll_auto_login toggles the flag and
        // the icon together.
        boolean isAutoLogin = SpModel.isAutoLogin(mActivity);

        if (isAutoLogin) {
            ivAutoLogin.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_check"));
        } else {
            ivAutoLogin.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_uncheck"));
        }

        ivDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 把登录框取消后传递给代理
                mLoginListener.logcancelSuccessed("1");
                // Finishes the host activity as well, so cancelling ends the whole screen and not
                // just this dialog.
                dismissDialog();
                getActivity().finish();
            }
        });

        ivAccountList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each time the list opens, showAccountList reloads it from storage, so deletions
                // made elsewhere are reflected.
                if (lvAccountList.getVisibility() == View.VISIBLE) {
                    hideAccountList();
                } else {
                    showAccountList();
                }
            }
        });

        ivShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read back from the EditText's input type, so no separate visibility
                // flag is kept; any type other than the exact hidden-password combination switches
                // to hidden.
                if (etPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    ivShowPassword.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_show_password"));
                } else {
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    ivShowPassword.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_hide_password"));
                }
            }
        });

        tvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed first, then FindPasswordDialog is added through the activity's
                // fragment manager.
                dismissDialog();
                new FindPasswordDialog().showDialog(mActivity.getFragmentManager());
            }
        });

        ll_tourist_login.setOnClickListener(new View.OnClickListener() {
            //一键注册
            @Override
            public void onClick(View view) {
                // When CLOSEREG is 1, both one-tap and normal registration show a toast and leave
                // this dialog open.
                if (configInfo.getCLOSEREG() == 1) {
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_closereg"));
                } else {
                    dismissDialog();
                    new OneRegisterDialog(mLoginListener, configInfo).showDialog(mActivity.getFragmentManager());
                }
            }
        });
        tvRegisterNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (configInfo.getCLOSEREG() == 1) {
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_closereg"));
                } else {
                    dismissDialog();
                    // ISUSEPHONEREGISTER chooses between the phone registration dialog and the
                    // common one.
                    if (configInfo.getISUSEPHONEREGISTER() == 1) {
                        new TelRegisterDialog(mActivity, mLoginListener, configInfo).showDialog(mActivity.getFragmentManager());
                    } else {
                        new CommonRegisterDialog().show(mActivity);
                    }
                }
            }
        });

        ll_qq_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qqLogin();
            }
        });
        ll_sina_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sinaLogin();
            }
        });
        ll_wechat_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The app's presence is checked by package name before anything starts;
                // thirdPartyLogin stops the progress shown here at once.
                if (Utils.isInstallApp(mActivity, "com.tencent.mm")) {
                    ProgressDialogUtil.startLoad(mActivity, "");
                    thirdPartyLogin("weixin");
                } else {
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_uninstalled_weixin"));
                }
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        ll_auto_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored flag is the only state: the icon is set to the opposite and then the
                // negated value is saved.
                boolean b = SpModel.isAutoLogin(mActivity);
                if (b) {
                    ivAutoLogin.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_uncheck"));
                } else {
                    ivAutoLogin.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_check"));
                }
                SpModel.setAutoLogin(mActivity, !b);
            }
        });
    }

    /**
     * Rebuilds accounts from the stored count by reading username_0 to username_{n-1}, then
     * appends the clear label and installs a new adapter. Example: a count of 2 gives [u0, u1,
     * clear].
     */
    private void loadAccountData() {
        accounts.clear();
        int userrnums = SpModel.getUserNums(mActivity);
        for (int i = 0; i < userrnums; i++) {
            String username = SpModel.getUserNameByUser(mActivity, "username_" + i);
            accounts.add(username);
        }
        accounts.add(MResource.getStringByString(mActivity, "game_sdk_win_dialog_clear_account_list"));

        final LoginSpinnerAdapter loginSpinnerAdapter = new LoginSpinnerAdapter(mActivity, accounts);
        lvAccountList.setAdapter(loginSpinnerAdapter);
        loginSpinnerAdapter.setItemClickListener(new LoginSpinnerAdapter.MyItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The last position is the clear label. This removes the count and the current
                // username and password; with the count gone, the next load reads no slots.
                if (position == accounts.size() - 1) {
                    //点击了清空列表按钮
                    SpModel.removeUserNums(mActivity);
                    SpModel.removeUserName(mActivity);
                    SpModel.removePassword(mActivity);
                    etAccount.setText("");
                    etPassword.setText("");
                    accounts.clear();
                    hideAccountList();
                } else {
                    // The pick is sent through the handler as message 2018 instead of changing the
                    // fields directly.
                    Message msg = new Message();
                    msg.what = 2018;
                    msg.obj = accounts.get(position);
                    mHandle.sendMessage(msg);
                }
            }
        });

        loginSpinnerAdapter.setDeleteListener(new LoginSpinnerAdapter.MyItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // If the deleted name is the one in the field, the fields, the stored current
                // credentials and the session are cleared too.
                SpModel.removeUserByUserName(mActivity, "username_" + position);
                if (accounts.get(position).equals(etAccount.getText().toString())) {
                    etAccount.setText("");
                    etPassword.setText("");
                    SpModel.removeUserName(mActivity);
                    SpModel.removePassword(mActivity);
                    SpModel.removeSessionId(mActivity);
                }
                // Example: [a, b, c, clear] with position 0 becomes [b, c, clear]; the loop writes
                // username_0=b and password_0=old password_1, then username_1=c and password_1=old
                // password_2; slot 2 is removed and the count becomes 2.
                accounts.remove(position);
                // 后面的账号前移一位, 使 username_i/password_i 与列表位置一致
                for (int i = position; i < accounts.size() - 1; i++) {
                    SpModel.setUserNameByUser(mActivity, "username_" + i, accounts.get(i));
                    SpModel.setPasswordByUser(mActivity, "password_" + i, SpModel.getPasswordByUser(mActivity, "password_" + (i + 1)));
                }

                // 原来最后一位的键已前移，删掉
                SpModel.removeUserByUserName(mActivity, "username_" + (accounts.size() - 1));
                SpModel.removeUserByUserName(mActivity, "password_" + (accounts.size() - 1));
                // The count is size-1 because the clear label is still the last element.
                SpModel.setUserNums(mActivity, accounts.size() - 1);
                hideAccountList();
            }
        });
    }

    /**
     * qq登陆
     */
    private void qqLogin() {
        // The web dialog takes over the QQ flow through the "qqlogin" parameter; this dialog is
        // dismissed first.
        dismissDialog();
        FloatViewWebViewDialog floatViewWebViewDialog = new FloatViewWebViewDialog();
        floatViewWebViewDialog.setParam("qqlogin", null);
        floatViewWebViewDialog.showDialog(mActivity.getFragmentManager());
    }

    private void sinaLogin() {
        // Same as qqLogin, but with the "sinalogin" parameter.
        dismissDialog();
        FloatViewWebViewDialog floatViewWebViewDialog = new FloatViewWebViewDialog();
        floatViewWebViewDialog.setParam("sinalogin", null);
        floatViewWebViewDialog.showDialog(mActivity.getFragmentManager());
    }


    /**
     * Needs both fields non-empty and no request in flight. The stored per-user login type chooses
     * the JSON action, the payload from Utils.getJsonInfo is encoded by Utils.toEncode and then
     * URL-encoded, and MarketAPI.checkLogin sends it with the result arriving in onSuccess or
     * onError.
     */
    public void login() {
        if (configInfo.getCLOSELOGIN() == 1) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_closelogin"));
        } else {
            String username = etAccount.getText().toString();
            String password = etPassword.getText().toString();
            if (username != null && !username.equals("") && password != null && !password.equals("")) {
                if (!isLoginIng) {
                    String logintype = SpModel.getLoginTypeByUser(mActivity, etAccount.getText().toString() + "_logintype");
                    if (TextUtil.isEmpty(logintype)) {
                        logintype = "1";
                    }
                    String param;
                    if (logintype.equals("2")) {//sina登陆
                        param = URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("sinalogin", mActivity, etAccount.getText().toString(),
                                etPassword.getText().toString(), configInfo)));
                    } else if (logintype.equals("3")) {//qq登陆
                        param = URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("qqlogin", mActivity, etAccount.getText().toString(),
                                etPassword.getText().toString(), configInfo)));
                    } else if (logintype.equals("4")) {//微信登陆
                        param = URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("wxlogin", mActivity, etAccount.getText().toString(),
                                etPassword.getText().toString(), configInfo)));
                    } else {//普通登陆
                        param = URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("login", mActivity, etAccount.getText().toString(),
                                etPassword.getText().toString(), configInfo)));
                    }


                    // The progress shown here is stopped in onSuccess or onError for
                    // ACTION_CHECK_LOGIN.
                    ProgressDialogUtil.startLoad(mActivity, "");
                    MarketAPI.checkLogin(mActivity, this, param);
                    isLoginIng = true;
                }
            } else {
                ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_loginerrorinfo"));
            }

        }
    }

    /**
     * Fills the account and loads the password of the last slot whose name matches; if none
     * matches, k stays 0 and slot 0's password is used. Example: with [a, b, clear] and data b, k
     * is 1, so password_1 is loaded.
     */
    private void dropdowusrnameSelected(String data) {
        etAccount.setText(data);
        etAccount.setSelection(data.length());
        int k = 0;
        if (data != "") {
            for (int i = 0; i < accounts.size(); i++) {
                if (accounts.get(i).equals(data)) {
                    k = i;
                }
            }
        }

        etPassword.setText(SpModel.getPasswordByUser(mActivity, "password_" + k));
        hideAccountList();
    }

    /**
     * Parses the reply again for session data. Keys are read in order, and a missing key throws
     * and is caught, so values read before it are kept: if "birthday" is missing, code is already
     * 1 and the login continues with uid 0.
     */
    private void getSessionId(String message) {
        JSONObject object;
        int code = 0;
        String sessionid = null;
        int ISSHIMING = 0;
        int ISCHECK = 0;
        String birthday = "";
        int uid = 0;
        try {
            object = new JSONObject(message);
            code = object.getInt("code");
            sessionid = object.getString("sessionid");
            ISCHECK = object.getInt("ischeck"); // 是否手机安全验证
            ISSHIMING = object.getInt("isshiming");// 是否实名认证

            birthday = object.getString("birthday");
            uid = object.getInt("uid");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A code of 1 posts message 1, which the handler's case 1 finishes; the username in obj is
        // not read there.
        if (code == 1) {
            if (ISSHIMING == 1) {
                GMcenter.getInstance(mActivity).setAuthentication(true);
            } else {
                GMcenter.getInstance(mActivity).setAuthentication(false);
            }

            SpModel.setSessionId(mActivity, sessionid);
            GMcenter.getInstance(mActivity).setUid(uid);

            // Written into the global config so that showLoginNotice, called later from the
            // handler, sees this login's verification state.
            GMcenter.getConfigInfo().setISCHECK(ISCHECK);
            GMcenter.getConfigInfo().setISSHIMING(ISSHIMING);
            GMcenter.getInstance(mActivity).setBirthday(birthday);

            Message msg = new Message();
            msg.what = code;
            msg.obj = SpModel.getUserName(mActivity);
            mHandle.sendMessage(msg);
        } else {
            // Any other code is only logged; onSuccess calls this method only after it has seen
            // code 1.
            Utils.E("first Login Error");
        }
    }

    private void hideAccountList() {
        // Calling this while the list is hidden does nothing.
        if (lvAccountList.getVisibility() == View.VISIBLE) {
            lvAccountList.setVisibility(View.GONE);
        }
    }

    private void showAccountList() {
        // The list is reloaded before it is shown, so the slots on screen match storage.
        loadAccountData();
        lvAccountList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(int method, Object obj) {
        switch (method) {
            case MarketAPI.ACTION_CHECK_LOGIN:
                isLoginIng = false;
                ProgressDialogUtil.stopLoad();
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        // A network error comes back as the same resource string, which is
                        // compared here and only shown as a toast.
                        if (obj.toString().equals(MResource.getStringByString(mActivity, "game_sdk_win_net_error"))) {
                            ToastUtil.showShortToast(mActivity,
                                    MResource.getStringByString(mActivity, "game_sdk_win_net_error"));
                        } else {
                            String message = Utils.jsonDecoder(obj.toString());
                            JSONObject object = new JSONObject(message);
                            int code = object.getInt("code");
                            if (code == 1) {
                                getSessionId(message);
                                // The float view is set up once, only when it has not been added
                                // yet.
                                if (!FloatView.getInstance(mActivity).isAddFloatView()) {
                                    FloatView.getInstance(mActivity).initParams();
                                }
                            } else if (code == -10) {
                                Message msg = new Message();
                                msg.what = -10;
                                mHandle.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = ErrorPwdOrName;
                                mHandle.sendMessage(msg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any decode or parse failure is reported the same way as a wrong name or
                        // password.
                        mHandle.sendEmptyMessage(ErrorPwdOrName);
                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int method, int statusCode) {
        switch (method) {
            case MarketAPI.ACTION_CHECK_LOGIN:
                isLoginIng = false;
                ProgressDialogUtil.stopLoad();
                break;
            default:
                break;
        }
    }

    /**
     * 第三方登录
     *
     * @param loginWay 渠道
     */
    private void thirdPartyLogin(String loginWay) {
        ProgressDialogUtil.stopLoad();
        if (Utils.isInstallApp(mActivity, "com.cy.sdk.youxi05")) {
            String pkName = "com.cy.sdk.youxi05";
            String className = "com.cy.sdk.youxi05.MainActivity";
            ComponentName component = new ComponentName(pkName, className);
            Intent loginIntent = new Intent();
            loginIntent.setComponent(component);
            loginIntent.putExtra("sign", MD5.toMd5("SIGN_KEY_PLACEHOLDER".getBytes()));
            loginIntent.putExtra("way", loginWay);
            ProgressDialogUtil.startLoad(mActivity, "");
            mActivity.startActivityForResult(loginIntent, 1000);
            dismissDialog();
        } else {
            // 未安装时从assets中释放安装包再安装
            try {
                // getResourceAsStream returns null when the asset is absent; the read then throws
                // and is caught, and installApk is still called.
                InputStream is = mActivity.getClass().getResourceAsStream("/assets/MediatorSDK.apk");
                // 7.0 以前安装器读的是文件本身，要让它能读到
                FileOutputStream fos = mActivity.openFileOutput("MediatorSDK.apk", android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ? Context.MODE_PRIVATE : Context.MODE_WORLD_READABLE);

                // Copies the stream in 1 KB chunks until read returns -1.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }

                fos.flush();
                is.close();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // openFileOutput writes into getFilesDir(), so this path names the file just copied.
            File f = new File(mActivity.getFilesDir().getPath() + "/" + "MediatorSDK.apk");
            String pkname = mActivity.getPackageName();
            installApk(f, pkname);
        }
    }

    /**
     * On N and later the file is shared through FileProvider with the authority
     * "<package>.fileprovider", which the manifest must declare. Read and write access is granted
     * to every activity that resolves the install intent; older versions use a plain file URI.
     */
    private void installApk(File file, String pkname) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri apkUri;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                apkUri = FileProvider.getUriForFile(mActivity, pkname + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            } else {
                apkUri = Uri.fromFile(file);
            }
            // NEW_TASK lets the installer run as its own task, separate from the host's stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            List<ResolveInfo> resInfoList = mActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                mActivity.grantUriPermission(packageName, apkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog() {
        dismiss();
    }

    public void showDialog(FragmentManager fm) {
        // The instance's toString() is used as the tag. commitAllowingStateLoss avoids an
        // exception when the state has already been saved, but the add can be lost if the activity
        // is recreated.
        fm.beginTransaction().add(this, toString()).commitAllowingStateLoss();
    }

    /**
     * 尝试弹出公告窗口
     *
     * @return 是否显示了公告
     */
    private boolean showNoticeDialog() {
        // Returns false, and the caller finishes the activity, unless the notice status is 1 and a
        // notice URL is set.
        if (this.configInfo.getGuangGaoStatus() != 1 || TextUtil.isEmpty(this.configInfo.getGongGaoUrl())) {
            return false;
        }
        new NoticeDialog().show(mActivity, false);
        return true;
    }

    /**
     * 显示一个登录提示框
     */
    private void showLoginNotice() {
        // At most one tip is shown. The identity-auth tip comes first when the user is not
        // verified, the feature level is above 1 and the tip has not been closed; the
        // phone-binding tip is checked only otherwise. Both open on GMcenter's activity, not
        // mActivity.
        if (GMcenter.getConfigInfo().getISSHIMING() == 0
                && GMcenter.getConfigInfo().getISOPENSHIMING() > 1
                && !SpModel.isCloseIdentityAuthNotice(mActivity)) {
            new IdentityAuthDialog().show(GMcenter.getInstance(mActivity).getActivity());
        } else if (GMcenter.getConfigInfo().getISCHECK() == 0
                && GMcenter.getConfigInfo().getISBANDINGPHONE() > 1 && !SpModel.isCloseSafeNotice(mActivity)) {
            new LoginTipDialog().show(GMcenter.getInstance(mActivity).getActivity());
        }
    }

}
