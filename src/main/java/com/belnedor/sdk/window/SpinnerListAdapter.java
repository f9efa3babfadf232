/*
 * Shows area names in a dropdown, binding each string into tv_area of a row layout; both ids are
 * looked up by name through MResource.
 */
package com.belnedor.sdk.window;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.belnedor.sdk.center.MResource;

import java.util.List;

/**
 * 地区列表
 */
public class SpinnerListAdapter extends ArrayAdapter<String> {

    public SpinnerListAdapter(Context context, List<String> list) {
        super(context, MResource.getIdByLayout(context, "game_sdk_item_spinner"), MResource.getIdById(context, "tv_area"), list);
    }
}
