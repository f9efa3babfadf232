/*
 * Walks the account dialogs a player meets: resetting a forgotten password by phone code, binding
 * a phone from the reminder, the real-name check, the post-login announcement, and the rules that
 * decide which reminder a pay call raises. Server switches are set per test through
 * SdkServer.config, and loggedIn simulates one run of the game. pay() classifies what a single pay
 * call led to by counting dialog fragments and reading the latest toast.
 */
package com.belnedor.sdk.window;

import static android.os.Looper.getMainLooper;
import static com.belnedor.sdk.window.RegisterDialogsTest.shown;
import static com.belnedor.sdk.window.RegisterDialogsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.SdkTestBase;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.data.SpModel;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;

public class AccountDialogsTest extends SdkTestBase {

    private GMcenter center;

    /** A new run of the game whose saved session logs the user in silently. */
    private void loggedIn(String name) throws Exception {
        // Clearing the singleton and starting the SDK again counts as a new run, which matters for
        // reminders shown once per run.
        setStatic(GMcenter.class, "mCenter", null);
        if (SdkServer.account(name) == null) {
            SdkServer.addAccount(name, "secret1");
        }
        SpModel.setUserName(app, name);
        SpModel.setPassword(app, "secret1");
        SpModel.setSessionId(app, "saved");
        center = startSdk();
        // A non-empty saved session id lets checkLogin sign in without the login page; the pause
        // then keeps the first pay out of the 500 ms window.
        center.checkLogin();
        waitUntil(() -> center.getIsLogin() == 1);
        pause();
    }

