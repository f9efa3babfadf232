package com.belnedor.sdk.window;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnedor.sdk.center.MResource;

import java.util.List;

/**
 * 地区列表
 */
public class SpinnerListAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mList;

    public SpinnerListAdapter(Context context, List<String> list) {
        mContext = context;
        mList = list;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(MResource.getIdByLayout(mContext, "game_sdk_item_spinner"), parent, false);
        }
        ((TextView) convertView.findViewById(MResource.getIdById(mContext, "tv_area"))).setText(mList.get(position));
        return convertView;
    }
}
