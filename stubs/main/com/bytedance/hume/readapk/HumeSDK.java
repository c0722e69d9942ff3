package com.bytedance.hume.readapk;

import android.content.Context;

/**
 * Stand-in for ByteDance's HumeSDK (not served), which reads the Douyin channel written into the
 * APK: this build carries none, so there is no channel.
 */
public class HumeSDK {

    /** The channel id in the APK; none here. */
    public static String getChannel(Context context) {
        return null;
    }
}
