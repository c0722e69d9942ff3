/*
 * STAND-IN for the TradPlus SDK's TPPrivacyManager (com.tradplus.ads), which no registry here
 * serves: the device-id hooks the app overrides. Not the real SDK.
 */
package com.tradplus.ads.open;

/**
 * Lets the app decide which device ids the SDK may use, and hand them over itself.
 */
public abstract class TPPrivacyManager {

    public boolean isCanUseOaid() {
        return false;
    }

    public String getDevOaid() {
        return null;
    }
}
