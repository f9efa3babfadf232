/*
 * Shows a string as editable, scrollable text on a white background in a fullscreen, untitled
 * dialog whose whole view is built in code.
 */
package com.belnedor.sdk.window;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class LogDialog extends DialogFragment {
    private EditText editText;
    private String content;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return initView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is created, for the fullscreen
        // theme to apply.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    private View initView() {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        // One MATCH_PARENT params object is reused for all three views.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(params);
        linearLayout.setBackgroundResource(android.R.color.white);
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.setLayoutParams(params);
        editText = new EditText(getActivity());
        editText.setLayoutParams(params);
        editText.setText(content);
        scrollView.addView(editText);
        linearLayout.addView(scrollView);
        return linearLayout;
    }

    /**
     * Content is kept only while the view does not yet exist; initView reads it once, so calls
     * made after onCreateView change nothing.
     */
    public void setText(String content) {
        if (editText == null) {
            this.content = content;
        }
    }
}
