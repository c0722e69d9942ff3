/*
 * STAND-IN for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry here serves: a
 * plain class that answers every payment as cancelled (resultStatus 6001) unless a test sets the
 * answer with setResultStatus. Not the real SDK.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Pays a signed order string in the Alipay cashier.
 */
public class PayTask {

    private static volatile String resultStatus = "6001";
    private static volatile String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /** The answer of the next payments ("9000" paid, "6001" cancelled, else failed); tests only. */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    /** The order string of the last payV2 call; tests only. */
    public static String lastOrderInfo() {
        return lastOrderInfo;
    }

    /** Blocks until the cashier returns; gives resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        lastOrderInfo = orderInfo;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
