package com.dc.angry.utils.common;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Facts about the SIM and the mobile network.
 */
public class TelephonyHelper {

    private final TelephonyManager telephonyManager;

    public TelephonyHelper(Context context) {
        telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The SIM operator's MCC+MNC, e.g. "46000"; "" without a ready SIM. */
    public String getOperatorCode() {
        if (telephonyManager == null || telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return "";
        }
        String code = telephonyManager.getSimOperator();
        return code == null ? "" : code;
    }
}
