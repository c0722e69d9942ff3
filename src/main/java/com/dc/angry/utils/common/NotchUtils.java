package com.dc.angry.utils.common;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/**
 * Tells whether the screen has a notch (a display cutout).
 */
public final class NotchUtils {

    /**
     * Reads the cutout from the activity's window insets, so the window must be attached. Before
     * Android 9, or without a window, the answer is false.
     */
    public static boolean hasNotchScreen(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P || activity.getWindow() == null) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        WindowInsets insets = decorView.getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null
                && !insets.getDisplayCutout().getBoundingRects().isEmpty();
    }
}
