/*
 * STAND-IN for the GroMore mediation adapter's InitManager (com.gm.mediation), which no registry
 * here serves: takes the init call and does nothing. Not the real SDK.
 */
package com.gm.mediation.adapters;

import android.content.Context;

/**
 * Starts GroMore together with Pangle (CSJ).
 */
public class InitManager {
    private static final InitManager INSTANCE = new InitManager();

    public static InitManager getInstance() {
        return INSTANCE;
    }

    public void initSDKwithMixCSJ(Context context, String appId) {
    }
}
