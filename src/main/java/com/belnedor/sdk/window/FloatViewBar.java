/*
 * Builds a horizontal toolbar of icon-and-label items, one for each feature that the SDK config
 * enables, and opens the matching web page dialog when an item is tapped. initData reads the flags
 * from GMcenter's config once, when the view is constructed, and inflates one item per enabled
 * flag. Every item carries a short string tag and uses this view as its click listener. onClick
 * maps the tag to a page key, tells the ActionBarlistener which state to switch to through
 * changeBar, and shows a FloatViewWebViewDialog on the fragment manager of the activity held by
 * GMcenter.
 */
package com.belnedor.sdk.window;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.listener.ActionBarlistener;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.Utils;

public class FloatViewBar extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private ConfigInfo mConfigInfo;
    private ActionBarlistener mListener;
    private boolean isRight;

    /**
     * Delegates with isRight set to false, so init has already run before the listener is assigned
     * again below.
     */
    public FloatViewBar(Context context, ActionBarlistener listener) {
        this(context, listener, false);
        this.mListener = listener;
    }

    public FloatViewBar(Context context, ActionBarlistener listener, boolean isRight) {
        super(context);
        this.mListener = listener;
        this.isRight = isRight;
        init();
    }

    private void init() {
        this.mContext = getContext();
        this.mConfigInfo = GMcenter.getConfigInfo();
        // Items are laid out left to right in the order that initData adds them.
        setOrientation(LinearLayout.HORIZONTAL);
        initData();
    }

    /**
     * An item appears only when its config flag equals exactly 1; customer service uses a boolean
     * instead. With every flag off, the bar holds no items and shows only its background and the
     * 20 dp side padding. The visual order is fixed: more apps, pay log, account manage,
     * community, pack, customer service.
     */
    private void initData() {
        if (GMcenter.getConfigInfo().getMOREAPP() == 1) {
            addView(MResource.getIdByDrawable(mContext, "game_sdk_toolbaricon_moreapp"), MResource.getStringByString(mContext, "game_sdk_win_tool_moreapp"), "a");
        }
        if (GMcenter.getConfigInfo().getPLAYLOG() == 1) {
            addView(MResource.getIdByDrawable(mContext, "game_sdk_toolbaricon_paylog"), MResource.getStringByString(mContext, "game_sdk_win_tool_paylog"), "p");
        }
        if (GMcenter.getConfigInfo().getMANAGE() == 1) {
            addView(MResource.getIdByDrawable(mContext, "game_sdk_toolbaricon_manage"), MResource.getStringByString(mContext, "game_sdk_win_account_manage"), "m");
        }
        if (GMcenter.getConfigInfo().getBBS() == 1) {
            addView(MResource.getIdByDrawable(mContext, "game_sdk_toolbaricon_bbs"), MResource.getStringByString(mContext, "game_sdk_win_tool_shequ"), "b");
        }
        if (GMcenter.getConfigInfo().getPACK() == 1) {
            addView(MResource.getIdByDrawable(mContext, "game_sdk_toolbaricon_pack"), MResource.getStringByString(mContext, "game_sdk_win_tool_pack"), "ps");
        }
        if (GMcenter.getConfigInfo().isShowCustomerServiceCenter()) {
            addView(MResource.getIdByDrawable(mContext, "game_sdk_toolbaricon_customer_service"), MResource.getStringByString(mContext, "game_sdk_win_tool_customer_service"), "cs");
        }
        setBackgroundResource(MResource.getIdByDrawable(mContext, "game_sdk_shape_bg_float_view_bar"));
        setPadding(Utils.dip2px(mContext, 20), 0, Utils.dip2px(mContext, 20), 0);
    }

    /**
     * Overloads ViewGroup.addView by signature, and the final call resolves to the inherited
     * addView(View) because its single argument is a View. The item is inflated with a null
     * parent, so the root's layout_ attributes from XML are not applied and default LinearLayout
     * params are used instead. The tag set here is what onClick switches on.
     */
    private void addView(int resId, String string, String tag) {
        View view = LayoutInflater.from(mContext).inflate(MResource.getIdByLayout(mContext, "game_sdk_item_float_view_bar"), null);
        ImageView ivIcon = view.findViewById(MResource.getIdById(mContext, "iv_icon"));
        TextView tvName = view.findViewById(MResource.getIdById(mContext, "tv_name"));
        ivIcon.setImageResource(resId);
        tvName.setText(string);
        view.setTag(tag);
        view.setOnClickListener(this);
        addView(view);
    }

    @Override
    public void onClick(View v) {
        // The cast holds because addView gives every child a String tag; a tag that no branch
        // below matches does nothing.
        String tag = (String) v.getTag();
        // This listener is shared by all branches, and on dismiss it only writes a log line.
        PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Utils.E("PopupWindow Close");
            }
        };
        if (tag.equals("b")) {
            mListener.changeBar(0);
            //社区
            FloatViewWebViewDialog dialog = new FloatViewWebViewDialog();
            dialog.setParam("bbs", onDismissListener);
            dialog.showDialog(GMcenter.getInstance(mContext).getActivity().getFragmentManager());
        } else if (tag.equals("a")) {
            mListener.changeBar(0);
            //更多应用
            FloatViewWebViewDialog dialog = new FloatViewWebViewDialog();
            dialog.setParam("moreapp", onDismissListener);
            dialog.showDialog(GMcenter.getInstance(mContext).getActivity().getFragmentManager());
        } else if (tag.equals("m")) {
            // Account management is the only item that checks login. When getIsLogin returns 1, it
            // calls changeBar(1) and opens the page; otherwise it calls changeBar(0) and shows a
            // not-logged-in toast, with no dialog.
            if (GMcenter.getInstance(mContext).getIsLogin() == 1) {
                //账号管理
                mListener.changeBar(1);
                FloatViewWebViewDialog dialog = new FloatViewWebViewDialog();
                dialog.setParam("manage", onDismissListener);
                dialog.showDialog(GMcenter.getInstance(mContext).getActivity().getFragmentManager());
            } else {
                mListener.changeBar(0);
                ToastUtil.showShortToast(mContext, MResource.getStringByString(mContext, "game_sdk_hint_no_login"));
            }
        } else if (tag.equals("p")) {
            mListener.changeBar(0);
            //消费记录
            FloatViewWebViewDialog dialog = new FloatViewWebViewDialog();
            dialog.setParam("payorder", onDismissListener);
            dialog.showDialog(GMcenter.getInstance(mContext).getActivity().getFragmentManager());
        } else if (tag.equals("ps")) {
            //礼包
            mListener.changeBar(0);
            FloatViewWebViewDialog dialog = new FloatViewWebViewDialog();
            dialog.setParam("pack", onDismissListener);
            dialog.showDialog(GMcenter.getInstance(mContext).getActivity().getFragmentManager());
        } else if (tag.equals("cs")) {
            FloatViewWebViewDialog dialog = new FloatViewWebViewDialog();
            dialog.setParam("customerService", onDismissListener);
            dialog.showDialog(GMcenter.getInstance(mContext).getActivity().getFragmentManager());
        }
    }
}
