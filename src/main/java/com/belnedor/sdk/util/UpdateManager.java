/*
 * checkUpdate reads the installed versionCode into mVersionCode and sends the update request with
 * this object as the listener; onSuccess later compares the server's reply with that stored value,
 * so checkUpdate must run first. A prompt appears only when the reply's code is 1, its version is
 * higher, a url is present and the activity is not finishing. Confirming the prompt hands the url
 * to DownloadFile.
 */
package com.belnedor.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.belnedor.sdk.center.MResource;

import org.json.JSONObject;

import java.io.IOException;

/**
 * 启动时检查更新：服务器给出更高的 version 和 apk 地址时询问用户，确认后用 DownloadFile 下载。
 */
public class UpdateManager implements ApiAsyncTask.ApiRequestListener {

    private final Activity mActivity;
    private int mVersionCode;

    public UpdateManager(Activity activity) {
        this.mActivity = activity;
    }

    public void checkUpdate(int appid, int coopid) throws IOException {
        try {
            mVersionCode = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Wrapped so that callers handle a single IOException type.
            throw new IOException(e);
        }
        MarketAPI.getSoftUpdate(mActivity, this, appid + "", coopid + "", mVersionCode + "");
    }

    @Override
    public void onSuccess(int action, Object result) {
        try {
            JSONObject object = new JSONObject(Utils.jsonDecoder(result.toString()));
            final String url = Utils.checkEmpty(object.opt("url"));
            // checkInt turns missing or non-numeric fields into 0: with 5 installed, a server
            // version of "6" prompts and "5" does not.
            if (Utils.checkInt(object.opt("code")) != 1 || Utils.checkInt(object.opt("version")) <= mVersionCode
                    || url.length() == 0 || mActivity.isFinishing()) {
                return;
            }
            new AlertDialog.Builder(mActivity)
                    .setTitle("发现新版本")
                    .setMessage("检测到新版本，是否立即下载更新？")
                    .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A return of -1 from download shows the download-error string as a
                            // toast.
                            if (DownloadFile.getInstance(mActivity).download(mActivity, url) == -1) {
                                ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_tool_down_error"));
                            }
                        }
                    })
                    .setNegativeButton("以后再说", null)
                    .show();
        } catch (Exception e) {
            Utils.E("checkUpdate " + e);
        }
    }

    @Override
    public void onError(int action, int error) {
        // Request errors are only logged; the user sees nothing.
        Utils.E("checkUpdate error " + error);
    }
}
