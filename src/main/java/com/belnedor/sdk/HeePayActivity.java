/*
 * Runs one Heepay payment and reports its outcome to GMcenter's pay listener. onCreate reads
 * token_id, agent_id, billno, paytype and cporderid from the launching intent, joins the first
 * four with commas and passes them to HeepayPlugin.pay. onActivityResult then turns the plugin's
 * response code into a paySuccessed call and closes the activity. cporderid is kept in a field
 * because the result arrives after onCreate has returned.
 */
package com.belnedor.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.heepay.plugin.api.HeepayPlugin;
import com.belnedor.sdk.center.GMcenter;

@SuppressLint("Registered")
public class HeePayActivity extends Activity {

    private String paytype;

    private String cporderid;

    private GMcenter gMcenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        String token_id = bundle.getString("token_id");
        String agent_id = bundle.getString("agent_id");
        String billno = bundle.getString("billno");
        paytype = bundle.getString("paytype");
        cporderid = bundle.getString("cporderid");
        String paramStr =token_id+","+agent_id+","+billno+","+paytype;
        // The token must be non-null, longer than 3 characters and contain "_". Otherwise the
        // listener gets "-1" with token_id rather than cporderid, and the activity closes without
        // calling the plugin.
        if(token_id!=null&&token_id.length()>3&&token_id.contains("_")){
            gMcenter=GMcenter.getInstance(this);
            HeepayPlugin.pay(HeePayActivity.this, paramStr);
        }else {
            GMcenter.getPayListener().paySuccessed("-1",token_id);
            this.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 4128 is read; any other code finishes the activity without telling the
        // listener.
        if (resultCode == 4128) {
            String respCode = data.getExtras().getString("respCode");
            data.getExtras().getString("respMessage");
            // Three codes are mapped: "01" becomes "1", "00" becomes "2" and "-1" stays "-1". A
            // missing or empty respCode, or any other value, sends nothing to the listener.
            if (!TextUtils.isEmpty(respCode)) {
                // Map the plugin's response code to the pay listener's result code
                if ("01".equals(respCode)) {
                    GMcenter.getPayListener().paySuccessed("1", cporderid);
                }
                if ("00".equals(respCode)) {
                    GMcenter.getPayListener().paySuccessed("2",cporderid);
                }
                if ("-1".equals(respCode)) {
                    GMcenter.getPayListener().paySuccessed("-1",cporderid);
                }

            }
        }
        // This runs on every path, so the activity never stays open after the plugin returns.
        this.finish();


    }
}
