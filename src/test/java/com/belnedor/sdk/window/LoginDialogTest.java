/*
 * Exercises the SDK login flow against the in-process SdkServer. The game starts the SDK with a
 * listener that records result codes, and checkLogin either logs in silently from saved
 * preferences or starts LoginActivity. The tests then drive the LoginDialog fragment inside that
 * activity by typing, clicking and reading views. Saved accounts live in SpModel under indexed
 * keys username_i and password_i plus a count; saved() writes them and the list checks read them
 * back. Other tests cover config that closes login, activity recreation, and WeChat sign-in
 * through a mediator app started for result with request code 1000, including installing the
 * mediator APK when it is missing.
 */
package com.belnedor.sdk.window;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.SdkTestBase;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.data.SpModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;

public class LoginDialogTest extends SdkTestBase {
    /**
     * Holds one entry per login callback, such as "login 1". submit uses its size to pick out the
     * entry its own click produced.
     */
    private final List<String> codes = new ArrayList<>();
    private GMcenter center;
    private LoginActivity login;

    @Before
    public void resetFloatView() throws Exception {
        // Clears the ball singleton, so no FloatView left by an earlier test carries into this
        // one.
        setStatic(FloatView.class, "fView", null);
    }

    /** SDK started by the game, its LoginListener recording what it is told */
    private GMcenter start() {
        center = startSdk();
        center.setLoginListener(new LoginEvents(codes));
        return center;
    }

    /** The game asks for a login; the SDK's LoginActivity shows the dialog */
    private View openDialog() {
        start().checkLogin();
        // With no saved session, checkLogin is expected to start LoginActivity from the game
        // activity. The intent is taken from that activity's shadow.
        return openLoginActivity(shadowOf(activity).getNextStartedActivity());
    }

    private View openLoginActivity(Intent intent) {
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs LoginActivity through create, start and resume. The dialog may be added
        // after that, so the helper waits for it.
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        waitUntil(() -> dialog() != null);
        return dialog().getView();
    }

    private LoginDialog dialog() {
        for (Fragment f : login.getFragmentManager().getFragments()) {
            // Requires a view, so a LoginDialog added but not yet created is skipped.
            if (f instanceof LoginDialog && f.getView() != null) return (LoginDialog) f;
        }
        return null;
    }

    private String submit(View v, String name, String pw) {
        // The size is noted first, so the code returned is the one this submit caused and not an
        // earlier one. If no new code ever arrives, waitUntil does not return normally.
        int n = codes.size();
        type(v, "et_account", name);
        type(v, "et_password", pw);
        click(v, "btn_login");
        waitUntil(() -> codes.size() > n);
        return codes.get(n);
    }

