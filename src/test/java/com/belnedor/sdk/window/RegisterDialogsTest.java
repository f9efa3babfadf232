/*
 * Robolectric tests that walk the SDK's registration dialogs inside LoginActivity against the
 * in-process SdkServer: one-key registration, registration closed by server config, account
 * registration and phone registration. Each test gets a LoginActivity from openLogin, finds the
 * dialog fragment it expects with shown or top, fills and taps views by their id names, then
 * checks the server's accounts, the toasts and which dialog is attached. The center field ties
 * calls within one test together: only the first openLogin starts the SDK, and later calls just
 * read whichever activity was started next.
 */
package com.belnedor.sdk.window;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.SdkTestBase;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.data.SpModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;

public class RegisterDialogsTest extends SdkTestBase {
    /**
     * Filled by the LoginEvents listener; the first test waits here for the entry "login 1" after
     * logging in with the new account.
     */
    private final List<String> logins = new ArrayList<>();
    /**
     * Null until the first openLogin of a test; once set, openLogin no longer restarts the SDK or
     * calls checkLogin.
     */
    private GMcenter center;

    /** The game asks for a login without a saved session: the SDK opens LoginActivity and its LoginDialog. */
    private Activity openLogin() {
        // On later calls nothing here starts the screen: the method relies on the SDK itself
        // having started LoginActivity on activity again, and the assertion below fails if the
        // next started activity is anything else.
        if (center == null) {
            center = startSdk();
            center.setLoginListener(new LoginEvents(logins));
            center.checkLogin();
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The activity is built from the captured intent so it gets the same extras, and setup
        // runs it through create, start and resume so its login dialog can be added.
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    /**
     * Waits until top finds a fragment of type c and then returns it, so callers can chain getView
     * while the dialog is still being added.
     */
    static <T> T shown(Activity a, Class<T> c) {
        waitUntil(() -> top(a, c) != null);
        return top(a, c);
    }

    /**
     * Scans every fragment without stopping, so with several matches the last one in getFragments
     * order is returned; null when none matches, which the tests use to tell that a dialog has
     * closed.
     */
    static <T> T top(Activity a, Class<T> c) {
        T found = null;
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                found = c.cast(f);
            }
        }
        return found;
    }

