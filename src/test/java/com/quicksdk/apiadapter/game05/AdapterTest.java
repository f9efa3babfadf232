/*
 * Robolectric tests of the game05 channel adapter as the QuickSDK host drives it: ActivityAdapter
 * for lifecycle calls, SdkAdapter for init and exit, UserAdapter for login and logout. The host's
 * four notifiers are proxies that append lines such as "login onSuccess ..." to events, and after
 * clears that list, runs an action and returns the first line it produces. State kept in
 * singletons, the floating ball, the adapter's user and the SDK center, is reset before each test
 * or in createFresh, and tests that log in or exit call createFresh first so the SDK is
 * initialised.
 */
package com.quicksdk.apiadapter.game05;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.SdkTestBase;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.window.ExitDialog;
import com.belnedor.sdk.window.FloatView;
import com.bun.miitmdid.core.JLibrary;
import com.quicksdk.QuickSDK;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.utility.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;

/** The channel adapter as the QuickSDK host drives it; results read from the host's notifiers. */
public class AdapterTest extends SdkTestBase {
    /**
     * Lines written by the host notifiers, in call order; after clears it before each action.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The adapter singleton, the same object in every test; only the state reset in
     * setUpHostNotifiers and createFresh starts over.
     */
    private final ActivityAdapter adapter = ActivityAdapter.getInstance();

    @Before
    public void setUpHostNotifiers() throws Exception {
        // Clears the fView singleton so no ball from an earlier test is carried over.
        setStatic(FloatView.class, "fView", null);
        // userInfo is cleared through its declared field made accessible, so getUserInfo reports
        // no login left from an earlier test.
        Field user = UserAdapter.class.getDeclaredField("userInfo");
        user.setAccessible(true);
        user.set(UserAdapter.getInstance(), null);
        QuickSDK q = QuickSDK.getInstance();
        q.setInitNotifier(notifier(InitNotifier.class, "init"));
        q.setLoginNotifier(notifier(LoginNotifier.class, "login"));
        q.setLogoutNotifier(notifier(LogoutNotifier.class, "logout"));
        q.setExitNotifier(notifier(ExitNotifier.class, "exit"));
    }

