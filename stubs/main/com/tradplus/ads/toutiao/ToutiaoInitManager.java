/*
 * STAND-IN for the TradPlus Pangle (toutiao) adapter's ToutiaoInitManager (com.tradplus.ads),
 * which no registry here serves: takes the report and does nothing. Not the real SDK.
 */
package com.tradplus.ads.toutiao;

/**
 * Tells the TradPlus adapter that Pangle was initialised outside it.
 */
public class ToutiaoInitManager {
    private static final ToutiaoInitManager INSTANCE = new ToutiaoInitManager();

    public static ToutiaoInitManager getInstance() {
        return INSTANCE;
    }

    public void sendResult(String appId, boolean success) {
    }
}
