package com.belnedor.sdk.window;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnedor.sdk.center.MResource;

import java.util.List;

/**
 * 登录页已保存账号列表, 最后一行为清空列表
 */
public class LoginSpinnerAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mList;
    private MyItemClickListener mItemClickListener;
    private MyItemClickListener mDeleteListener;

    public interface MyItemClickListener {
        void onClick(View view, int position);
    }

    public LoginSpinnerAdapter(Context context, List<String> list) {
        mContext = context;
        mList = list;
    }

    public void setItemClickListener(MyItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setDeleteListener(MyItemClickListener listener) {
        mDeleteListener = listener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(MResource.getIdByLayout(mContext, "game_sdk_item_login_spinner"), parent, false);
        }
        TextView tvAccount = (TextView) convertView.findViewById(MResource.getIdById(mContext, "tv_account"));
        ImageView ivDelete = (ImageView) convertView.findViewById(MResource.getIdById(mContext, "iv_delete"));
        tvAccount.setText(mList.get(position));
        // 清空列表行没有删除按钮
        ivDelete.setVisibility(position == mList.size() - 1 ? View.GONE : View.VISIBLE);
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
