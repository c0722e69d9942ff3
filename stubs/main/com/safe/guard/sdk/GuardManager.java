/*
 * STAND-IN for the guard SDK's GuardManager (com.safe.guard.sdk), which no registry here serves:
 * takes the init call and does nothing. Not the real SDK.
 */
package com.safe.guard.sdk;

import android.content.Context;

/**
 * The ad-fraud guard.
 */
public class GuardManager {
    private static final GuardManager INSTANCE = new GuardManager();

    public static GuardManager getInstance() {
        return INSTANCE;
    }

    public void initGuard(Context context, String guardKey) {
    }
}
