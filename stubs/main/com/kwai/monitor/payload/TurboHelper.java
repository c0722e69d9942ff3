package com.kwai.monitor.payload;

import android.content.Context;

/**
 * Stand-in for Kuaishou's TurboHelper (not served), which reads the Kuaishou channel written into
 * the APK: this build carries none, so there is no channel.
 */
public class TurboHelper {

    /** The channel id in the APK; none here. */
    public static String getChannel(Context context) {
        return null;
    }
}
