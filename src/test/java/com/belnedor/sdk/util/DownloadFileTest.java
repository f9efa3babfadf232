/*
 * Tests how the SDK downloads APKs in three cases: an update offered at start, an address
 * DownloadManager cannot take, and an .apk link tapped inside a web page. The last case is
 * followed through progress toasts, completion and the install intent. Each test clears the
 * DownloadFile singleton, and queued downloads are read back from Robolectric's DownloadManager.
 */
package com.belnedor.sdk.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.belnedor.sdk.SdkTestBase;
import com.belnedor.sdk.window.FloatViewWebViewDialog;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import sdkserver.SdkServer;

public class DownloadFileTest extends SdkTestBase {
    private static final String APK = "http://api.gamesdk.example/download/game_1001.apk";

    @Before
    public void resetDownloads() throws Exception {
        setStatic(DownloadFile.class, "instance", null);
    }

    private DownloadManager downloads() {
        return (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** The id and address of the last queued download, or null. */
    private String[] lastDownload() {
        // Walks every queued download and keeps the last row's id and URI; returns null when none
        // is queued.
        String[] last = null;
        Cursor c = downloads().query(new DownloadManager.Query());
        while (c.moveToNext()) {
            last = new String[]{"" + c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)), c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI))};
        }
        return last;
    }

    /**
     * Sets the server's version to 3 with this address, runs init so the update offer appears,
     * taps its positive button and waits for the dialog to close.
     */
    private void acceptUpdate(String url) {
        SdkServer.setVersion(APPID, 3, url);
        startSdk();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !offer.isShowing());
    }

    @Test
    public void aNewerVersionAtStartIsOfferedAndDownloaded() {
        acceptUpdate(APK);
        assertEquals(APK, lastDownload()[1]);
    }

    @Test
    public void anUpdateAddressThatCannotBeDownloadedSaysSo() {
        // DownloadManager accepts only http and https addresses, so this one ends in the error
        // toast and nothing is queued.
        acceptUpdate("ftp://api.gamesdk.example/game.apk");
        assertEquals(string("game_sdk_win_tool_down_error"), lastToast());
        assertNull(lastDownload());
    }

    @Test
    public void apkLinkInAPageDownloadsWithProgressToastsAndInstalls() {
        startSdk();
        FloatViewWebViewDialog page = new FloatViewWebViewDialog();
        page.setParam("moreapp", null);
        page.showDialog(activity.getFragmentManager());
        waitUntil(() -> page.getView() != null);
        WebView web = view(page.getView(), "web_view");
        // Loading an .apk address queues the download and shows the in-progress toast with the
        // file name.
        web.getWebViewClient().shouldOverrideUrlLoading(web, APK);
        assertEquals(string("game_sdk_win_tool_down_ing") + " game_1001.apk", lastToast());
        String[] download = lastDownload();
        assertEquals(APK, download[1]);
        // A change on the downloads content URI makes the SDK post a percentage toast.
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        waitUntil(() -> lastToast().matches(string("game_sdk_win_tool_down_ing") + " \\d+%"));
        long id = Long.parseLong(download[0]);
        // Marking the request successful and broadcasting completion closes the page, shows the
        // success toast and starts a view intent for the APK under yyjiasdkdownload.
        shadowOf(shadowOf(downloads()).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        waitUntil(() -> !page.isAdded());
        assertEquals(string("game_sdk_win_tool_down_success"), lastToast());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/yyjiasdkdownload/game_1001.apk"));
    }
}
