/*
 * STAND-IN for the TradPlus SDK's TradPlusSdk (com.tradplus.ads), which no registry here serves:
 * takes the init and privacy calls and does nothing with them; the stand-in ads load without it.
 * Not the real SDK.
 */
package com.tradplus.ads.open;

import android.content.Context;

/**
 * SDK start and privacy settings.
 */
public class TradPlusSdk {
    /** GDPR level: personalized ads allowed. */
    public static final int PERSONALIZED = 0;
    /** GDPR level: no personalized ads. */
    public static final int NONPERSONALIZED = 1;

    public static void initSdk(Context context, String appId) {
    }

    public static void setPrivacyManager(TPPrivacyManager manager) {
    }

    public static void setGDPRDataCollection(Context context, int level) {
    }

    /** True allows collecting data under CCPA. */
    public static void setCCPADataCollection(Context context, boolean allow) {
    }

    public static void setCOPPAIsAgeRestrictedUser(Context context, boolean restricted) {
    }
}
