/*
 * Keeps at most one ProgressDialog in a static field; startLoad replaces it and stopLoad dismisses
 * it.
 */
package com.belnedor.sdk.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局共用一个加载框：再次 startLoad 会先关掉上一个。
 */
public class ProgressDialogUtil {

    private static ProgressDialog sDialog;

    public static void startLoad(Context context, String msg) {
        stopLoad();
        sDialog = new ProgressDialog(context);
        sDialog.setMessage(msg);
        // Only outside touches are blocked; the back key can still cancel the dialog, leaving
        // sDialog set until stopLoad runs.
        sDialog.setCanceledOnTouchOutside(false);
        sDialog.show();
    }

    public static void stopLoad() {
        try {
            if (sDialog != null && sDialog.isShowing()) {
                sDialog.dismiss();
            }
        } catch (Exception e) {
            // 所属界面已销毁
            Utils.E("stopLoad " + e);
        }
        // Cleared even when dismiss threw, so a dead dialog is never reused.
        sDialog = null;
    }
}
