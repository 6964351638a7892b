// Stand-in for the Alipay SDK (com.alipay.sdk), a payment SDK that is not taken in. It is billing: it never
// reaches Alipay and answers unpaid. Only a test's own call (setNextResultStatus) may set another
// answer for the next payment.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/** Alipay's payment task. */
public class PayTask {
    /** Alipay's status for a payment the user left unfinished. */
    public static final String STATUS_CANCELLED = "6001";

    private static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /** Test hook: the status the next payV2 answers ("9000" paid); it is used once. */
    public static synchronized void setNextResultStatus(String status) {
        nextResultStatus = status;
    }

    private static synchronized String takeResultStatus() {
        String status = nextResultStatus != null ? nextResultStatus : STATUS_CANCELLED;
        nextResultStatus = null;
        return status;
    }

    /** Pays the signed order; the stand-in answers unpaid unless a test set another status. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Unlike Alipay's PayTask, which runs the payment flow, this ignores orderInfo and
        // showLoading and answers 6001 unless a test set another status.
        Map<String, String> result = new HashMap<>();
        String status = takeResultStatus();
        result.put("resultStatus", status);
        result.put("memo", "9000".equals(status) ? "" : "payment not made: Alipay stand-in");
        result.put("result", "");
        return result;
    }
}
