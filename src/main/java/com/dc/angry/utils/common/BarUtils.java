/*
 * Shows or hides an activity's navigation bar, through the window's insets controller from Android
 * 11 on and through the decor view's system UI flags on older versions.
 */
package com.dc.angry.utils.common;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

/**
 * The system bars of an activity's window.
 */
public final class BarUtils {

    /** Shows or hides the navigation bar; hidden, a swipe from the edge brings it back for a while. */
    public static void setNavBarVisibility(Activity activity, boolean visible) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = window.getInsetsController();
            // Without a controller the call does nothing; the older flags are not tried either.
            if (controller == null) {
                return;
            }
            if (visible) {
                controller.show(WindowInsets.Type.navigationBars());
            } else {
                // The swipe behaviour is set before hiding, so the hidden bar can be brought back
                // briefly.
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                controller.hide(WindowInsets.Type.navigationBars());
            }
            return;
        }
        View decorView = window.getDecorView();
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        int current = decorView.getSystemUiVisibility();
        // Only these two bits are set or cleared; other visibility flags stay as they were.
        decorView.setSystemUiVisibility(visible ? current & ~flags : current | flags);
    }
}
