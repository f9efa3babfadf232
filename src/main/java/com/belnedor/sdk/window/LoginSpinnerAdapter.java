/*
 * Feeds the login page's dropdown of saved account names, building each row from a layout and view
 * ids looked up by name through MResource. Taps on a row or on its delete icon go to two listeners
 * the caller sets, along with the row's position. The last row is treated as the clear-list entry,
 * so its delete icon is hidden.
 */
package com.belnedor.sdk.window;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.belnedor.sdk.center.MResource;

import java.util.List;

/**
 * 登录页已保存账号列表, 最后一行为清空列表
 */
public class LoginSpinnerAdapter extends ArrayAdapter<String> {

    private MyItemClickListener mItemClickListener;
    private MyItemClickListener mDeleteListener;

    public interface MyItemClickListener {
        void onClick(View view, int position);
    }

    public LoginSpinnerAdapter(Context context, List<String> list) {
        super(context, MResource.getIdByLayout(context, "game_sdk_item_login_spinner"), MResource.getIdById(context, "tv_account"), list);
    }

    public void setItemClickListener(MyItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setDeleteListener(MyItemClickListener listener) {
        mDeleteListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        ImageView ivDelete = (ImageView) convertView.findViewById(MResource.getIdById(getContext(), "iv_delete"));
        // 清空列表行没有删除按钮
        ivDelete.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        // Both listeners are set again on every bind because a recycled row may have served
        // another position, and each captures this call's position. The caller must set both
        // listeners before any tap, since the handlers call them without a check.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onClick(v, position);
            }
        });
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteListener.onClick(v, position);
            }
        });
        return convertView;
    }
}
