// Stand-in for Alipay's PayTask; a real game build gets this class from the Alipay SDK.
// It answers not paid (6001); only a test's own call to setNextResultStatus gives another answer (9000 = paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile String nextResultStatus;

    /** For tests only: the resultStatus of the next pay call. */
    public static void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    public PayTask(Activity activity) {
    }

    /**
     * Ignores orderInfo and makes no payment, unlike Alipay's PayTask, which pays the order.
     */
    public String pay(String orderInfo, boolean showLoading) {
        String status = nextResultStatus != null ? nextResultStatus : "6001";
        nextResultStatus = null;
        return "resultStatus={" + status + "};result={};memo={stand-in answer}";
    }
}
