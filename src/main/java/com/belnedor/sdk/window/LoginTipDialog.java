/*
 * Shows a non-cancelable prompt asking the player to bind a phone number, with a toggle that
 * stores whether the safety notice should stay off. The view is inflated and wired in
 * onCreateView, and the stored preference and config state are applied in onActivityCreated, so
 * the views already exist when initData runs. All clicks go through the one onClick, which tells
 * buttons apart by comparing view ids looked up by name through MResource. Tapping bind closes
 * this prompt and opens BindTelDialog, whose callback updates the shared GMcenter config.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.OnAccountManagerListener;
import com.belnedor.sdk.util.Utils;

public class LoginTipDialog extends DialogFragment implements View.OnClickListener{

    private ImageView ivBack,ivDismiss,ivIsNotice;
    private Button btnBindTel;
    private Activity mActivity;
    /**
     * Size in dp, converted to pixels in onResume; the height is 300 here rather than the 270 the
     * other dialogs use.
     */
    private int designWidth = 350;
    private int designHeight=300;
    private LinearLayout llIsNotice;
    private GMcenter mCenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mActivity=getActivity();
        View mView = inflater.inflate(MResource.getIdByLayout(mActivity, "game_sdk_dialog_login_tip"),null);
        initView(mView);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The animation style is looked up by name through MResource, so the style must exist in
        // the host app's resources.
        getDialog().getWindow().getAttributes().windowAnimations = MResource.getIdByStyle(mActivity,"game_sdk_MyAnim");
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Back presses and outside touches cannot close it, so it closes only through the handled
        // buttons.
        getDialog().setCancelable(false);
        getDialog().getWindow().setLayout(Utils.dip2px(mActivity,designWidth), Utils.dip2px(mActivity,designHeight));
        // A transparent window background leaves only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // FLAG_DIM_BEHIND is set but with zero dim amount, so the content behind is not darkened.
        lp.dimAmount = 0.0f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
    }

    private void initData() {
        // GMcenter is created here rather than in onCreateView; the bind callback in onClick
        // relies on mCenter being set by this point.
        mCenter=GMcenter.getInstance(mActivity);
        // Makes the checkbox icon match the stored flag: true shows the checked drawable, false
        // the unchecked one.
        boolean isCloseNotice = SpModel.isCloseSafeNotice(mActivity);
        if(isCloseNotice){
            ivIsNotice.setImageResource(MResource.getIdByDrawable(mActivity,"game_sdk_paychecked"));
        }else{
            ivIsNotice.setImageResource(MResource.getIdByDrawable(mActivity,"game_sdk_unpaychecked"));
        }
        // When the config value is 2, both the close icon and the notice toggle are hidden,
        // leaving the bind button as the way forward.
        if(GMcenter.getConfigInfo().getISBANDINGPHONE()==2){
            ivDismiss.setVisibility(View.GONE);
            llIsNotice.setVisibility(View.GONE);
        }
    }

    private void initView(View mView) {
        ivBack = (ImageView) mView.findViewById(MResource.getIdById(mActivity, "iv_back"));
        ivDismiss = (ImageView) mView.findViewById(MResource.getIdById(mActivity, "iv_dismiss"));
        btnBindTel = (Button) mView.findViewById(MResource.getIdById(mActivity, "btn_bind_tel"));
        ivIsNotice = (ImageView) mView.findViewById(MResource.getIdById(mActivity, "iv_is_notice"));
        llIsNotice = (LinearLayout) mView.findViewById(MResource.getIdById(mActivity, "ll_is_notice"));
        ivBack.setOnClickListener(this);
        ivDismiss.setOnClickListener(this);
        btnBindTel.setOnClickListener(this);
        // The icon and the row around it share the toggle branch in onClick, so a tap on either
        // flips the same setting.
        ivIsNotice.setOnClickListener(this);
        llIsNotice.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by resource name on each click, because the R class of the host app is
        // not referenced directly.
        if (id == MResource.getIdById(mActivity, "iv_dismiss")) {
            dismissDialog();
        }else if(id == MResource.getIdById(mActivity, "btn_bind_tel")){
            dismissDialog();
            new BindTelDialog(mActivity, new OnAccountManagerListener() {
                @Override
                public void OnSettingComplete(int code) {
                    // Code 1 is recorded as ISCHECK 1 on the shared config, so later checks can
                    // see that the phone is now bound.
                    if(code==1){
                        mCenter.getConfigInfo().setISCHECK(1);
                    }
                    // stay open while real-name verification is required but not done yet
                    if(mCenter.getConfigInfo().getISOPENSHIMING()>1&&mCenter.getConfigInfo().getISSHIMING()==0){
                    }else{
                        dismissDialog();
                    }
                }

                @Override
                public void OnLogout() {
                    // Logging out from the bind dialog also closes this prompt.
                    dismissDialog();
                }
            }).showDialog(mActivity.getFragmentManager());
        }else if(id == MResource.getIdById(mActivity, "btn_identity_auth")){
            dismissDialog();
            new IdentityAuthDialog().show(mActivity);
        }else if(id == MResource.getIdById(mActivity, "ll_is_notice") || id == MResource.getIdById(mActivity, "iv_is_notice")){
            // Reads the stored flag, shows the opposite icon, and then stores the negation. For
            // example, a stored true switches to the unchecked icon and saves false.
            boolean isCloseNotice = SpModel.isCloseSafeNotice(mActivity);
            if(isCloseNotice){
                ivIsNotice.setImageResource(MResource.getIdByDrawable(mActivity,"game_sdk_unpaychecked"));
            }else{
                ivIsNotice.setImageResource(MResource.getIdByDrawable(mActivity,"game_sdk_paychecked"));
            }
            SpModel.setCloseSafeNotice(mActivity,!isCloseNotice);
        }
    }

    public void show(Activity activity) {
        // The tag comes from toString(), so each instance gets its own tag.
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, at the risk of the add being lost on restore.
        activity.getFragmentManager().beginTransaction().add(this,toString()).commitAllowingStateLoss();
    }

    public void dismissDialog() {
        dismiss();
    }
}