    /**
     * Counts fragments of the given class on the game activity's fragment manager.
     */
    private int count(Class<?> c) {
        int n = 0;
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            n += c.isInstance(f) ? 1 : 0;
        }
        return n;
    }

    /** What a pay call led to: a real-name or bind-phone reminder, or else the pay check (closed pay here). */
    private String pay() throws InterruptedException {
        pause(); // pay ignores calls within 500 ms of the last one
        int auth = count(IdentityAuthDialog.class), tip = count(LoginTipDialog.class);
        ShadowToast.reset();
        // Each call gets a fresh order id through nanoTime; the toast is reset first so an earlier
        // closed-pay toast is not counted.
        center.pay(activity, 6f, "gems", "s1", "r1", "o" + System.nanoTime(), "", null);
        // One round of waitUntil runs whatever pay queued on the main looper.
        waitUntil(() -> true);
        // Checked in this order: a new IdentityAuthDialog, then a new LoginTipDialog, then the
        // closed-pay toast, else nothing.
        return count(IdentityAuthDialog.class) > auth ? "real-name" : count(LoginTipDialog.class) > tip ? "bind"
                : string("game_sdk_win_account_closepay").equals(lastToast()) ? "pay" : "nothing";
    }

    private void config(int shiming, int bind) {
        // closepay 1 makes a pay that gets past both reminders end in the closed-pay toast; the
        // other two values set each reminder's mode.
        SdkServer.config(APPID).put("closepay", 1);
        SdkServer.config(APPID).put("isopenshiming", shiming);
        SdkServer.config(APPID).put("isbandingphone", bind);
    }

    @Test
    public void forgottenPasswordIsResetWithTheCodeSentToTheBoundPhone() throws Exception {
        SdkServer.addAccount("reset_01", "oldpass1").phone = "13900139000";
        GMcenter c = startSdk();
        c.checkLogin();
        Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        click(shown(login, LoginDialog.class).getView(), "tv_forget_password");
        View f = shown(login, FindPasswordDialog.class).getView();
        type(f, "et_bind_address", "reset_01");
        click(f, "btn_next");
        // An account name in the address field is refused with the mailerr toast; the bound phone
        // number is accepted.
        assertEquals(string("game_sdk_win_account_mailerr"), lastToast());
        type(f, "et_bind_address", "13900139000");
        click(f, "btn_next");
        View r = shown(login, ResetPasswordDialog.class).getView();
        type(r, "et_identifying_code", SdkServer.lastCode("13900139000"));
        type(r, "et_password", "newpass1");
        type(r, "et_repeat_password", "newpass1");
        // Pause so the 500 ms window after the earlier checkLogin has passed; after the reset the
        // login page finishes and a new LoginActivity is started.
        pause();
        click(r, "btn_save");
        waitUntil(login::isFinishing);
        assertEquals("newpass1", SdkServer.account("reset_01").password);
        assertTrue(ShadowToast.showedToast(string("game_sdk_win_pass_resetsuc")));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void bindPhoneReminderKeepsItsSwitchAndBindsThePhoneWithTheCode() throws Exception {
        config(0, 3);
        loggedIn("bind_01");
        assertEquals("bind", pay());
        View t = top(activity, LoginTipDialog.class).getView();
        // The two controls work as a switch: one turns the saved close flag on, the other turns it
        // off.
        click(t, "ll_is_notice");
        assertTrue(SpModel.isCloseSafeNotice(app));
        click(t, "iv_is_notice");
        assertFalse(SpModel.isCloseSafeNotice(app));
        click(t, "btn_bind_tel");
        View b = shown(activity, BindTelDialog.class).getView();
        assertTrue(text(b, "tv_account").endsWith("bind_01"));
        // no network: the code request fails with a message; back, and the reminder opens a new form
        cutNetwork();
        type(b, "et_tel", "13700137000");
        click(b, "btn_send_code");
        waitUntil(() -> string("game_sdk_win_account_senderr").equals(lastToast()));
        // Restarting the server restores the proxy for the second form.
        SdkServer.start();
        click(b, "iv_back");
        click(shown(activity, LoginTipDialog.class).getView(), "btn_bind_tel");
        b = shown(activity, BindTelDialog.class).getView();
        type(b, "et_tel", "13700137000");
        click(b, "btn_send_code");
        waitUntil(() -> SdkServer.lastCode("13700137000") != null);
        String code = SdkServer.lastCode("13700137000");
        // The wrong code is chosen so that it differs from the sent one, whatever that is.
        type(b, "et_identifying_code", code.equals("000000") ? "111111" : "000000");
        click(b, "btn_next");
        waitUntil(() -> string("game_sdk_win_account_binderr").equals(lastToast()));
        type(b, "et_identifying_code", code);
        click(b, "btn_next");
        waitUntil(() -> top(activity, BindTelDialog.class) == null);
        // A bind sets the phone on the server, ISCHECK in the client config and the per-user bound
        // flag.
        assertEquals("13700137000", SdkServer.account("bind_01").phone);
        assertEquals(1, GMcenter.getConfigInfo().getISCHECK());
        assertTrue(SpModel.getBindingPhoneByUser(app, "bind_01"));
    }

    @Test
    public void realNameCheckRejectsABadIdNumberThenKeepsTheBirthdayAndTheFlag() throws Exception {
        config(2, 2);
        loggedIn("real_01");
        assertEquals("real-name", pay());
        View v = top(activity, IdentityAuthDialog.class).getView();
        // In mode 2 the dismiss icon is hidden, so the check cannot be skipped.
        assertEquals(View.GONE, view(v, "iv_dismiss").getVisibility());
        type(v, "et_name", "张三");
        type(v, "et_id_number", "110105194912310021");
        click(v, "btn_identity_auth");
        // This number is refused locally, without waiting for a reply.
        assertEquals(string("game_sdk_win_account_sfzinfo"), lastToast());
        // the server refuses a number that another account holds; its reply carries no birthday
        SdkServer.addAccount("real_00", "secret1").idcard = "11010519491231002X";
        type(v, "et_id_number", "11010519491231002X");
        click(v, "btn_identity_auth");
        waitUntil(() -> string("game_sdk_win_check_fail").equals(lastToast()));
        SdkServer.account("real_00").idcard = null;
        click(v, "btn_identity_auth");
        waitUntil(() -> SpModel.getShiMingByUser(app, "real_01"));
        assertEquals(string("game_sdk_win_shiming_success"), lastToast());
        // The birthday comes from the number itself: characters 7 to 14, 19491231, become
        // 1949-12-31.
        assertEquals("1949-12-31", center.getBirthday());
        assertTrue(center.isAuthentication());
        assertEquals("11010519491231002X", SdkServer.account("real_01").idcard);
        // the phone is not bound yet, so the bind reminder follows
        shown(activity, LoginTipDialog.class);
        assertNull(top(activity, IdentityAuthDialog.class));
    }

    @Test
    public void afterLoginTheAnnouncementPageAndTheRealNameReminderShow() {
        SdkServer.config(APPID).put("gonggaostatus", 1);
        // Mode 3 for the real-name reminder, with the announcement switched on.
        SdkServer.config(APPID).put("isopenshiming", 3);
        SdkServer.addAccount("notice_01", "secret1");
        GMcenter c = startSdk();
        List<String> logins = new ArrayList<>();
        c.setLoginListener(new LoginEvents(logins));
        c.checkLogin();
        Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        View l = shown(login, LoginDialog.class).getView();
        type(l, "et_account", "notice_01");
        type(l, "et_password", "secret1");
        click(l, "btn_login");
        waitUntil(() -> logins.contains("login 1"));
        WebView page = view(shown(login, NoticeDialog.class).getView(), "web_view");
        assertEquals(GMcenter.getConfigInfo().getGongGaoUrl(), page.getUrl());
        shown(activity, IdentityAuthDialog.class);
        // The login page stays open while the announcement shows and finishes only after the
        // page's dismiss link is followed; meanwhile the real-name dialog opens on the game
        // activity.
        assertFalse(login.isFinishing());
        page.getWebViewClient().shouldOverrideUrlLoading(page, "http://api.gamesdk.example/sdkapi.php?ac=dismiss");
        waitUntil(() -> top(login, NoticeDialog.class) == null);
        assertTrue(login.isFinishing());
        // a caller may ask for the page to stay hidden
        NoticeDialog hidden = new NoticeDialog();
        hidden.show(activity, true);
        waitUntil(() -> hidden.getDialog() != null);
        assertFalse(hidden.getDialog().isShowing());
    }

    @Test
    public void payRemindersFollowTheirModesFlagsAndSwitches() throws Exception {
        // mode 2: every time, until the user switches it off or the server says it is done
        config(2, 2);
        // In mode 2, closing the real-name switch moves each pay on to the bind reminder, and
        // closing both lets pay through. With the switches back on, the client's ISSHIMING and
        // ISCHECK flags of 1 also let it through.
        loggedIn("rule_01");
        assertEquals("real-name", pay());
        assertEquals("real-name", pay());
        SpModel.setCloseIdentityAuthNotice(app, true);
        assertEquals("bind", pay());
        assertEquals("bind", pay());
        SpModel.setCloseSafeNotice(app, true);
        assertEquals("pay", pay());
        SpModel.setCloseIdentityAuthNotice(app, false);
        SpModel.setCloseSafeNotice(app, false);
        GMcenter.getConfigInfo().setISSHIMING(1);
        GMcenter.getConfigInfo().setISCHECK(1);
        assertEquals("pay", pay());
        // mode 3: once per run, and no bind reminder in a run that showed the real-name one
        config(3, 3);
        loggedIn("rule_02");
        assertEquals("real-name", pay());
        // Clicking iv_is_notice sets the close flag, and the next pay goes straight to the pay
        // check.
        click(top(activity, IdentityAuthDialog.class).getView(), "iv_is_notice");
        assertTrue(SpModel.isCloseIdentityAuthNotice(app));
        assertEquals("pay", pay());
        loggedIn("rule_02");
        // In a new run with real-name marked done for this user, the bind reminder shows once and
        // then pay passes.
        SpModel.setShiMingByUser(app, "rule_02", true);
        assertEquals("bind", pay());
        assertEquals("pay", pay());
    }
}
