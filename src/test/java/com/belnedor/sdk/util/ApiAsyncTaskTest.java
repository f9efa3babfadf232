/*
 * Drives MarketAPI requests through ApiAsyncTask to SdkServer and checks what reaches
 * ApiRequestListener. It covers how GET and POST actions carry their parameters, that replies are
 * not cached, and which error code each kind of failure gives. Replies and errors are recorded in
 * order as strings in replies.
 */
package com.belnedor.sdk.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.belnedor.sdk.SdkTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;

public class ApiAsyncTaskTest extends SdkTestBase {
    private final List<String> replies = new ArrayList<>();
    private final ApiAsyncTask.ApiRequestListener listener = new ApiAsyncTask.ApiRequestListener() {
        @Override
        public void onSuccess(int action, Object result) {
            // Each entry starts with the action number and a space, which reply() strips before
            // parsing.
            replies.add(action + " " + result);
        }

        @Override
        public void onError(int action, int error) {
            replies.add(action + " error " + error);
        }
    };

    /**
     * Waits for the n-th entry (counting from 1) and parses it as JSON, so it works only on
     * success entries.
     */
    private JSONObject reply(int n) throws Exception {
        waitUntil(() -> replies.size() >= n);
        String r = replies.get(n - 1);
        return new JSONObject(r.substring(r.indexOf(' ') + 1));
    }

    @Test
    public void getActionsPutTheirQueryInTheUrlAndPostActionsSendAForm() throws Exception {
        // 18zfwx 是 GET：ac 值里的 & 把 paytype 等拆成各自的字段（未登录下单被拒 -1）
        MarketAPI.quickpay18ZFWX(app, listener, "pay_order&paytype=18zfwx&cporderid=o1");
        assertEquals(-1, reply(1).getInt("code"));
        // barurl 是 POST：appid 整个是一个表单值，其中的 &ac= 不会盖掉 ac
        MarketAPI.getBarUrl(app, listener, "7&ac=logout");
        JSONObject bar = reply(2);
        assertEquals(1, bar.getInt("code"));
        // The whole appid, "&ac=logout" included, is echoed into the link, which shows it
        // travelled as one value.
        assertTrue(bar.getString("bbsUrl").endsWith("ac=bbs&appid=7&ac=logout"));
    }

    @Test
    public void uncachedActionsAskTheServerEachTime() throws Exception {
        MarketAPI.getSoftUpdate(app, listener, APPID, "1", "0");
        assertEquals(0, reply(1).getInt("code"));
        // The second query sees version 3 at once, so the first answer was not reused.
        SdkServer.setVersion(APPID, 3, "http://api.gamesdk.example/download/game.apk");
        MarketAPI.getSoftUpdate(app, listener, APPID, "1", "0");
        assertEquals(3, reply(2).getInt("version"));
        // a request the server fails on (HTTP 500) is an error, not a reply
        MarketAPI.getSoftUpdate(app, listener, APPID, "1", "v2");
        waitUntil(() -> replies.size() == 3);
        assertEquals(MarketAPI.ACTION_GET_SOFT_UPDATE + " error " + ApiAsyncTask.BUSSINESS_ERROR, replies.get(2));
    }

    @Test
    public void aRefusedConnectionOrNoNetworkEndsInOnError() throws Exception {
        // the SDK's requests go over https, through the https proxy
        cutNetwork();
        // With the proxy port closed the failure is BUSSINESS_ERROR; with no active network it is
        // TIMEOUT_ERROR.
        MarketAPI.getBarUrl(app, listener, APPID);
        waitUntil(() -> replies.size() == 1);
        assertEquals(MarketAPI.ACTION_GET_BAR_URL + " error " + ApiAsyncTask.BUSSINESS_ERROR, replies.get(0));
        // start() restores the proxy, so only the missing network info makes the next call fail.
        SdkServer.start();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MarketAPI.getBarUrl(app, listener, APPID);
        waitUntil(() -> replies.size() == 2);
        assertEquals(MarketAPI.ACTION_GET_BAR_URL + " error " + ApiAsyncTask.TIMEOUT_ERROR, replies.get(1));
    }
}