    /** Shows the saved-account list and returns its rows' texts */
    private static List<String> rows(View v) {
        // The arrow icon opens the list. Its last row is the clear-list entry, so the returned
        // texts end with that string.
        click(v, "iv_account_list");
        ListView lv = view(v, "lv_account_list");
        assertEquals(View.VISIBLE, lv.getVisibility());
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) r.add((String) lv.getAdapter().getItem(i));
        return r;
    }

    /** Clicks a row of the shown list (or its delete icon) */
    private static void row(View v, int i, boolean delete) {
        ListView lv = view(v, "lv_account_list");
        // Builds the row view straight from the adapter and clicks it or its delete icon. Idling
        // the main looper then runs whatever the click posted.
        View item = lv.getAdapter().getView(i, null, lv);
        if (delete) click(item, "iv_delete");
        else item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Accounts as earlier logins saved them */
    private void saved(String... namePw) {
        // Writes pairs, so saved("a","pa","b","pb") stores username_0=a, password_0=pa,
        // username_1=b, password_1=pb and a count of 2. Because of integer division, an odd
        // trailing argument is ignored.
        for (int i = 0; i < namePw.length / 2; i++) {
            SpModel.setUserNameByUser(app, "username_" + i, namePw[2 * i]);
            SpModel.setPasswordByUser(app, "password_" + i, namePw[2 * i + 1]);
        }
        SpModel.setUserNums(app, namePw.length / 2);
    }

    private void install(String pkg) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        // Registers the package with the shadow package manager, so the SDK's installed-app checks
        // find it.
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    private static Intent wxResult(String uid) {
        // The extras the mediator returns for a finished WeChat sign-in: action onComplete, the
        // WeChat uid and a nickname.
        return new Intent().putExtra("action", "onComplete").putExtra("uid", uid).putExtra("name", "wx_nick");
    }

    @Test
    public void accountLoginSavesTheAccountAndTellsTheGame() {
        SdkServer.addAccount("j7user", "secret7");
        View v = openDialog();
        // On success, the account is expected in slot 0 with a count of 1, the uid and login flag
        // are set on GMcenter, and LoginActivity finishes.
        assertEquals("login 1", submit(v, "j7user", "secret7"));
        assertEquals(SdkServer.account("j7user").uid, center.getUid());
        assertEquals(1, center.getIsLogin());
        assertEquals("j7user", SpModel.getUserName(app));
        assertEquals("j7user", SpModel.getUserNameByUser(app, "username_0"));
        assertEquals("secret7", SpModel.getPasswordByUser(app, "password_0"));
        assertEquals(1, SpModel.getUserNums(app));
        assertTrue(login.isFinishing());
    }

    @Test
    public void accountLoginRefusesEmptyFieldsWrongPasswordAndDisabledAccount() {
        SdkServer.addAccount("j7on", "pw");
        SdkServer.addAccount("j7off", "pw").disabled = true;
        View v = openDialog();
        type(v, "et_account", "j7on");
        // Only the account is filled in, so the dialog shows the field error and sends no code.
        // The next two submits check a wrong password and a disabled account, each with its own
        // code and toast.
        click(v, "btn_login");
        assertEquals(string("game_sdk_win_account_loginerrorinfo"), lastToast());
        assertEquals("login -1", submit(v, "j7on", "nope"));
        assertEquals(string("game_sdk_win_login_fail"), lastToast());
        assertEquals("login -10", submit(v, "j7off", "pw"));
        assertEquals(string("game_sdk_win_login_unavailable"), lastToast());
        assertEquals(0, center.getIsLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginClosedByConfigIsRefusedByCheckLoginAndByTheDialog() {
        // The closelogin flag is put in the server config before the SDK starts. checkLogin then
        // only shows a toast, and a LoginActivity opened by hand refuses the login without calling
        // the listener.
        SdkServer.config(APPID).put("closelogin", 1);
        SdkServer.addAccount("j7closed", "pw");
        start().checkLogin();
        assertEquals(string("game_sdk_win_account_closelogin"), lastToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        View v = openLoginActivity(new Intent(activity, LoginActivity.class));
        type(v, "et_account", "j7closed");
        type(v, "et_password", "pw");
        click(v, "btn_login");
        waitUntil(() -> string("game_sdk_win_account_closelogin").equals(lastToast()));
        assertTrue(codes.isEmpty());
    }

    @Test
    public void savedSessionLogsInSilently() {
        SdkServer.addAccount("j8user", "pw8");
        SpModel.setUserName(app, "j8user");
        SpModel.setPassword(app, "pw8");
        SpModel.setSessionId(app, "oldsession");
        start().checkLogin();
        waitUntil(() -> !codes.isEmpty());
        assertEquals("login 1", codes.get(0));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, center.getIsLogin());
        assertEquals("j8user", center.getUsername());
        assertEquals(SdkServer.account("j8user").uid, center.getUid());
        // A silent login must replace the saved session with a new one from the server.
        assertNotEquals("oldsession", SpModel.getSessionId(app));
    }

    @Test
    public void silentLoginNeedsAutoLoginOnAndAValidSavedPassword() throws Exception {
        SdkServer.addAccount("j8old", "newpw");
        SpModel.setUserName(app, "j8old");
        SpModel.setPassword(app, "oldpw");
        SpModel.setSessionId(app, "s8");
        // With auto-login off, a saved session does not log in; the dialog opens with the saved
        // name and the stale password filled in. Turning auto-login back on makes checkLogin try
        // that stale password silently, which fails and empties the session.
        SpModel.setAutoLogin(app, false);
        start().checkLogin();
        View v = openLoginActivity(shadowOf(activity).getNextStartedActivity());
        assertEquals("j8old", text(v, "et_account"));
        assertEquals("oldpw", text(v, "et_password"));
        SpModel.setAutoLogin(app, true);
        pause();
        center.checkLogin();
        waitUntil(() -> !codes.isEmpty());
        assertEquals("login -1", codes.get(0));
        assertEquals(string("game_sdk_win_login_fail"), lastToast());
        assertEquals("", SpModel.getSessionId(app));
    }

    @Test
    public void aLoginDialogTheSystemRecreatesStillLogsIn() {
        SdkServer.addAccount("j19user", "secret19");
        start().checkLogin();
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // recreate() destroys and rebuilds LoginActivity as the system does on a configuration
        // change. The rebuilt activity must show a working dialog again.
        login = c.recreate().get();
        waitUntil(() -> dialog() != null);
        assertEquals("login 1", submit(dialog().getView(), "j19user", "secret19"));
    }

    @Test
    public void pickingASavedAccountFillsItsPasswordAndTheSwitchesToggle() {
        saved("j9a", "pa", "j9b", "pb");
        View v = openDialog();
        // Rows follow the slot order, then the clear-list row. Picking row 1 fills both fields and
        // hides the list.
        assertEquals(List.of("j9a", "j9b", string("game_sdk_win_dialog_clear_account_list")), rows(v));
        row(v, 1, false);
        assertEquals("j9b", text(v, "et_account"));
        assertEquals("pb", text(v, "et_password"));
        assertEquals(View.GONE, view(v, "lv_account_list").getVisibility());
        EditText pw = view(v, "et_password");
        // The eye icon switches the password field's input type back and forth between two values.
        // ll_auto_login flips the auto-login flag stored in SpModel.
        click(v, "iv_show_password");
        assertEquals(144, pw.getInputType());
        click(v, "iv_show_password");
        assertEquals(129, pw.getInputType());
        click(v, "ll_auto_login");
        assertFalse(SpModel.isAutoLogin(app));
        click(v, "ll_auto_login");
        assertTrue(SpModel.isAutoLogin(app));
    }

    @Test
    public void savedAccountListStaysRightThroughDeleteLoginAndClear() {
        String clear = string("game_sdk_win_dialog_clear_account_list");
        SdkServer.addAccount("j9b", "pb2");
        saved("j9a", "pa", "j9b", "pb", "j9c", "pc");
        View v = openDialog();
        // The session is set after the dialog opens, so deleting the account shown in the fields
        // can be seen clearing it.
        SpModel.setSessionId(app, "s9");
        rows(v);
        // Deleting row 0 shifts j9b and j9c up. Three slots become two, so the old third slot's
        // password is emptied.
        row(v, 0, true);
        assertEquals(List.of("j9b", "j9c", clear), rows(v));
        assertEquals("", SpModel.getPasswordByUser(app, "password_2"));
        row(v, 1, false);
        assertEquals("pc", text(v, "et_password"));
        // deleting the account in the fields empties them and forgets its session
        rows(v);
        // Row 1 is now j9c, the account in the fields, so its deletion empties the account field
        // and forgets the session.
        row(v, 1, true);
        assertEquals("", text(v, "et_account"));
        assertEquals("", SpModel.getSessionId(app));
        assertEquals(List.of("j9b", clear), rows(v));
        // logging in with a listed account updates its password without a new row
        assertEquals("login 1", submit(v, "j9b", "pb2"));
        assertEquals(1, SpModel.getUserNums(app));
        assertEquals("pb2", SpModel.getPasswordByUser(app, "password_0"));
        v = openLoginActivity(new Intent(activity, LoginActivity.class));
        rows(v);
        // In a new dialog, row 1 is the clear-list row. Clicking it drops the count to 0 and
        // empties the account field, and the next login adds j9b back as the only row.
        row(v, 1, false);
        assertEquals(0, SpModel.getUserNums(app));
        assertEquals("", text(v, "et_account"));
        assertEquals("login 1", submit(v, "j9b", "pb2"));
        assertEquals(1, SpModel.getUserNums(app));
        assertEquals(List.of("j9b", clear), rows(openLoginActivity(new Intent(activity, LoginActivity.class))));
    }

    @Test
    public void weChatSignInThroughTheMediatorLogsInWithTypeFour() throws Exception {
        install("com.tencent.mm");
        install("com.cy.sdk.youxi05");
        View v = openDialog();
        click(v, "ll_wechat_login");
        // With both WeChat and the mediator installed, the click starts the mediator for result
        // with request code 1000 and way=weixin.
        ShadowActivity.IntentForResult req = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(1000, req.requestCode);
        assertEquals("com.cy.sdk.youxi05", req.intent.getComponent().getPackageName());
        assertEquals("weixin", req.intent.getStringExtra("way"));
        String uid = "oWx0123456789abcdefABCDEFxyz";
        pause();
        // Delivers the mediator's reply to LoginActivity. A login with type "4" is expected, and a
        // server account named from the uid should now exist.
        shadowOf(login).receiveResult(req.intent, Activity.RESULT_OK, wxResult(uid));
        waitUntil(() -> !codes.isEmpty());
        assertEquals("login 1", codes.get(0));
        assertEquals("4", SpModel.getLoginType(app));
        assertNotNull(SdkServer.account("wx_" + uid));
        assertTrue(login.isFinishing());
    }

    @Test
    public void weChatResultReachingTheGameActivityLogsIn() {
        // Here the same request code and reply arrive at GMcenter.onActivityResult from the game
        // activity, with no LoginActivity involved. The login must still complete and start
        // nothing.
        start().onActivityResult(activity, 1000, Activity.RESULT_OK, wxResult("oWx9876543210abcdefABCDEFxyz"));
        waitUntil(() -> !codes.isEmpty());
        assertEquals("login 1", codes.get(0));
        assertEquals("4", SpModel.getLoginType(app));
        assertNotNull(SdkServer.account("wx_oWx987654321"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void weChatSignInNeedsWeChatAndInstallsAMissingMediator() throws Exception {
        View v = openDialog();
        click(v, "ll_wechat_login");
        // Without WeChat installed, the click only shows a toast.
        assertEquals(string("game_sdk_win_uninstalled_weixin"), lastToast());
        install("com.tencent.mm");
        click(v, "ll_wechat_login");
        // With WeChat but no mediator, the SDK writes MediatorSDK.apk into its files directory and
        // starts an install view through the fileprovider authority. The file must match the
        // bundled asset byte for byte.
        Intent i = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertEquals("com.belnedor.sdk.fileprovider", i.getData().getAuthority());
        File apk = new File(login.getFilesDir(), "MediatorSDK.apk");
        assertArrayEquals(getClass().getResourceAsStream("/assets/MediatorSDK.apk").readAllBytes(), Files.readAllBytes(apk.toPath()));
    }
}
