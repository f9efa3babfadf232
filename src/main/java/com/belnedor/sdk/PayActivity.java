/*
 * Opens the payment-method dialog at once and finishes itself as soon as a fragment is destroyed.
 * Amount and product name come from the rmb and productname extras, and dismissing the dialog
 * calls payGoBack on GMcenter's pay listener when one is set.
 */
package com.belnedor.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.widget.PopupWindow;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.window.PayWayDialog;

/**
 * 直接进入支付页面, 支付窗口关闭后结束
 */
public class PayActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before any content is set, which is why this comes
        // right after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        PayWayDialog payWayDialog = new PayWayDialog();
        // A missing rmb extra gives an amount of 0.
        payWayDialog.setParam("pay", 1, intent.getFloatExtra("rmb", 0), intent.getStringExtra("productname"),
                "", "", "", "", new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (GMcenter.getPayListener() != null) {
                            GMcenter.getPayListener().payGoBack();
                        }
                    }
                });
        // Registered before showDialog so that the dialog's own destruction is caught; false means
        // fragments nested in other fragments do not trigger finish.
        getFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                finish();
            }
        }, false);
        payWayDialog.showDialog(getFragmentManager());
    }
}
