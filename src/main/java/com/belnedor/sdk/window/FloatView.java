/*
 * A draggable floating button is kept as one shared instance and placed over the activity in its
 * own panel window, snapping to the left or right screen edge when released. Touches on the inner
 * frame move the window's LayoutParams. On release the side, the icon name and the position are
 * stored via SpModel, the menu bar is rebuilt for that side, and a timer starts that later shrinks
 * the button to half width. Timer ticks run on a Timer thread and post HIDE_LOGO messages to
 * mTimerHandler, so the shrinking and window updates happen on the handler's thread. onSuccess
 * copies a config JSON into the shared ConfigInfo and letternum, then posts message 200, which
 * adds the window if init has not already done so.
 */
package com.belnedor.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.ActionBarlistener;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Acts as the touch listener of the inner frame for dragging, and as the request listener whose
 * onSuccess receives the config response.
 */
public class FloatView extends LinearLayout implements View.OnTouchListener, ApiAsyncTask.ApiRequestListener {
    private WindowManager mWindowManager;

    private Context mContext;

    private ImageView mImageView;
    private LinearLayout mMenuView;
    private WindowManager.LayoutParams mWmParams;

    /**
     * Raw screen coordinates captured on ACTION_DOWN. ACTION_MOVE measures its drag threshold from
     * them, and they are reset to 0 after release.
     */
    private float mTouchStartX;
    private float mTouchStartY;

    /**
     * True while the button is docked at the right edge. It is decided from x against half the
     * screen width on release and in show, and it is read on rotation and when the menu bar is
     * rebuilt.
     */
    private boolean mIsRight;
    /**
     * Set once a move passes the drag threshold and cleared on ACTION_DOWN. onTouch returns false,
     * so the click listener still fires after a drag, and this flag is what stops that click from
     * toggling the menu.
     */
    private boolean mDraging;
    /**
     * Armed by timerForHide and consumed by the HIDE_LOGO branch, so the button shrinks once per
     * arming. Later ticks of the repeating timer do nothing until it is armed again.
     */
    private boolean mCanHide;

    private Timer mTimer;
    private TimerTask mTimerTask;

    private int mScreenWidth;
    private int mScreenHeight;
    private View rootFloatView;

    private FloatViewBar bar_right;
    private FrameLayout mFloatView;
    /**
     * Message codes for mTimerHandler. The config-ready message uses the literal 200 instead of a
     * named constant.
     */
    private final int HANDLER_TYPE_HIDE_LOGO = 100;// 延时时间内没有点击悬浮窗，则自动隐藏
    private final int HANDLER_TYPE_CANCEL_ANIM = 101;

    private boolean isMoving = true;

    /**
     * The instance handed out by getInstance. mCenter and configInfo are static, so every instance
     * shares them.
     */
    private static FloatView fView = null;
    private static GMcenter mCenter;

    private static ConfigInfo configInfo;

    /**
     * When 1, the "_letter" and "_logo" drawables are chosen instead of the plain ones. It is set
     * from the config and cleared when the bar reports ismanage 1.
     */
    private int letternum = 0;

    /**
     * Button size in dp: 60 x 60 at full size and 30 x 60 when shrunk to the edge.
     */
    public final int FLOAT_WIDTH = 60;

    /**
     * Guards initParams so the view is added to the window manager at most once, whether init or
     * message 200 gets there first.
     */
    private boolean isAddFloatView = false;

    /**
     * The first call builds the view with the given activity. Later calls return that same view
     * and ignore their argument until destroy or newInstance clears fView.
     */
    public static FloatView getInstance(Activity context) {
        if (fView == null) {
            synchronized (FloatView.class) {
                if (fView == null) {
                    fView = new FloatView(context);
                }
            }
        }
        return fView;
    }

    /**
     * Building the view also adds it to the window at once, because init calls initParams.
     */
    private FloatView(Activity context) {
        super(context);
        mCenter = GMcenter.getCenter(context);
        init(context);
    }

    /**
     * This constructor skips init, so the window manager, params and child views stay null.
     */
    private FloatView(Context context) {
        super(context);
    }

