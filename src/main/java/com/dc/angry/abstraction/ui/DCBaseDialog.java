package com.dc.angry.abstraction.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base for the SDK's own dialogs. Subclasses give the layout and the three init hooks, which run
 * in onCreate after the layout is set: views first, then data, then listeners.
 */
public abstract class DCBaseDialog extends Dialog {

    protected final Activity mActivity;

    public DCBaseDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        if (getAdapterFullScreenStatus()) {
            adaptFullScreen(getWindow());
        }
        initView();
        initData();
        initEvent();
    }

    /**
     * Spreads the window into the display cutout and hides the system bars, as a full-screen game
     * does.
     */
    private void adaptFullScreen(Window window) {
        if (window == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * While this is true, the back key leaves the dialog open.
     */
    @Override
    public void onBackPressed() {
        if (interceptBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Whether the dialog window adapts to a full-screen game; read once, in onCreate.
     */
    public abstract boolean getAdapterFullScreenStatus();

    public abstract int getContentView();

    public abstract void initView();

    public abstract void initData();

    public abstract void initEvent();

    public abstract boolean interceptBackPressed();
}
