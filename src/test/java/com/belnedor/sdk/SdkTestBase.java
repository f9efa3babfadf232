/*
 * Prepares each Robolectric test as a game host. SdkServer is started and emptied, the APPID
 * meta-data and two runtime permissions are put in place, binding FloatViewService returns a real
 * service, and the GMcenter singleton is cleared before a fresh activity is built. Tests then call
 * startSdk to run init against the server and waitUntil to let asynchronous work finish, while the
 * static helpers find, fill and click views by resource name. setStatic resets private singletons,
 * and cutNetwork and pause shape network failure and timing.
 */
package com.belnedor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.listener.LoginListener;
import com.belnedor.sdk.util.FloatViewService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/**
 * The host's part for every test: the server stand-in behind the proxy setting, the game's
 * APPID meta-data, granted permissions, a bindable FloatViewService and a fresh game activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final String APPID = "1001";
    protected Application app;
    protected Activity activity;

    @Before
    public void setUpHost() throws Exception {
        SdkServer.start();
        SdkServer.reset();
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        // appId() is read here, so a subclass returning null gives the key a null value in an
        // otherwise empty meta-data bundle.
        info.applicationInfo.metaData.putString("05YOUXI_APPID", appId());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        FloatViewService service = Robolectric.setupService(FloatViewService.class);
        // Any bindService for FloatViewService now connects to this one set-up instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, FloatViewService.class),
                new ComponentName(app, FloatViewService.class), service.onBind(null));
        // Clearing the singleton makes the next getInstance build a new GMcenter instead of
        // reusing one tied to an earlier test's activity.
        setStatic(GMcenter.class, "mCenter", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The APPID the game's manifest gives; a test may override it (null: none). */
    protected String appId() {
        return APPID;
    }

    /** GMcenter as a game starts it, with init's config fetched from the server. */
    protected GMcenter startSdk() {
        GMcenter center = GMcenter.getInstance(activity);
        center.onCreate(activity);
        // Init counts as done once GMcenter's static config carries a non-empty suspension-ball
        // value fetched from the server.
        waitUntil(() -> !GMcenter.getConfigInfo().getGAME_SUSPENSIONBALL().isEmpty());
        return center;
    }

    /** Runs the main looper (and lets the network threads work) until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        // Each round first runs everything queued on the main looper, then checks the condition.
        // So even a condition that is already true, as in waitUntil(() -> true), flushes the queue
        // once. Between rounds the thread sleeps 20 ms so background request threads can post
        // results, and after 10 s the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected String string(String name) {
        return MResource.getStringByString(app, name);
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(View root, String id) {
        return (T) root.findViewById(MResource.getIdById(root.getContext(), id));
    }

    protected static String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    protected static void type(View root, String id, String text) {
        ((TextView) view(root, id)).setText(text);
    }

    protected static void click(View root, String id) {
        view(root, id).performClick();
    }

    /** Cuts the network: the SDK's https requests go to a closed port until SdkServer.start() points them back. */
    protected static void cutNetwork() throws IOException {
        // Port 0 asks for any free port. The socket closes when the try block ends, so nothing
        // listens there and proxied connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", "" + closed.getLocalPort());
        }
    }

    /** The user takes a moment (GMcenter drops a checkLogin or pay within 500 ms of the last checkLogin). */
    protected static void pause() throws InterruptedException {
        // 600 ms is past the 500 ms window with a margin.
        Thread.sleep(600);
    }

    /** The game's login listener: adds "login code", "logout code" and "cancel code" to the list it is given. */
    protected static class LoginEvents implements LoginListener {
        private final List<String> events;

        public LoginEvents(List<String> events) {
            this.events = events;
        }

        public void loginSuccessed(String code) {
            events.add("login " + code);
        }

        public void logoutSuccessed(String code) {
            events.add("logout " + code);
        }

        public void logcancelSuccessed(String code) {
            events.add("cancel " + code);
        }
    }

    /**
     * Writes a private static field through reflection; it is used here to null out singletons so
     * that the next access creates them anew.
     */
    public static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