    @SuppressLint("HandlerLeak")
    final Handler mTimerHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_TYPE_HIDE_LOGO:
                    // Clearing the flag first means repeated HIDE_LOGO messages from hide, show or
                    // the repeating timer cause at most one shrink per timerForHide call.
                    if (mCanHide) {
                        mCanHide = false;
                        setFloatIvParam(Utils.dip2px(mContext, FLOAT_WIDTH / 2),
                                Utils.dip2px(mContext, FLOAT_WIDTH));
                        if (mIsRight) {
                            if (letternum == 1) {
                                mImageView.setImageResource(MResource.getIdByName(mContext, "drawable", "game_sdk_toolbaricon_iconright_letter"));
                            } else {
                                mImageView.setImageResource(MResource.getIdByName(mContext, "drawable", "game_sdk_toolbaricon_iconright"));
                            }
                        } else {
                            if (letternum == 1) {
                                mImageView.setImageResource(MResource.getIdByName(mContext, "drawable", "game_sdk_toolbaricon_iconleft_letter"));
                            } else {
                                mImageView.setImageResource(MResource.getIdByName(mContext, "drawable", "game_sdk_toolbaricon_iconleft"));
                            }
                        }
                        mWindowManager.updateViewLayout(FloatView.this, mWmParams);
                        mMenuView.setVisibility(View.GONE);
                    }
                    break;
                case 200:
                    // Sent by onSuccess once the config has been parsed. The window is built on
                    // this handler's thread only if it is not added yet, as init does.
                    if (!isAddFloatView) {
                        initParams();
                    }
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    // 初始化窗口参数
    @SuppressLint("NewApi")
    protected void initParams() {
        // With LEFT|TOP gravity, x and y are offsets from the top-left corner, matching the raw
        // touch coordinates used in onTouch. FLAG_NOT_FOCUSABLE leaves key input with the
        // activity.
        mWmParams = new WindowManager.LayoutParams();
        mWmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        mWmParams.format = PixelFormat.RGBA_8888;
        mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        mWmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The start position is the left edge at half the display height. For example, a height of
        // 1920 gives y = 960.
        mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
        mWmParams.x = 0;
        mWmParams.y = mScreenHeight / 2;
        mWmParams.width = LayoutParams.WRAP_CONTENT;
        mWmParams.height = LayoutParams.WRAP_CONTENT;

        View view = createView(mContext);

        // ViewGroup.addView throws if the child already has a parent, so the inflated view and
        // this view are detached first.
        Utils.removeParentView(view);

        addView(view);

        Utils.removeParentView(this);

        mWindowManager.addView(FloatView.this, mWmParams);
        isAddFloatView = true;

        // timerForHide schedules on this timer, so it needs initParams to have run.
        mTimer = new Timer();
        // The window starts GONE. The HIDE_LOGO posted here does not shrink anything, because
        // mCanHide is still false.
        hide();
    }

    @SuppressLint("NewApi")
    private void init(Activity context) {
        // The screen width read here is the basis for snapping to an edge and for choosing the
        // side.
        mContext = context;
        configInfo = GMcenter.getConfigInfo();
        mWindowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        // Normally adds the window now, so a later message 200 finds isAddFloatView set and does
        // nothing.
        if (!isAddFloatView) {
            initParams();
        }
    }

    @SuppressLint("NewApi")
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        int oldX = mWmParams.x;
        int oldY = mWmParams.y;

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (mIsRight) {
                    mWmParams.x = mScreenWidth;
                    mWmParams.y = oldY;
                } else {
                    mWmParams.x = oldX;
                    mWmParams.y = oldY;
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (mIsRight) {
                    mWmParams.x = mScreenWidth;
                    mWmParams.y = oldY;
                } else {
                    mWmParams.x = oldX;
                    mWmParams.y = oldY;
                }
                break;
        }

