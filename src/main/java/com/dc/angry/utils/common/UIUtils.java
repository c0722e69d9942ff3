package com.dc.angry.utils.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Scales sizes from the SDK's design, 750 x 1334 in portrait and 1334 x 750 in landscape, to the
 * screen. The screen is measured on first use from the application and again by resetUiUtils.
 */
public final class UIUtils {

    private static final float DESIGN_SHORT = 750f;
    private static final float DESIGN_LONG = 1334f;

    private static volatile UIUtils sInstance;

    private int screenWidth;
    private int screenHeight;
    private int realHeight;

    private UIUtils(Context context) {
        measure(context);
    }

    public static UIUtils getUIUtils() {
        if (sInstance == null) {
            synchronized (UIUtils.class) {
                if (sInstance == null) {
                    sInstance = new UIUtils(Utils.getApp());
                }
            }
        }
        return sInstance;
    }

    /** Measures the screen again, e.g. after a rotation; an activity gives its window's size. */
    public void resetUiUtils(Context context) {
        measure(context);
    }

    private synchronized void measure(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int real = height;
        WindowManager windowManager = context instanceof Activity
                ? ((Activity) context).getWindowManager()
                : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (context instanceof Activity) {
                Rect bounds = windowManager.getCurrentWindowMetrics().getBounds();
                width = bounds.width();
                height = bounds.height();
            }
            real = windowManager.getMaximumWindowMetrics().getBounds().height();
        } else if (windowManager != null) {
            DisplayMetrics realMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(realMetrics);
            real = realMetrics.heightPixels;
        }
        screenWidth = width;
        screenHeight = height;
        realHeight = Math.max(real, height);
    }

    private boolean isLandscape() {
        return screenWidth > screenHeight;
    }

    private float designWidth() {
        return isLandscape() ? DESIGN_LONG : DESIGN_SHORT;
    }

    private float designHeight() {
        return isLandscape() ? DESIGN_SHORT : DESIGN_LONG;
    }

    /** A design width in px of the screen's current width. */
    public int getWidth(int width) {
        return Math.round(width * screenWidth / designWidth());
    }

    /** A design height in px of the screen's current height, without the system bars. */
    public int getHeight(int height) {
        return Math.round(height * screenHeight / designHeight());
    }

    /** A design height in px of the whole display height, system bars included. */
    public int getRealHeight(int height) {
        return Math.round(height * realHeight / designHeight());
    }

    /** A landscape design width in px, against the screen's long side in any orientation. */
    public int getLandscapeWidth(int width) {
        return Math.round(width * Math.max(screenWidth, screenHeight) / DESIGN_LONG);
    }

    /** A landscape design height in px, against the screen's short side in any orientation. */
    public int getLandscapeHeight(int height) {
        return Math.round(height * Math.min(screenWidth, screenHeight) / DESIGN_SHORT);
    }

    /** The status bar height in px, 0 when the system does not say. */
    public int getSystemBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
