/*
 * Tests the SDK's payment flow, with a plain Robolectric Activity playing the game. The SDK is
 * started with login and pay listeners that append readable events to one list, and a helper logs
 * a returning player in silently before paying. pay() shows a PayWayDialog; the test fetches that
 * dialog's page from the server by its URL, finds links in it, and hands them to the dialog's
 * WebViewClient as taps. The dialog's handling of quickpay, callback, close, logout and APK links
 * then drives plugin activities, pay results and events. HeepayPlugin and PayTask are given their
 * next result through setters before a link is followed.
 */
package com.belnedor.sdk.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.belnedor.sdk.HeePayActivity;
import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.PayActivity;
import com.belnedor.sdk.SdkTestBase;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.PayListener;
import com.belnedor.sdk.sign.PayResult;
import com.belnedor.sdk.util.DownloadFile;
import com.heepay.plugin.api.HeepayPlugin;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sdkserver.SdkServer;

public class PayTest extends SdkTestBase {
    /**
     * Receives entries such as "pay 1 A2", "back" or "logout 1" from both listeners, in arrival
     * order, so whole sequences can be compared as one string.
     */
    private final List<String> events = new ArrayList<>();
    private final PayListener payListener = new PayListener() {
        public void paySuccessed(String code, String cporderid) {
            events.add("pay " + code + " " + cporderid);
        }

        public void payGoBack() {
            events.add("back");
        }
    };
    private ActivityController<Activity> game;

    @Before
    public void setUpGame() throws Exception {
        // Clears the DownloadFile singleton so no download state carries over between tests.
        setStatic(DownloadFile.class, "instance", null);
        // The controller is kept so a test can pause and resume the game activity, which counts as
        // the player returning from WeChat.
        game = Robolectric.buildActivity(Activity.class).setup();
        activity = game.get();
    }

    /** The SDK as the game starts it, with the game's login and pay listeners. */
    private GMcenter center() {
        GMcenter c = startSdk();
        c.setPayListeners(payListener);
        c.setLoginListener(new LoginEvents(events));
        return c;
    }

    /** A returning player: silent login with the saved account and session. */
    private void login(GMcenter c, String name) throws Exception {
        SdkServer.addAccount(name, "pw123456");
        SpModel.setUserName(activity, name);
        SpModel.setPassword(activity, "pw123456");
        SpModel.setSessionId(activity, "saved");
        pause();
        c.checkLogin();
        waitUntil(() -> c.getIsLogin() == 1);
        // Drops the login event, so each test counts only what its pay steps produce.
        events.clear();
        pause();
    }

    private PayWayDialog payPage(GMcenter c, String order) throws InterruptedException {
        pause();
        // Every page uses the same amount and names; only the game order id differs, and the
        // server's orders are looked up by that id.
        c.pay(activity, 6f, "Gems", "s1", "r1", order, "cb", payListener);
        waitUntil(() -> dialog(activity) != null);
        return dialog(activity);
    }

    private static PayWayDialog dialog(Activity a) {
        PayWayDialog d = null;
        for (Fragment f : a.getFragmentManager().getFragments()) {
            // isAdded skips dismissed dialogs. The last match is the newest, and null means no pay
            // dialog is showing.
            if (f instanceof PayWayDialog && f.isAdded()) d = (PayWayDialog) f;
        }
        return d;
    }

    private static WebView web(PayWayDialog d) {
        return view(d.getView(), "web_view");
    }

