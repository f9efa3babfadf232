/*
 * Shows the login dialog and handles the result of a third-party login. onCreate opens LoginDialog
 * with GMcenter's config. When a result with request code 1000 comes back, the loading indicator
 * is stopped and thirdPartyLogin saves the third-party identity to SpModel and GMcenter. It then
 * closes the activity and asks GMcenter to check the login state.
 */
package com.belnedor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.util.MD5;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.TextUtil;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.window.LoginDialog;

public class LoginActivity extends Activity {

    private LoginActivity mActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 请放在setContentView 之前，否则会出错抛出异常
        mActivity = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        new LoginDialog(true, GMcenter.getConfigInfo()).showDialog(getFragmentManager());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 is treated as a third-party login; other results are ignored and
        // the activity stays open.
        if (requestCode == 1000) {
            ProgressDialogUtil.stopLoad();
            thirdPartyLogin(requestCode, resultCode, data);
        }
    }

    /**
     * 朋友3方登录返回
     */
    private void thirdPartyLogin(int requestCode, int resultCode, Intent data) {
        // If the result is not OK, the action is not "onComplete" or uid is empty, nothing is
        // saved, but the finish and checkLogin below still run.
        if (resultCode == RESULT_OK) {
            String action = data.getStringExtra("action");
            String uid = data.getStringExtra("uid");
            data.getStringExtra("openid");
            if("onComplete".equals(action)) {
                if (!TextUtil.isEmpty(uid)) {
                    if (action.equals("onComplete")) {//处理授权成功回调事件
                        // For uid "abc": username "wx_abc", login type "4", password and session
                        // id both MD5 of the uid bytes, and the per-user key "wx_abc_logintype"
                        // set to "4".
                        GMcenter.getInstance(this).setLoginType("4");
                        GMcenter.getInstance(this).setUsername("wx_" + uid);
                        SpModel.setPassword(this, MD5.toMd5(uid.getBytes()));
                        SpModel.setSessionId(this, MD5.toMd5(uid.getBytes()));
                        SpModel.setUserName(this, "wx_" + uid);
                        SpModel.setLoginType(this, "4");
                        SpModel.setLoginTypeByUser(this, "wx_" + uid + "_logintype", "4");
                        SpModel.setThirdPartId(this, uid);
                        SpModel.setThirdPartName(this, data.getStringExtra("name"));
                        // The login flag is set only after every value above has been saved.
                        GMcenter.getInstance(mActivity).setIsLogin(1);
                        Utils.E("thirdPartyLogin onComplete");
                    }
                }
            }
        }
        // finish comes before checkLogin, and both run whether or not the login succeeded.
        finish();
        GMcenter.getInstance(this).checkLogin();
        Utils.E("thirdPartyLogin End");
    }
}
