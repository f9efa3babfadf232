// Stand-in for the Heepay payment plugin; a real game build gets this class from the Heepay SDK.
// It answers unpaid; only a test's own call to setNextRespCode gives a paid answer.
package com.heepay.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

public class HeepayPlugin {
    /** The plugin's result code, read by the paying activity's onActivityResult. */
    public static final int RESULT_CODE = 4128;
    // respCode: "01" paid, "00" not paid, "-1" failed
    private static volatile String nextRespCode;

    /** For tests only: the respCode of the next pay call whose fields are good. */
    public static void setNextRespCode(String respCode) {
        nextRespCode = respCode;
    }

    /** params: token_id,agent_id,billno,paytype */
    public static void pay(final Activity activity, String params) {
        String[] fields = params == null ? new String[0] : params.split(",", -1);
        boolean ok = fields.length == 4;
        for (String s : fields) {
            ok &= !s.isEmpty() && !"null".equals(s);
        }
        String code = !ok ? "-1" : nextRespCode != null ? nextRespCode : "00";
        nextRespCode = null;
        final Intent data = new Intent().putExtra("respCode", code)
                .putExtra("respMessage", ok ? "stand-in answer" : "bad parameters");
        // Unlike the Heepay plugin, which opens its own payment screen, this posts the answer to
        // the main looper and calls the activity's onActivityResult by reflection.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, 0, RESULT_CODE, data);
                } catch (Exception e) {
                    Log.e("HeepayPlugin", "cannot answer the activity", e);
                }
            }
        });
    }
}
