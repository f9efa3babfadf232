/*
 * Drives the floating ball under Robolectric. A helper starts the SDK through the game adapter,
 * waits for the config reply, seeds a saved account and session, and logs the player in silently;
 * the tests then touch the ball's views directly. One test opens each menu page, follows links
 * inside the web dialog, and ends with a logout link that hides the ball and clears the session.
 * The other drags the ball across the screen and checks edge snapping, the saved position and the
 * icon drawable. The static singleton is cleared before each test, so getInstance builds a new
 * ball for the current activity.
 */
package com.belnedor.sdk.window;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnedor.sdk.SdkTestBase;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.SpModel;
import com.quicksdk.apiadapter.game05.ActivityAdapter;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import sdkserver.SdkServer;

public class FloatViewTest extends SdkTestBase {

    /**
     * FloatView keeps its instance in the static field fView. Without this reset, a ball built for
     * an earlier test's activity would be handed back by getInstance.
     */
    @Before
    public void resetBall() throws Exception {
        setStatic(FloatView.class, "fView", null);
    }

    /** The host starts the SDK through the adapter and the player is logged in silently. */
    private FloatView loggedInBall(String name) {
        ActivityAdapter.getInstance().onCreate(activity);
        // Waits until the config reply has filled the suspension-ball setting before the saved
        // credentials are written and checkLogin runs.
        waitUntil(() -> !GMcenter.getConfigInfo().getGAME_SUSPENSIONBALL().isEmpty());
        SdkServer.addAccount(name, "pw1");
        SpModel.setUserName(app, name);
        SpModel.setPassword(app, "pw1");
        SpModel.setSessionId(app, "old");
        // With a saved name, password and session, checkLogin is expected to log in without a
        // dialog. The ball only becomes visible after that login succeeds.
        GMcenter.getInstance(activity).checkLogin();
        FloatView ball = FloatView.getInstance(activity);
        waitUntil(() -> ball.getVisibility() == View.VISIBLE);
        return ball;
    }

    private static void touch(View v, int action, int x, int y) {
        // Both downTime and eventTime are 0 and metaState is 0. Each call builds a new event and
        // sends it through the view's normal touch dispatch.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void drag(View v, int fromX, int toX, int toY) {
        // The y coordinate is the same for all three events, so only the horizontal movement from
        // fromX to toX differs.
        touch(v, MotionEvent.ACTION_DOWN, fromX, toY);
        touch(v, MotionEvent.ACTION_MOVE, toX, toY);
        touch(v, MotionEvent.ACTION_UP, toX, toY);
    }

    private int icon(FloatView ball) {
        ImageView iv = view(ball, "game_sdk_float_view_icon_imageView");
        // Compares drawables by the resource id the shadow recorded when the drawable was created,
        // matching the ids that drawable(name) resolves.
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    private int drawable(String name) {
        return MResource.getIdByDrawable(app, name);
    }

    private FloatViewWebViewDialog lastPage() {
        waitUntil(() -> true);
        FloatViewWebViewDialog page = null;
        // Keeps the last matching fragment, which is the most recently added page, or null when no
        // page is open.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof FloatViewWebViewDialog) page = (FloatViewWebViewDialog) f;
        }
        return page;
    }

