/*
 * Checks three small SDK pieces on the host set up by SdkTestBase: TipToast placement and text
 * masking, the text LogDialog displays, and DataCollection's stored aid and properties carrying
 * over into a new instance.
 */
package com.belnedor.sdk.ui;

import static org.junit.Assert.*;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belnedor.sdk.SdkTestBase;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.DataCollection;
import com.belnedor.sdk.data.PropertiesInfo;
import com.belnedor.sdk.window.LogDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TipToastTest extends SdkTestBase {

    /**
     * Reads the latest toast, checks its gravity and returns its text; the toast's view must be a
     * TextView.
     */
    private static String shown(int gravity) {
        Toast t = ShadowToast.getLatestToast();
        assertEquals(gravity, t.getGravity());
        return ((TextView) t.getView()).getText().toString();
    }

    @Test
    public void tipToastShowsAtTopOrCentreAndMasksEmptyOrJavaErrorTexts() throws Exception {
        // Clearing the singleton makes getToast create the toast with this test's activity.
        setStatic(TipToast.class, "instance", null);
        TipToast tip = TipToast.getToast(activity);
        tip.showAtTop("Welcome back");
        // showAtTop puts two spaces before the message.
        assertEquals("  Welcome back", shown(Gravity.TOP));
        tip.show(MResource.getIdByName(app, "string", "game_sdk_win_tool_paysuc"));
        assertEquals(string("game_sdk_win_tool_paysuc"), shown(Gravity.CENTER));
        // An empty text, null and a Java exception's text all show the same fixed message.
        for (String bad : new String[]{"", null, "java.net.SocketTimeoutException: timeout"}) {
            tip.show(bad);
            assertEquals("SERVER ERROR", shown(Gravity.CENTER));
        }
    }

    @Test
    public void logDialogShowsItsText() {
        LogDialog log = new LogDialog();
        log.setText("line 1\nline 2");
        log.show(activity.getFragmentManager(), "log");
        waitUntil(() -> log.getView() != null);
        // The EditText is the first child of the first child of the dialog's root view.
        EditText text = (EditText) ((ViewGroup) ((ViewGroup) log.getView()).getChildAt(0)).getChildAt(0);
        assertEquals("line 1\nline 2", text.getText().toString());
    }

    @Test
    public void dataCollectionKeepsTheAidAndProperties() {
        DataCollection data = new DataCollection(app);
        data.setmAid("aid-7");
        // The empty aid does not replace the stored one, and a fresh DataCollection reads both
        // values back.
        data.setmAid("");
        PropertiesInfo p = new PropertiesInfo(app);
        p.setProperty("channel", "27");
        data.setPropertiesInfo(p);
        DataCollection later = new DataCollection(app);
        assertEquals("aid-7", later.getmAid());
        assertEquals("27", later.getPropertiesInfo().getProperty("channel"));
    }
}
