/*
 * Shows a full-screen exit confirmation. Cancel closes the dialog and calls the exit listener's
 * onCancel. OK closes it, calls GMcenter.exitGame and then the listener's onSuccess.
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
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;

public class ExitDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set only in show(Activity); the OK path uses it, while everything else calls getActivity().
     */
    private Activity mActivity;

    private TextView tvCancel;
    private TextView tvOk;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MResource.getIdByLayout(getActivity(),"game_sdk_dialog_exit"),null);
        initView(view);
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 设置dialog的背景色
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // 设置dialog的大小
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void initView(View view) {
        tvCancel = (TextView) view.findViewById(MResource.getIdById(getActivity(),"game_sdk_dialog_negativeButton"));
        tvOk = (TextView) view.findViewById(MResource.getIdById(getActivity(),"game_sdk_dialog_positiveButton"));
        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);
    }

    /**
     * Open the dialog through this method so that mActivity is set before OK can be tapped.
     */
    public void show(Activity activity){
        mActivity = activity;
        show(activity.getFragmentManager(), toString());
    }

    public void dismissDialog(){
        dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == MResource.getIdById(getActivity(),"game_sdk_dialog_negativeButton")){
            dismissDialog();
            GMcenter.getInstance(getActivity()).getExitGameListener().onCancel();
        } else if(id == MResource.getIdById(getActivity(),"game_sdk_dialog_positiveButton")){
            dismissDialog();
            // exitGame runs before onSuccess is reported to the listener.
            GMcenter.getInstance(mActivity).exitGame(mActivity);
            GMcenter.getInstance(mActivity).getExitGameListener().onSuccess();
        }

    }
}