        mWindowManager.updateViewLayout(this, mWmParams);
    }

    /**
     * Inflates the layout and finds the frame, menu and icon through the resource ids that
     * MResource.getIdByName returns for their names. The icon is sized to 60 x 60 dp. The bar
     * built here is not added to the menu; refreshFloatMenu does that on each release.
     */
    private View createView(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);

        rootFloatView = inflater.inflate(MResource.getIdByName(context, "layout",
                "game_sdk_float_view"), null);
        mFloatView = (FrameLayout) rootFloatView.findViewById(MResource.getIdByName(
                context, "id", "game_sdk_float_view"));
        mMenuView = (LinearLayout) rootFloatView.findViewById(MResource.getIdByName(
                context, "id", "game_sdk_menu"));
        mImageView = (ImageView) rootFloatView.findViewById(MResource.getIdByName(
                context, "id", "game_sdk_float_view_icon_imageView"));
        mImageView.setLayoutParams(new FrameLayout.LayoutParams(Utils.dip2px(
                mContext, FLOAT_WIDTH), Utils.dip2px(mContext, FLOAT_WIDTH)));
        mFloatView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.E("mImageView  onClick mDraging  " + mDraging);
                // A tap that ends a drag is ignored, so only a still tap shows or hides the menu.
                if (!mDraging) {
                    if (mMenuView.getVisibility() == View.GONE) {
                        mMenuView.setVisibility(View.VISIBLE);
                    } else {
                        mMenuView.setVisibility(View.GONE);
                    }
                }
            }
        });

        // When the bar reports ismanage 1, letternum goes back to 0 and the plain icons are used.
        // The menu is hidden after any bar action.
        bar_right = new FloatViewBar(mContext, new ActionBarlistener() {

            @Override
            public void changeBar(int ismanage) {
                Utils.E(" changeBar " + ismanage);
                if (ismanage == 1) {
                    letternum = 0;
                }
                mMenuView.setVisibility(View.GONE);
            }
        }, mIsRight);

        Utils.removeParentView(bar_right);

        // Touch and click listeners sit on the same frame. Both run because onTouch never consumes
        // events.
        mFloatView.setOnTouchListener(this);
        return rootFloatView;
    }

    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        removeTimerTask();
        // 获取相对屏幕的坐标，即以屏幕左上角为原点
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDraging = false;
                isMoving = false;
                Utils.E("ACTION_DOWN");
                mTouchStartX = event.getRawX();
                mTouchStartY = event.getRawY();
                // Pressing restores the full 60 dp icon and the centre drawable, undoing any edge
                // shrink.
                setFloatIvParam(Utils.dip2px(mContext, FLOAT_WIDTH),
                        Utils.dip2px(mContext, FLOAT_WIDTH));
                if (letternum == 1) {
                    mImageView.setImageResource(MResource.getIdByName(mContext,
                            "drawable", "game_sdk_toolbaricon_logo"));
                } else {
                    mImageView.setImageResource(MResource.getIdByName(mContext,
                            "drawable", "game_sdk_toolbaricon"));
                }

                mWindowManager.updateViewLayout(this, mWmParams);
                break;
            case MotionEvent.ACTION_MOVE:
                Utils.E("ACTION_MOVE");
                float mMoveStartX = event.getRawX();
                float mMoveStartY = event.getRawY();
                // 移动量超过阈值才移动
                if (Math.abs(mTouchStartX - mMoveStartX) > 50
                        || Math.abs(mTouchStartY - mMoveStartY) > 20) {

                    Utils.E("ACTION_MOVE2");

                    // 更新浮动窗口位置参数
                    mDraging = true;
                    // Centres the icon under the finger. For example, with a measured width of
                    // 180, a raw x of 400 gives x = 310.
                    mWmParams.x = (int) mMoveStartX - mImageView
                            .getMeasuredWidth() / 2;
                    mWmParams.y = (int) mMoveStartY - mImageView
                            .getMeasuredHeight() / 2;
                    mWindowManager.updateViewLayout(this, mWmParams); // 刷新

                    // 移动中
                    mMenuView.setVisibility(View.GONE);
                    isMoving = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Utils.E("ACTION_CANCEL");
                // Snaps to the nearer edge. With a width of 1080, x = 600 reaches the 540
                // midpoint, so x becomes 1080 and the side is right, while x = 300 goes to 0.
                if (mWmParams.x >= mScreenWidth / 2) {
                    mWmParams.x = mScreenWidth;
                    mIsRight = true;
                } else if (mWmParams.x < mScreenWidth / 2) {
                    mIsRight = false;
                    mWmParams.x = 0;
                }

                if (letternum == 1) {
                    mImageView.setImageResource(MResource.getIdByName(mContext,
                            "drawable", "game_sdk_toolbaricon_logo"));
                    // The chosen drawable name is persisted together with the position.
                    SpModel.setFloatViewBackground(mContext, "game_sdk_toolbaricon_logo");
                } else {
                    mImageView.setImageResource(MResource.getIdByName(mContext,
                            "drawable", "game_sdk_toolbaricon"));
                    SpModel.setFloatViewBackground(mContext, "game_sdk_toolbaricon");
                }

                // show reads this position back when the button becomes visible again.
                SpModel.setFloatViewPosition(mContext, mWmParams.x, mWmParams.y);

                // The menu bar is rebuilt for the side just chosen, before the window update
                // below.
                refreshFloatMenu(mIsRight);

                timerForHide();

                // 结束拖动
                mWindowManager.updateViewLayout(this, mWmParams); // 刷新

                // 坐标复位
                mTouchStartX = mTouchStartY = 0;
                break;
        }
        return false;
    }

    /**
     * Cancels only the pending task. mTimer stays usable for the next schedule.
     */
    private void removeTimerTask() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Exceptions here, for example when the view is not attached, are printed rather than thrown.
     */
    public void removeFloatView() {
        try {
            mWindowManager.removeView(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 隐藏
    public void hide() {
        // The HIDE_LOGO posted here shrinks the button only if a timer was armed. The pending task
        // is cancelled afterwards.
        setVisibility(View.GONE);
        Message message = mTimerHandler.obtainMessage();
        message.what = HANDLER_TYPE_HIDE_LOGO;
        mTimerHandler.sendMessage(message);
        removeTimerTask();
    }

    public void show() {
        // Does nothing if already visible. Otherwise it restores the saved position when SpModel
        // has one, recomputes the side, and arms a fresh hide timer.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);

            int[] position = SpModel.getFloatViewPosition(mContext);
            if (position != null) {
                mWmParams.x = position[0];
                mWmParams.y = position[1];
            }
            if (mWmParams.x >= mScreenWidth / 2) {
                mIsRight = true;
            } else if (mWmParams.x < mScreenWidth / 2) {
                mIsRight = false;
            }
            // If show runs on the handler's own thread, this message is handled only after
            // timerForHide below has set mCanHide, so the button shrinks at once.
            Message message = mTimerHandler.obtainMessage();
            message.what = HANDLER_TYPE_HIDE_LOGO;
            mTimerHandler.sendMessage(message);
            removeTimerTask();
            timerForHide();
        }
    }

    /**
     * Replaces the bar with a new one built for the current side. The cast to
     * LinearLayout.LayoutParams works because addView gave the bar default params from mMenuView.
     * On the right, the icon and frame gravity go right and the bar gets a 60 dp right margin, so
     * it does not sit under the icon. The left side mirrors this.
     */
    private void refreshFloatMenu(boolean right) {

        // On the first call the bar from createView was never added, and removeView of a non-child
        // leaves the menu unchanged.
        mMenuView.removeView(bar_right);
        bar_right.removeAllViews();
        bar_right = new FloatViewBar(mContext, new ActionBarlistener() {
            @Override
            public void changeBar(int ismanage) {
                Utils.E(" changeBar " + ismanage);
                if (ismanage == 1) {
                    letternum = 0;
                }
                mMenuView.setVisibility(View.GONE);
            }
        }, mIsRight);
        mMenuView.addView(bar_right);

        mMenuView.setGravity(Gravity.CENTER);
        if (right) {
            FrameLayout.LayoutParams paramsFloatImage = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
            paramsFloatImage.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            mImageView.setLayoutParams(paramsFloatImage);
            FrameLayout.LayoutParams paramsFlFloat = (FrameLayout.LayoutParams) mFloatView.getLayoutParams();
            paramsFlFloat.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            mFloatView.setLayoutParams(paramsFlFloat);

            LinearLayout.LayoutParams paramsMenuAccount = (LinearLayout.LayoutParams) bar_right.getLayoutParams();
            paramsMenuAccount.rightMargin = Utils.dip2px(mContext, FLOAT_WIDTH);
            bar_right.setLayoutParams(paramsMenuAccount);

            FrameLayout.LayoutParams paramsMenu = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, FLOAT_WIDTH));
            mMenuView.setLayoutParams(paramsMenu);
        } else {
            FrameLayout.LayoutParams paramsFloatImage = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
            paramsFloatImage.setMargins(0, 0, 0, 0);
            paramsFloatImage.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            mImageView.setLayoutParams(paramsFloatImage);
            FrameLayout.LayoutParams paramsFlFloat = (FrameLayout.LayoutParams) mFloatView.getLayoutParams();
            paramsFlFloat.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            mFloatView.setLayoutParams(paramsFlFloat);

            LinearLayout.LayoutParams paramsMenuAccount = (LinearLayout.LayoutParams) bar_right.getLayoutParams();
            paramsMenuAccount.leftMargin = Utils.dip2px(mContext, FLOAT_WIDTH);
            bar_right.setLayoutParams(paramsMenuAccount);

            FrameLayout.LayoutParams paramsMenu = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, FLOAT_WIDTH));
            mMenuView.setLayoutParams(paramsMenu);

        }
    }

    private void removeView() {
        // Removes the last child only when there are at least two, so a menu with a single child
        // keeps it.
        int count = mMenuView.getChildCount();
        if ((count - 1) > 0)
            mMenuView.removeViewAt(count - 1);
    }

    // 一段时间没点击就消失
    private void timerForHide() {
        mCanHide = true;

        if (mTimerTask != null) {
            try {
                mTimerTask.cancel();
                mTimerTask = null;
            } catch (Exception e) {

            }
        }
        // A TimerTask can be scheduled only once, so a new task is made for each arming.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = mTimerHandler.obtainMessage();
                message.what = HANDLER_TYPE_HIDE_LOGO;
                mTimerHandler.sendMessage(message);

            }
        };
        if (mCanHide) {
            mTimer.schedule(mTimerTask, 3000, 10000);
        }
    }

    public void destroy() {
        // The view is hidden before it is removed from the window. The timer is cancelled
        // afterwards, so no further HIDE_LOGO is posted by it, and the queued ones are dropped.
        // A destroyed view is no longer the instance that getInstance hands out.
        if (fView == this) {
            fView = null;
        }
        hide();
        removeFloatView();
        removeTimerTask();

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        try {
            mTimerHandler.removeMessages(HANDLER_TYPE_HIDE_LOGO);
        } catch (Exception e) {
            Utils.E("destory" + e.toString());
        }

        mFloatView = null;
    }

    @Override
    public void onSuccess(int method, Object obj) {
        switch (method) {
            case 0:
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        JSONObject object = new JSONObject(obj.toString());

                        letternum = Utils.checkInt(object.get("letternum"));
                        configInfo.setTHIRDSTATUS(Utils.checkInt(object.get("thirdstatus")));
                        configInfo.setQQ_LOGIN_STATUS(Utils.checkInt(object.get("qqlogin")));
                        configInfo.setWEIBO_LOGIN_STATUS(Utils.checkInt(object.get("weibologin")));
                        configInfo.setWEIXIN_LOGIN_STATUS(Utils.checkInt(object.get("weixinlogin")));
                        configInfo.setBBS(Utils.checkInt(object.get("bbs")));
                        configInfo.setMOREAPP(Utils.checkInt(object.get("moreapp")));
                        configInfo.setMANAGE(Utils.checkInt(object.get("manage")));
                        configInfo.setPLAYLOG(Utils.checkInt(object.get("paylog")));
                        configInfo.setPACK(Utils.checkInt(object.get("pack")));


                        configInfo.setQQ_APPID(Utils.checkEmpty(object.get("qq_appid")));
                        configInfo.setQQ_APPSECRET(Utils.checkEmpty(object.get("qq_appsecret")));
                        configInfo.setSINA_APPID(Utils.checkEmpty(object.get("sina_appid")));
                        configInfo.setSINA_APPSECRET(Utils.checkEmpty(object.get("sina_appsecret")));

                        configInfo.setCLOSELOGIN(Utils.checkInt(object.get("closelogin")));
                        configInfo.setCLOSEPAY(Utils.checkInt(object.get("closepay")));
                        configInfo.setCLOSEREG(Utils.checkInt(object.get("closereg")));

                        configInfo.setISSHIMING(Utils.checkInt(object.get("isshiming")));
                        configInfo.setISOPENSHIMING(Utils.checkInt(object.get("isopenshiming")));

                        // Window creation is handed to mTimerHandler, so initParams runs on the
                        // handler's thread whatever thread delivered the response.
                        mTimerHandler.sendEmptyMessage(200);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onError(int method, int statusCode) {
        switch (method) {
            default:
                break;
        }
    }

    /**
     * The new params carry default gravity and no margins. Any gravity set by refreshFloatMenu is
     * dropped until the next release rebuilds it.
     */
    private void setFloatIvParam(int width, int height) {
        if (mImageView != null) {
            mImageView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        }
    }

    public boolean isAddFloatView() {
        return isAddFloatView;
    }

    /**
     * Clears the shared instance and builds a new one with this activity. The previous instance's
     * window is not removed here.
     */
    public FloatView newInstance(Activity mContext) {
        fView = null;
        return fView = getInstance(mContext);
    }
}
