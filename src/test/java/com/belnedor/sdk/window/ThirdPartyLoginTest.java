/*
 * Robolectric tests of QQ and Weibo sign-in from the login screen: tapping a button opens
 * FloatViewWebViewDialog with a WebView on the provider's authorize page, and each test plays the
 * provider's redirect by handing a URL starting with BACK to the page's WebViewClient. A code
 * issued by SdkServer signs the user in with a qq_ or sina_ account of login type 3 or 2, a code
 * it never issued closes the page with an error toast, and the back button cancels. open must run
 * first: it sets login, which page and signedInAs read, while events collects what the login
 * listener reports.
 */
package com.belnedor.sdk.window;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.view.Gravity;
import android.widget.TextView;

import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.SdkTestBase;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.ui.TipToast;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;

public class ThirdPartyLoginTest extends SdkTestBase {
    /**
     * Prefix of the redirect URLs the tests feed to shouldOverrideUrlLoading; the code and other
     * parameters follow it as a query string.
     */
    private static final String BACK = "http://api.gamesdk.example/sdkapi.php?";
    private final List<String> events = new ArrayList<>();
    private Activity login;

    @Before
    public void resetToast() throws Exception {
        // Clears the TipToast singleton before each test so a toast object left by an earlier test
        // is not carried over.
        setStatic(TipToast.class, "instance", null);
    }

    /** Opens the login screen and taps the QQ or Weibo button; returns the sign-in page. */
    private WebView open(String button) {
        GMcenter center = startSdk();
        center.setLoginListener(new LoginEvents(events));
        // login starts LoginActivity on activity, and the next line builds it from that started
        // intent.
        center.login(activity, null);
        login = Robolectric.buildActivity(LoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        click(login.getFragmentManager().getFragments().get(0).getView(), button);
        // The web dialog and its view are added after the tap, so the test waits for both before
        // looking up web_view.
        waitUntil(() -> page() != null && page().getView() != null);
        return view(page().getView(), "web_view");
    }

    private Fragment page() {
        // Null once the web dialog is gone, which the forged-code test waits for.
        return login.getFragmentManager().getFragments().stream().filter(f -> f instanceof FloatViewWebViewDialog).findFirst().orElse(null);
    }

    private void signedInAs(String name, String loginType) {
        waitUntil(() -> !events.isEmpty());
        // Exactly one login event and no cancel.
        assertEquals("[login 1]", events.toString());
        assertEquals(name, SpModel.getUserName(app));
        assertEquals(loginType, SpModel.getLoginType(app));
        assertNotNull(SdkServer.account(name));
        assertTrue(login.isFinishing());
        assertEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());
        // The top-aligned toast shows two spaces, the welcome-back string and
        // SdkServer.THIRD_NAME, not the qq_ or sina_ account name.
        assertEquals("  " + string("game_sdk_win_login_back") + SdkServer.THIRD_NAME,
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void qqCodeBecomesATokenOpenidAndASilentLoginOfType3() {
        WebView web = open("ll_qq_login");
        assertTrue(web.getUrl(), web.getUrl().startsWith("https://graph.qq.com/oauth2.0/authorize?client_id=101000001"));
        web.getWebViewClient().shouldOverrideUrlLoading(web, BACK + "code=" + SdkServer.authCode() + "&state=1");
        signedInAs("qq_" + SdkServer.QQ_OPENID, "3");
    }

    @Test
    public void weiboCodeBecomesATokenUidAndASilentLoginOfType2() {
        WebView web = open("ll_sina_login");
        assertTrue(web.getUrl(), web.getUrl().startsWith("https://api.weibo.com/oauth2/authorize?client_id=2000000001"));
        // Here the code comes after an sdkversion parameter and no state is sent, unlike the QQ
        // redirect.
        web.getWebViewClient().shouldOverrideUrlLoading(web, BACK + "sdkversion=6.0&code=" + SdkServer.authCode());
        signedInAs("sina_" + SdkServer.WEIBO_UID, "2");
    }

    @Test
    public void aCodeTheServerNeverIssuedSignsNobodyInAndClosesThePageWithAToast() {
        WebView web = open("ll_qq_login");
        web.getWebViewClient().shouldOverrideUrlLoading(web, BACK + "code=forged&state=1");
        // The page closes with the login-error toast, no listener event and no account for the QQ
        // user.
        waitUntil(() -> page() == null);
        assertEquals(string("game_sdk_win_tool_loginerr"), lastToast());
        assertTrue(events.isEmpty());
        assertNull(SdkServer.account("qq_" + SdkServer.QQ_OPENID));
    }

    @Test
    public void backOnTheSignInPageCancels() {
        open("ll_sina_login");
        click(page().getView(), "fl_back");
        // Back reports exactly one cancel and finishes the login screen.
        assertEquals("[cancel 1]", events.toString());
        assertTrue(login.isFinishing());
    }
}
