/*
 * STAND-IN for the maker's anti-addiction library (com.dc.plugin_extra_antiaddiction), which no
 * registry serves: only the member the project calls. The library's own rules are not known here; the
 * stand-in gives a player whose real name is not verified the one-hour guest session of the public
 * rules, then runs the callback (the login bases log in again, which asks for the real name anew).
 */
package com.dc.plugin_extra_antiaddiction;

import android.os.Handler;
import android.os.Looper;

/** The play-time limit of the player logged in last. */
public final class AntiAddictionManager {
    /** An unverified player's session. */
    static final long GUEST_MILLIS = 60 * 60 * 1000L;
    private static final AntiAddictionManager INSTANCE = new AntiAddictionManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable limit;

    private AntiAddictionManager() {
    }

    public static AntiAddictionManager getInstance() {
        return INSTANCE;
    }

    /** Starts the limit of the player uid, ending the previous player's: none when verified. */
    public synchronized void dealDcTimeLimit(String uid, boolean isVerify, Runnable onLimit) {
        if (limit != null) {
            handler.removeCallbacks(limit);
            limit = null;
        }
        if (!isVerify) {
            limit = onLimit;
            handler.postDelayed(onLimit, GUEST_MILLIS);
        }
    }
}