    @Test
    public void menuButtonsOpenTheirPagesAndTheLogoutLinkSignsOut() {
        FloatView ball = loggedInBall("fv_menu");
        View frame = view(ball, "game_sdk_float_view");
        // A DOWN and an UP at the same point with no MOVE between them count as a tap, which is
        // expected to open the menu.
        touch(frame, MotionEvent.ACTION_DOWN, 10, 200);
        touch(frame, MotionEvent.ACTION_UP, 10, 200);
        ViewGroup menu = view(ball, "game_sdk_menu");
        waitUntil(() -> menu.getVisibility() == View.VISIBLE);
        // Each row holds the button's tag in the menu, the ac value its page URL must carry, and
        // the string resource expected as the page title.
        String[][] buttons = {{"a", "moreapp", "game_sdk_win_tool_moreapp"}, {"p", "paylog", "game_sdk_win_tool_paylog"},
                {"b", "bbs", "game_sdk_win_tool_shequ"}, {"ps", "pack", "game_sdk_win_tool_pack"},
                {"cs", "contact", "game_sdk_win_tool_customer_service"}, {"m", "manage", "game_sdk_win_tool_manage"}};
        FloatViewWebViewDialog page = null;
        for (String[] b : buttons) {
            menu.findViewWithTag(b[0]).performClick();
            page = lastPage();
            String url = ((WebView) view(page.getView(), "web_view")).getUrl();
            // Wrapping the value in "&ac=" and "&" pins it exactly, so ac=pack cannot also match a
            // longer value that starts with pack. The session id and APPID must appear next to
            // each other in that order.
            assertTrue(url, url.startsWith("https://") && url.contains("&ac=" + b[1] + "&") && url.contains("&sessionid=" + SpModel.getSessionId(app) + "&appid=" + APPID));
            assertEquals(string(b[2]), ((TextView) view(page.getView(), "tv_title")).getText().toString());
            if (b[1].equals("contact")) {
                // a phone link opens the dialler with the number; the player places the call
                WebView web = view(page.getView(), "web_view");
                web.getWebViewClient().shouldOverrideUrlLoading(web, "tel:800000000");
                assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
            }
        }
        // After the loop, page holds the manage page opened by the last row.
        WebView web = view(page.getView(), "web_view");
        // A manage URL with op=logout, handed to the page's client, is expected to hide the ball,
        // empty the saved session and remove the page.
        web.getWebViewClient().shouldOverrideUrlLoading(web, "http://api.gamesdk.example/sdkapi.php?sdkversion=6.0&ac=manage&op=logout");
        waitUntil(() -> ball.getVisibility() == View.GONE);
        assertEquals("", SpModel.getSessionId(app));
        assertFalse(page.isAdded());
        // 登出后账号管理只提示先登录
        int open = activity.getFragmentManager().getFragments().size();
        menu.findViewWithTag("m").performClick();
        waitUntil(() -> true);
        assertEquals(string("game_sdk_hint_no_login"), lastToast());
        assertEquals(open, activity.getFragmentManager().getFragments().size());
    }

    @Test
    public void dragSnapsToTheNearerEdgeAndTheBallReturnsToItsSavedPlace() throws Exception {
        FloatView ball = loggedInBall("fv_drag");
        assertEquals(drawable("game_sdk_toolbaricon_iconleft"), icon(ball));
        View frame = view(ball, "game_sdk_float_view");
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) ball.getLayoutParams();
        int w = app.getResources().getDisplayMetrics().widthPixels;
        // Drags from x=10 to w-70. That end point is right of centre, so lp.x is expected to snap
        // to w rather than stay at w-70, and [w, y] is saved.
        drag(frame, 10, w - 70, 300);
        assertEquals(w, lp.x);
        assertArrayEquals(new int[]{w, lp.y}, SpModel.getFloatViewPosition(app));
        assertEquals(drawable("game_sdk_toolbaricon"), icon(ball));
        // 3 秒不碰就收成贴边的半个图标
        waitUntil(() -> icon(ball) == drawable("game_sdk_toolbaricon_iconright"));
        // The drag ends at x=70, left of centre, so the ball is expected to snap to 0.
        drag(frame, w - 10, 70, 100);
        assertEquals(0, lp.x);
        assertArrayEquals(new int[]{0, lp.y}, SpModel.getFloatViewPosition(app));
        GMcenter center = GMcenter.getInstance(activity);
        // Tests the two positions on either side of the midpoint. With w=480, a saved x of 239
        // should show the left half-icon and 240 the right one. Either way, the saved x is
        // restored as it is, without snapping.
        for (int x : new int[]{w / 2 - 1, w / 2}) {
            center.hideFloatingView(activity);
            SpModel.setFloatViewPosition(app, x, 123);
            center.showFloatingView(activity);
            waitUntil(() -> ball.getVisibility() == View.VISIBLE);
            assertEquals(x, lp.x);
            assertEquals(123, lp.y);
            assertEquals(drawable(x < w / 2 ? "game_sdk_toolbaricon_iconleft" : "game_sdk_toolbaricon_iconright"), icon(ball));
        }
        // a config reply after the ball is built keeps its one window and its one layout
        ball.onSuccess(0, new JSONObject(SdkServer.config(APPID)).put("letternum", 0).toString());
        // Runs everything the config reply posted to the main thread before the child count is
        // checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ball.getChildCount());
    }
}