    @Test
    public void oneKeyRegisterTakesTheSuggestedNameSavesTheCardToTheGalleryAndLogsIn() throws Exception {
        Activity login = openLogin();
        // The tourist button on the login dialog is what opens the one-key register dialog.
        click(shown(login, LoginDialog.class).getView(), "ll_tourist_login");
        View r = shown(login, OneRegisterDialog.class).getView();
        // The suggested name arrives after the dialog shows, so the test waits for the field to
        // fill before reading name and password.
        waitUntil(() -> !text(r, "et_user_name").isEmpty());
        String name = text(r, "et_user_name"), password = text(r, "et_password");
        // A two-letter name is refused with the account-info toast, and no account is made for it.
        type(r, "et_user_name", "ab");
        click(r, "btn_register");
        assertTrue(ShadowToast.showedToast(string("game_sdk_win_account_accinfo")));
        type(r, "et_user_name", name);
        pause();
        click(r, "btn_register");
        waitUntil(login::isFinishing);
        // The account is created under the suggested name with the suggested password, so the
        // password shown in the dialog is the one stored on the server.
        assertEquals(password, SdkServer.account(name).password);
        assertTrue(ShadowToast.showedToast(string("game_sdk_win_register_success")));
        // each tap saved the card as a picture through MediaStore
        List<ShadowContentResolver.InsertStatement> saved = shadowOf(app.getContentResolver()).getInsertStatements();
        assertEquals(2, saved.size());
        // Index 1 is the insert from the second, accepted tap; index 0 came from the refused one.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.get(1).getUri());
        assertEquals("image/png", saved.get(1).getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        // checkLogin finds no session yet and offers the login page filled in with the new account
        Activity again = openLogin();
        View l = shown(again, LoginDialog.class).getView();
        // The new account name is already in the account field, so tapping login needs no typing.
        assertEquals(name, text(l, "et_account"));
        click(l, "btn_login");
        waitUntil(() -> logins.contains("login 1"));
        // A stored session id shows the login went through to the end, not just the listener call.
        assertFalse(SpModel.getSessionId(app).isEmpty());
    }

    @Test
    public void registerClosedByConfigKeepsTheLoginDialogShowing() {
        // Setting closereg to 1 in this app's server config turns registration off.
        SdkServer.config(APPID).put("closereg", 1);
        Activity login = openLogin();
        LoginDialog d = shown(login, LoginDialog.class);
        click(d.getView(), "tv_register_now");
        // Running the main looper's queued work lets any toast or dialog change posted by the tap
        // happen before the checks.
        shadowOf(getMainLooper()).idle();
        assertEquals(string("game_sdk_win_account_closereg"), lastToast());
        // The login dialog stays attached and visible, and no phone register dialog was added in
        // its place.
        assertTrue(d.isAdded() && d.getDialog().isShowing());
        assertNull(top(login, TelRegisterDialog.class));
    }

    @Test
    public void accountRegisterChecksTheRepeatRefusesATakenNameAndReturnsToLogin() {
        // With phoneregister at 0 the register link opens the account register dialog; the last
        // test, which does not set it, gets the phone register dialog instead.
        SdkServer.config(APPID).put("phoneregister", 0);
        SdkServer.addAccount("taken_01", "secret1");
        Activity login = openLogin();
        click(shown(login, LoginDialog.class).getView(), "tv_register_now");
        View r = shown(login, CommonRegisterDialog.class).getView();
        type(r, "et_account", "taken_01");
        type(r, "et_password", "secret1");
        type(r, "et_repeat_password", "secret2");
        click(r, "btn_register");
        // The repeat mismatch is checked at once, with no wait, while the taken name is only
        // refused after the server answers, hence the waitUntil below.
        assertEquals(string("game_sdk_win_account_passsureinfo"), lastToast());
        type(r, "et_repeat_password", "secret1");
        click(r, "btn_register");
        waitUntil(() -> string("game_sdk_win_register_accountexist").equals(lastToast()));
        type(r, "et_account", "fresh_01");
        click(r, "btn_register");
        // On success the register dialog closes itself and the login dialog shows again with the
        // new name in its account field.
        waitUntil(() -> top(login, CommonRegisterDialog.class) == null);
        assertEquals("secret1", SdkServer.account("fresh_01").password);
        assertEquals(string("game_sdk_win_register_success"), lastToast());
        assertEquals("fresh_01", text(shown(login, LoginDialog.class).getView(), "et_account"));
    }

    @Test
    public void phoneRegisterPicksAnAreaWaitsSixtySecondsBetweenCodesAndRegisters() {
        Activity login = openLogin();
        click(shown(login, LoginDialog.class).getView(), "tv_register_now");
        View r = shown(login, TelRegisterDialog.class).getView();
        // The area starts as the country_dalu string; the list holds two areas, and picking entry
        // 0 sets the country_taiwan string and hides the list again.
        assertEquals(string("game_sdk_win_account_country_dalu"), text(r, "tv_area"));
        click(r, "iv_area_list");
        ListView areas = view(r, "lv_area_list");
        assertEquals(View.VISIBLE, areas.getVisibility());
        assertEquals(2, areas.getAdapter().getCount());
        areas.performItemClick(null, 0, areas.getItemIdAtPosition(0));
        waitUntil(() -> areas.getVisibility() == View.GONE);
        assertEquals(string("game_sdk_win_account_country_taiwan"), text(r, "tv_area"));

        String tel = "0912345678";
        type(r, "et_tel", tel);
        click(r, "btn_send_code");
        // The toast is the send-success string with the number appended directly after it.
        waitUntil(() -> (string("game_sdk_win_account_sendsuc") + tel).equals(lastToast()));
        // The code is read back from the server so the test can type both a wrong one and the
        // right one.
        String code = SdkServer.lastCode(tel);
        View send = view(r, "btn_send_code");
        assertFalse(send.isEnabled());
        // After 30 of the 60 seconds the button is still off and its label is a countdown
        // beginning "(3"; another 30 seconds turn it back on with the get-code label.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(send.isEnabled());
        assertTrue(text(r, "btn_send_code").startsWith("(3"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(send.isEnabled());
        assertEquals(string("game_sdk_win_account_getcode"), text(r, "btn_send_code"));

        type(r, "et_password", "secret1");
        // A wrong code that can never equal the real one: 111111 when the server sent 000000,
        // otherwise 000000.
        type(r, "et_identifying_code", code.equals("000000") ? "111111" : "000000");
        click(r, "btn_register");
        waitUntil(() -> string("game_sdk_win_account_codeerr").equals(lastToast()));
        // No account exists for the number after the refused code.
        assertNull(SdkServer.account(tel));
        type(r, "et_identifying_code", code);
        click(r, "btn_register");
        waitUntil(() -> top(login, TelRegisterDialog.class) == null);
        // The phone number becomes the account name and its phone field, and the login dialog is
        // prefilled with it.
        assertEquals(tel, SdkServer.account(tel).phone);
        assertEquals(tel, text(shown(login, LoginDialog.class).getView(), "et_account"));
    }
}
