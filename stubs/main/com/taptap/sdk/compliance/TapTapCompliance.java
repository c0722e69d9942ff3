/*
 * STAND-IN for the TapTap SDK v4's TapTapCompliance (anti-addiction), which no registry here serves:
 * only the members the project calls. TapTap's side (its real-name check and play-time rules) is
 * played by whoever calls verify and report, e.g. a test; until then a started player is unverified
 * (age range -1) and no event comes. Not the real SDK.
 */
package com.taptap.sdk.compliance;

import android.app.Activity;

/** Anti-addiction for the player started with startup. */
public final class TapTapCompliance {
    private static TapTapComplianceCallback callback;
    private static String userId;
    private static int ageRange = -1;

    private TapTapCompliance() {
    }

    public static void registerComplianceCallback(TapTapComplianceCallback complianceCallback) {
        callback = complianceCallback;
    }

    /** Starts the checks for the player userId; a player started before is ended. */
    public static void startup(Activity activity, String userId) {
        TapTapCompliance.userId = userId;
        ageRange = -1;
    }

    /** The started player's verified age range (its lower bound), -1 while not verified. */
    public static int getAgeRange() {
        return ageRange;
    }

    /** The player startup was last called for, or null. */
    public static String getUserId() {
        return userId;
    }

    /** TapTap's side: the started player's real name was verified with that age range; may play (500). */
    public static void verify(int range) {
        ageRange = range;
        report(500);
    }

    /** TapTap's side: a compliance event for the started player; 1000 and 1001 end the player. */
    public static void report(int code) {
        if (userId == null) {
            throw new IllegalStateException("no player started");
        }
        if (code == 1000 || code == 1001) {
            userId = null;
            ageRange = -1;
        }
        if (callback != null) {
            callback.onComplianceResult(code, null);
        }
    }
}