    /** The page the dialog loaded, fetched from the server as the browser would. */
    private static String page(PayWayDialog d) throws Exception {
        // Reads the page over HTTP from the web view's current URL. Opening the page this way also
        // has the server create the order, which the W2 and L2 steps rely on.
        return new String(new URL(web(d).getUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The player taps the page's link containing the word; returns whether the dialog kept the page from loading it. */
    private static boolean follow(PayWayDialog d, String word) throws Exception {
        // Takes the first href whose value contains the word, quoted literally. For example,
        // "op-close" matches href="...op-close...". The test fails when no such link exists.
        Matcher m = Pattern.compile("href=\"([^\"]*" + Pattern.quote(word) + "[^\"]*)\"").matcher(page(d));
        assertTrue(word, m.find());
        return go(d, m.group(1));
    }

    private static boolean go(PayWayDialog d, String url) {
        // Unwraps the SDK WebView to the Android one so its client can be fetched from the shadow.
        // The return value is true when the client kept the page from loading the URL.
        android.webkit.WebView sys = (android.webkit.WebView) web(d).getView();
        return shadowOf(sys).getWebViewClient().shouldOverrideUrlLoading(sys, url);
    }

    private Intent started(String className) {
        // Drains started intents until one matches by component class or, for implicit intents, by
        // action. Any intents before the match are consumed and lost.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null ? i.getComponent().getClassName().equals(className) : className.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    private void waitEvents(int n) {
        waitUntil(() -> events.size() >= n);
    }

    @Test
    public void paySendsGuestToLoginThenShowsRealNameReminderThenHonoursClosedPay() throws Exception {
        // Both flags are set before the SDK starts. A guest's pay goes to LoginActivity. After
        // login, the first pay shows IdentityAuthDialog, and once that is closed, the next pay
        // shows the closed-pay toast with no dialog and no event.
        SdkServer.config(APPID).put("isopenshiming", 3);
        SdkServer.config(APPID).put("closepay", 1);
        GMcenter c = center();
        c.pay(activity, 6f, "Gems", "s1", "r1", "G1", "cb", payListener);
        assertTrue(started(LoginActivity.class.getName()) != null);
        login(c, "payguard");
        c.pay(activity, 6f, "Gems", "s1", "r1", "G1", "cb", payListener);
        waitUntil(() -> !activity.getFragmentManager().getFragments().isEmpty());
        assertTrue(activity.getFragmentManager().getFragments().get(0) instanceof IdentityAuthDialog);
        click(activity.getFragmentManager().getFragments().get(0).getView(), "iv_back");
        pause();
        c.pay(activity, 6f, "Gems", "s1", "r1", "G1", "cb", payListener);
        waitUntil(() -> activity.getFragmentManager().getFragments().isEmpty());
        assertEquals(string("game_sdk_win_account_closepay"), lastToast());
        assertNull(dialog(activity));
        assertTrue(events.isEmpty());
    }

    @Test
    public void heepayOrdersArePaidOnlyWhenThePluginSaysSo() throws Exception {
        GMcenter c = center();
        login(c, "heepayer");
        // Each case holds the link word, the order id, the plugin's next response code and the
        // expected event. substring(9) drops "quickpay_", so "quickpay_heepaywx" gives the paytype
        // "heepaywx".
        String[][] cases = {{"quickpay_heepaywx", "H1", null, "pay 2 H1"}, {"quickpay_heepayzfb", "H2", "01", "pay 1 H2"}};
        for (String[] k : cases) {
            events.clear();
            assertTrue(follow(payPage(c, k[1]), k[0]));
            HeepayPlugin.setNextRespCode(k[2]);
            waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            // Following the link starts HeePayActivity. Building it runs the plugin with the
            // primed response code.
            Robolectric.buildActivity(HeePayActivity.class, started(HeePayActivity.class.getName())).setup();
            assertEquals(k[0].substring(9), SdkServer.order(k[1]).get("paytype"));
            waitEvents(1);
            assertEquals(k[3], String.join(",", events));
        }
        // 服务器不认的单（链接不带会话）：不开插件，-1
        events.clear();
        // A hand-made link that carries no session is one the server does not accept. No plugin
        // starts and -1 is reported.
        assertTrue(go(payPage(c, "H0"), "http://quickpay_heepaywx:paytype=heepaywx&cporderid=H0"));
        waitEvents(1);
        assertEquals("[pay -1 null]", events.toString());
        // 返回键
        events.clear();
        PayWayDialog d = payPage(c, "H3");
        // The back control closes the dialog and reports payGoBack.
        click(d.getView(), "fl_back");
        waitUntil(() -> dialog(activity) == null);
        assertEquals("[back]", events.toString());
    }

    @Test
    public void alipayOrderIsPaidOnlyWhenPayTaskSaysSo() throws Exception {
        GMcenter c = center();
        login(c, "alipayer");
        // With no status primed, Alipay reports -1 and an error toast. After "9000" is primed, the
        // second order reports success and is stored with paytype alipay.
        assertTrue(follow(payPage(c, "A1"), "quickpay_alipay"));
        waitEvents(1);
        assertEquals("pay -1 null", events.get(0));
        assertEquals(string("game_sdk_win_tool_payerr"), lastToast());
        PayTask.setNextResultStatus("9000");
        assertTrue(follow(payPage(c, "A2"), "quickpay_alipay"));
        waitEvents(2);
        assertEquals("pay 1 A2", events.get(1));
        assertEquals(string("game_sdk_win_tool_paysuc"), lastToast());
        assertEquals("alipay", SdkServer.order("A2").get("paytype"));
    }

    @Test
    public void wechatPayOpensWeChatAndTheOrderIsCheckedOnReturn() throws Exception {
        GMcenter c = center();
        login(c, "wxpayer");
        PayWayDialog d = payPage(c, "W1");
        assertTrue(follow(d, "quickpay_18zfwx"));
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        String wx = started(Intent.ACTION_VIEW).getDataString();
        assertTrue(wx, wx.startsWith("weixin://wap/pay"));
        assertEquals("18zfwx", SdkServer.order("W1").get("paytype"));
        // W1 is never paid. W2's page is fetched so the order exists, and then it is marked paid.
        // In each pass, following the WeChat link reopens WeChat, and pausing and resuming the
        // game triggers the order check.
        for (String order : new String[]{"W1", "W2"}) {
            if (order.equals("W2")) {
                page(d = payPage(c, order)); // 页面打开时建单
                SdkServer.setPaid(order);
            }
            assertTrue(go(d, wx));
            waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertEquals(wx, started(Intent.ACTION_VIEW).getDataString());
            game.pause().resume(); // 玩家从微信回来
            waitEvents(order.equals("W1") ? 1 : 2);
        }
        assertEquals("[pay -1 null, pay 1 W2]", events.toString());
    }

    @Test
    public void payPageInterceptsQuickpayCallbackLogoutAndApkLinks() throws Exception {
        GMcenter c = center();
        login(c, "linker");
        PayWayDialog d = payPage(c, "L1");
        assertTrue(follow(d, "quickpay_shengpay"));
        waitUntil(() -> "shengpay".equals(SdkServer.order("L1").get("paytype")));
        // An APK link starts a download, shows a toast naming the file and produces no pay event.
        assertTrue(go(d, "http://api.gamesdk.example/download/game_1001.apk"));
        assertEquals(string("game_sdk_win_tool_down_ing") + " game_1001.apk", lastToast());
        assertTrue(events.isEmpty());
        // 支付宝回调：未付 -> -1，已付 -> 1；关闭 -> 返回
        follow(d, "zfb_callback-cporderid-L1");
        page(d = payPage(c, "L2"));
        SdkServer.setPaid("L2");
        follow(d, "zfb_callback-cporderid-L2");
        follow(payPage(c, "L3"), "op-close");
        waitEvents(3);
        assertEquals("[pay -1 null, pay 1 L2, back]", events.toString());
        events.clear();
        // The logout link is not kept from loading, yet it logs out: the login flag becomes 0, the
        // session is emptied and the dialog is removed.
        assertFalse(follow(payPage(c, "L4"), "op=logout"));
        waitEvents(1);
        assertEquals("[logout 1]", events.toString());
        assertEquals(0, c.getIsLogin());
        assertEquals("", SpModel.getSessionId(activity));
        assertNull(dialog(activity));
    }

    @Test
    public void payShortcutsOpenPayActivityWithThePayPage() throws Exception {
        GMcenter c = center();
        // The no-argument shortcut starts PayActivity with rmb 0.01 and the app id. Before login,
        // its page says not signed in, and closing it finishes the activity with a back event.
        c.pay(activity);
        Intent i = started(PayActivity.class.getName());
        assertEquals(0.01f, i.getFloatExtra("rmb", 0), 0);
        assertEquals(Integer.parseInt(APPID), i.getIntExtra("appid", 0));
        Activity pay = Robolectric.buildActivity(PayActivity.class, i).setup().get();
        PayWayDialog d = dialog(pay);
        assertTrue(web(d).getUrl().contains("&money=0.01&productname=TestProduct&"));
        // 未登录：页面说未登录，关闭
        assertTrue(page(d).contains("not signed in"));
        follow(d, "op-close");
        waitUntil(pay::isFinishing);
        assertEquals("[back]", events.toString());

        // 登录后：页面为这次快捷支付新开一单，付得了；下一次是它自己的商品和金额
        login(c, "shortcut");
        // After login, the shortcut's page shows this product and amount. A successful Alipay
        // payment reports an empty order id.
        c.pay(activity, 25f, "Diamond250");
        d = dialog(Robolectric.buildActivity(PayActivity.class, started(PayActivity.class.getName())).setup().get());
        assertTrue(page(d).contains("Diamond250 25.0"));
        PayTask.setNextResultStatus("9000");
        assertTrue(follow(d, "quickpay_alipay"));
        waitEvents(1);
        assertEquals("[pay 1 ]", events.toString());
        events.clear();
        c.pay(activity, 3f, "Stamina");
        Activity pay2 = Robolectric.buildActivity(PayActivity.class, started(PayActivity.class.getName())).setup().get();
        d = dialog(pay2);
        assertTrue(page(d).contains("Stamina 3.0"));
        click(d.getView(), "fl_back");
        waitUntil(pay2::isFinishing);
        assertEquals("[back]", events.toString());
    }

    @Test
    public void payResultReadsTheResultStatus() {
        // resultStatus is read from the braced pairs in any order. It is null when the word
        // appears only inside a value, or when the input is null.
        assertEquals("9000", new PayResult("resultStatus={9000};result={a=b};memo={}").resultStatus);
        assertEquals("6001", new PayResult("memo={x};result={};resultStatus={6001}").resultStatus);
        assertNull(new PayResult("result={resultStatus}").resultStatus);
        assertNull(new PayResult(null).resultStatus);
    }
}
