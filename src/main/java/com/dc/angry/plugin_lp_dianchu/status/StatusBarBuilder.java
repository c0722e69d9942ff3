package com.dc.angry.plugin_lp_dianchu.status;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;

/**
 * Sets the system bars of a screen's window: collect the wanted state with the setters, then
 * apply it with init(). One builder per screen, kept by the holder fragment that
 * RequestManagerRetriever attaches to it.
 */
public class StatusBarBuilder {
    private final Activity activity;
    private final Dialog dialog;
    private StatusBarFlag barFlag = StatusBarFlag.FLAG_SHOW_BAR;
    private boolean fitsSystemWindows;
    private boolean darkFont;
    private boolean fullScreen;

    /** The dialog's window where a dialog is given, else the activity's. */
    StatusBarBuilder(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public static StatusBarBuilder with(Activity activity) {
        return RequestManagerRetriever.getInstance().getActivityRequestManager(activity);
    }

    /**
     * The window of the fragment's activity; the fragment must be attached.
     */
    public static StatusBarBuilder with(Fragment fragment) {
        return RequestManagerRetriever.getInstance().getSupportFragmentRequestManager(fragment, false);
    }

    public StatusBarBuilder hideBar(StatusBarFlag flag) {
        barFlag = flag;
        return this;
    }

    /**
     * Whether the content keeps clear of the system bars.
     */
    public StatusBarBuilder fitsSystemWindows(boolean fits) {
        fitsSystemWindows = fits;
        return this;
    }

    /**
     * Dark status bar icons, for a light background.
     */
    public StatusBarBuilder statusBarDarkFont(boolean dark) {
        darkFont = dark;
        return this;
    }

    /**
     * Lays the content out under the navigation bar as well.
     */
    public StatusBarBuilder fullScreen(boolean full) {
        fullScreen = full;
        return this;
    }

    public void init() {
        Window window = dialog != null ? dialog.getWindow() : activity.getWindow();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (fullScreen) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        if (barFlag == StatusBarFlag.FLAG_HIDE_BAR) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        if (darkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        ViewGroup content = window.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fitsSystemWindows);
        }
    }

    /** The screen is gone: its window gets the plain bars back. */
    public void destroy() {
        Window window = dialog != null ? dialog.getWindow() : activity.getWindow();
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }
}