    /** A host notifier that writes "name method [first argument]" to events */
    private <T> T notifier(Class<T> c, String name) {
        return c.cast(Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[]{c}, (p, m, a) -> {
            // A UserInfo argument is written as uid, user name and token joined by single spaces,
            // any other first argument as it is, and a call with no arguments adds nothing:
            // onSuccess with uid 42, an empty user name and token abc gives "login onSuccess 42
            // abc", with two spaces.
            Object arg = a == null ? null : a[0] instanceof UserInfo u ? u.getUID() + " " + u.getUserName() + " " + u.getToken() : a[0];
            events.add(name + " " + m.getName() + (arg == null ? "" : " " + arg));
            return null;
        }));
    }

    /** Runs the action and returns the first notifier event it causes */
    private String after(Runnable action) {
        events.clear();
        action.run();
        // Only the first line is returned; anything the action writes later stays in events.
        waitUntil(() -> !events.isEmpty());
        return events.get(0);
    }

    private Bundle metaData() {
        // The package's own meta-data bundle, changed in place, so keys put or removed here are
        // what the adapter reads as manifest meta-data.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    private void createFresh() throws Exception {
        // Clearing mCenter makes onCreate initialise the SDK again instead of keeping an earlier
        // test's center; the init must report success.
        setStatic(GMcenter.class, "mCenter", null);
        assertEquals("init onSuccess", after(() -> adapter.onCreate(activity)));
    }

    /** The login screen that the SDK started on the game activity */
    private View loginScreen() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Idling lets the login dialog fragment be added, so the first fragment is taken to be it.
        shadowOf(Looper.getMainLooper()).idle();
        return login.getFragmentManager().getFragments().get(0).getView();
    }

    private String logIn(View screen, String name, String password) {
        type(screen, "et_account", name);
        type(screen, "et_password", password);
        return after(() -> click(screen, "btn_login"));
    }

    private boolean ballShown() {
        // The ball counts as shown only when it is VISIBLE; INVISIBLE and GONE both count as
        // hidden.
        return FloatView.getInstance(activity).getVisibility() == View.VISIBLE;
    }

    private View exitDialog() {
        SdkAdapter.getInstance().exit(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Stays null when exit added no ExitDialog to the game activity.
        View dialog = null;
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof ExitDialog) dialog = f.getView();
        }
        return dialog;
    }

    @Test
    public void applicationInitStartsDeviceIdSdkAndTagsLogsWithChannelName() {
        // Reset first so the check below proves onApplicationInit called InitEntry.
        JLibrary.initialized = false;
        metaData().putString("quicksdk_channel_name", "game05");
        AppConfig.getInstance().init(app);
        adapter.onApplicationInit(app);
        assertTrue(JLibrary.initialized);
        // The log tag is "channel." followed by the quicksdk_channel_name meta-data value.
        assertEquals("channel.game05", ActivityAdapter.tag);
    }

    @Test
    public void createInitsTheSdkAndTellsTheHost() throws Exception {
        createFresh();
        // The app id loaded at create is 1001, and a later init call reports success again.
        assertEquals(1001, GMcenter.getConfigInfo().getAPPID());
        assertEquals("init onSuccess", after(() -> SdkAdapter.getInstance().init(activity)));
    }

    @Test
    public void initFailuresReachTheHostWithTheirReasons() throws Exception {
        // Without the 05YOUXI_APPID meta-data, onCreate reports onFailed with the app-id reason
        // text.
        metaData().remove("05YOUXI_APPID");
        assertEquals("init onFailed 获取AppId失败", after(() -> adapter.onCreate(activity)));

        metaData().putString("05YOUXI_APPID", APPID);
        setStatic(GMcenter.class, "mCenter", null);
        // A server config missing isShowCustomerServiceCenter is refused as bad server data; the
        // flag is put back right after, and mCenter is cleared before each case so onCreate runs
        // init again.
        Object flag = SdkServer.config(APPID).remove("isShowCustomerServiceCenter");
        assertEquals("init onFailed 服务端返回数据错误", after(() -> adapter.onCreate(activity)));
        SdkServer.config(APPID).put("isShowCustomerServiceCenter", flag);

        setStatic(GMcenter.class, "mCenter", null);
        // With the network cut, the failure reason is the connection-timeout text.
        cutNetwork();
        assertEquals("init onFailed 网络连接超时", after(() -> adapter.onCreate(activity)));
    }

    @Test
    public void loginThroughTheHostGivesUidAndSessionThenSilentLoginShowsTheBall() throws Exception {
        int uid = SdkServer.addAccount("wE_login", "pw_login1").uid;
        createFresh();
        UserAdapter.getInstance().login(activity);
        String login = logIn(loginScreen(), "wE_login", "pw_login1");
        // The two spaces come from an empty user name, and the token passed to the host is the
        // stored session id.
        assertEquals("login onSuccess " + uid + "  " + SpModel.getSessionId(activity), login);

        // 游戏重开：存着的会话静默登录，不再开登录页，悬浮球出现
        String firstSid = SpModel.getSessionId(activity);
        createFresh();
        String silent = after(() -> UserAdapter.getInstance().login(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("login onSuccess " + uid + "  " + SpModel.getSessionId(activity), silent);
        // The silent login got a new session id rather than reusing the saved one.
        assertFalse(silent.endsWith(firstSid));
        assertTrue(ballShown());
    }

    @Test
    public void wrongPasswordAndClosingTheLoginScreenReachTheHost() throws Exception {
        SdkServer.addAccount("wE_wrong", "right_pw1");
        createFresh();
        UserAdapter.getInstance().login(activity);
        View screen = loginScreen();
        // A wrong password reaches the host as onFailed with -1 and shows the login-failed toast;
        // the screen stays open for the dismiss tap below.
        assertEquals("login onFailed -1", logIn(screen, "wE_wrong", "wrong_pw1"));
        assertEquals(string("game_sdk_win_login_fail"), lastToast());
        assertEquals("login onCancel", after(() -> click(screen, "iv_dismiss")));
        // No user is kept after a failed login followed by a cancel.
        assertNull(UserAdapter.getInstance().getUserInfo(activity));
    }

    @Test
    public void logoutThroughTheHostEndsTheSessionAndHidesTheBall() throws Exception {
        SdkServer.addAccount("wE_logout", "pw_logout1");
        createFresh();
        UserAdapter.getInstance().login(activity);
        logIn(loginScreen(), "wE_logout", "pw_logout1");
        // onResume is what shows the ball once a user is logged in.
        adapter.onResume(activity);
        assertTrue(ballShown());

        assertEquals("logout onSuccess", after(() -> UserAdapter.getInstance().logout(activity)));
        assertFalse(ballShown());
        assertNull(UserAdapter.getInstance().getUserInfo(activity));
        // The saved session id is emptied, not left behind.
        assertEquals("", SpModel.getSessionId(activity));
    }

    @Test
    public void exitAsksFirstThenUnbindsTheServiceOnConfirm() throws Exception {
        createFresh();
        // Cancelling reports onFailed with "cancel" and unbinds nothing; a fresh exit dialog is
        // opened for the confirm below.
        assertEquals("exit onFailed cancel", after(() -> click(exitDialog(), "game_sdk_dialog_negativeButton")));
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());

        assertEquals("exit onSuccess", after(() -> click(exitDialog(), "game_sdk_dialog_positiveButton")));
        // Confirming unbinds exactly one service connection.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void lifecycleShowsBallOnlyForLoggedInUserAndForwardsActivityResult() throws Exception {
        SdkServer.addAccount("wE_life", "pw_life1");
        createFresh();
        adapter.onResume(activity);
        // No ball before anyone logs in, even on resume.
        assertFalse(ballShown());

        // 其它请求码不管；1000（第三方登录返回）关掉加载框并重新检查登录
        adapter.onActivityResult(activity, 7, Activity.RESULT_CANCELED, null);
        // Request code 7 starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ProgressDialogUtil.startLoad(activity, "");
        Dialog loading = ShadowDialog.getLatestDialog();
        adapter.onActivityResult(activity, 1000, Activity.RESULT_CANCELED, null);
        // The dismissed loading dialog here, and the LoginActivity that loginScreen asserts was
        // started next, show what request code 1000 does.
        assertFalse(loading.isShowing());
        logIn(loginScreen(), "wE_life", "pw_life1");

        adapter.onResume(activity);
        assertTrue(ballShown());
        FloatView ball = FloatView.getInstance(activity);
        adapter.onDestroy(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // onDestroy removes the ball from the window once the main looper runs the posted work.
        assertFalse(ball.isAttachedToWindow());
        // the game activity is created again: resources resolve, and a new ball shows
        adapter.onCreate(activity);
        assertEquals(app.getResources().getIdentifier("game_sdk_dialog_login", "layout", app.getPackageName()),
                ActivityAdapter.getResId("game_sdk_dialog_login", "layout"));
        FloatView again = FloatView.getInstance(activity);
        again.show();
        assertEquals(View.VISIBLE, again.getVisibility());
    }
}
