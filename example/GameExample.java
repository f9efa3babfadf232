/*
 * Drives the game05 adapter end to end under Robolectric, the way a host game would. It starts
 * SdkServer, writes application meta-data, grants permissions, wires the floating-view service
 * binding and initialises AppConfig. It then registers init and login notifiers on QuickSDK,
 * creates a bare Activity as the game, and calls the adapter in order: onApplicationInit,
 * onCreate, SDK init, then login. Results are only printed and nothing is asserted, so the run
 * passes unless an exception escapes.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.util.FloatViewService;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.game05.ActivityAdapter;
import com.quicksdk.apiadapter.game05.SdkAdapter;
import com.quicksdk.apiadapter.game05.UserAdapter;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.utility.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

/**
 * The host's part, as a game built on the aggregation SDK would do it: start the backend stand-in
 * behind the proxy setting, give the game its APPID, start a game activity and drive the adapter.
 * Run it with: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() throws Exception {
        // Started before any adapter call so that requests made during init and login have a
        // server to reach.
        SdkServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("05YOUXI_APPID", "1001");
        meta.putString("quicksdk_channel_name", "game05");
        // Written into the package info before AppConfig.init below, so its reads of application
        // meta-data see the APPID and the channel name.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Maps this intent to a binder from a FloatViewService that Robolectric builds, so a
        // bindService call for that intent receives that binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, FloatViewService.class),
                new ComponentName(app, FloatViewService.class), Robolectric.setupService(FloatViewService.class).onBind(null));
        AppConfig.getInstance().init(app);

        // Both notifiers are set before init and login so those results have receivers; each one
        // only prints.
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            public void onSuccess() {
                System.out.println("init notifier: onSuccess");
            }

            public void onFailed(String message, String trace) {
                System.out.println("init notifier: onFailed " + message);
            }
        });
        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
            public void onSuccess(UserInfo user) {
                System.out.println("login notifier: onSuccess uid=" + user.getUID() + " token=" + user.getToken());
            }

            public void onCancel() {
                System.out.println("login notifier: onCancel");
            }

            public void onFailed(String message, String trace) {
                System.out.println("login notifier: onFailed " + message);
            }
        });

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityAdapter.getInstance().onApplicationInit(app);
        ActivityAdapter.getInstance().onCreate(game);
        SdkAdapter.getInstance().init(game);
        UserAdapter.getInstance().login(game);
        // Idles the main looper 100 times with 20 ms sleeps, about two seconds in all, so work
        // done on other threads can post its callbacks to the main thread and have them run.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        Intent started = shadowOf(game).getNextStartedActivity();
        // getNextStartedActivity is null when login started nothing. Otherwise that intent is
        // replayed into a real LoginActivity so its fragments show; every fragment is cast to
        // DialogFragment, so any other kind would throw ClassCastException.
        if (started != null && LoginActivity.class.getName().equals(started.getComponent().getClassName())) {
            Activity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            for (android.app.Fragment f : login.getFragmentManager().getFragments()) {
                System.out.println("login screen shown: " + f.getClass().getSimpleName()
                        + " showing=" + ((DialogFragment) f).getDialog().isShowing());
            }
        }
    }
}
