/*
 * Base class for the plugin's dialogs that builds its window from a Builder and can run in
 * immersive full-screen mode. onCreate copies size, gravity, animation, dim, outside-touch and
 * back-press settings from getBuilder, inflates the subclass layout, applies the settings to the
 * window, then calls initView, initData and initEvent in that order. show marks the window not
 * focusable, shows it, hides the navigation bar and clears the flag again. Every full-screen step
 * is skipped when isAdapterFullScreen is false. DialogUtils is consulted to pick the window
 * animation, to dismiss on Back and to find the top dialog before focus changes are forwarded to
 * the activity.
 */
package com.dc.angry.plugin_dc_protocol.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dc.angry.api.R;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.plugin_dc_protocol.AgreementSdk;
import com.dc.angry.plugin_dc_protocol.dialog.DialogUtils;
import com.dc.angry.utils.common.UIUtils;

import java.lang.ref.WeakReference;

public abstract class BaseDialog extends Dialog {
    protected View contentView;
    private Window dialogWindow;
    private int dialogHeight;
    private int dialogWidth;
    private int animationRes;
    private int gravity;
    private float dimAmount;
    private boolean intercept;
    protected Activity activity;
    /**
     * Full-screen switch read by fitsNotchScreen, hideNavigationBar and both focus helpers; when
     * it is false at show time, show replaces it with AgreementSdk's mAdapter value.
     */
    protected boolean isAdapterFullScreen = true;
    /**
     * 在show方法之前调用
     */
    public void setAdapterFullScreen(boolean isAdapterFullScreen){
        this.isAdapterFullScreen = isAdapterFullScreen;
    }

    public BaseDialog(Activity activity) {
        // Falls back to the transparent dialog theme when no theme is given.
        this(activity,R.style.DcDialogTransparent);
    }

    private void fitsNotchScreen() {
        if(!isAdapterFullScreen){
            return;
        }
        // The cutout mode field exists only from API 28, so older devices keep the default layout.
        if (Build.VERSION.SDK_INT >= Build
                .VERSION_CODES.P) {
            //允许窗口内容延伸到刘海屏区域
            WindowManager.LayoutParams lp =
                    getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses override getBuilder to change these settings; the values are copied into
        // fields because initDialogParams and onBackPressed read them later.
        Builder builder = getBuilder();
        dialogHeight = builder.dialogHeight;
        dialogWidth = builder.dialogWidth;
        animationRes = builder.animationRes;
        gravity = builder.gravity;
        boolean touchOutsideCancelable = builder.touchOutsideCancelable;
        intercept = builder.intercept;
        dimAmount = builder.dimAmount;
        // Inflated with a null parent, so the layout root's own size parameters are dropped and
        // the window size comes from setLayout in initDialogParams.
        contentView = LayoutInflater.from(getContext()).inflate(getContentView(), null);
        dialogWindow = getWindow();
        fitsNotchScreen();
        // If getWindow returns null, size, gravity, animation and dim are left to the theme.
        if (dialogWindow != null) {
            initDialogParams();
        }
        setContentView(contentView);
        setCanceledOnTouchOutside(touchOutsideCancelable);
        // The subclass hooks run after setContentView, so contentView is already attached when
        // initView looks up child views.
        initView();
        initData();
        initEvent();
    }

    public abstract int getContentView();

    public abstract void initView();

    public abstract void initData();

    public void initViewParams() {
    }

    public abstract void initEvent();


    /**
     * Has an effect only after onCreate has stored dialogWindow; zero or negative resource ids are
     * ignored.
     */
    public void setAnimation(int animation) {
        if (dialogWindow == null) {
            return;
        }
        if (animation > 0) {
            dialogWindow.setWindowAnimations(animation);
        }
    }
    /**
     * Each call replaces the decor view's visibility listener; the first call sets only the
     * hide-navigation flag, while the listener re-applies the full sticky immersive set on every
     * later visibility change.
     */
    public void hideNavigationBar(Window window) {
        if(!isAdapterFullScreen){
            return;
        }
        //1. 设置显示状态为隐藏导航栏
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        //2. 监听系统显示状态改变事件
        window.getDecorView().setOnSystemUiVisibilityChangeListener(
                i -> {
                    //3. 当显示导航栏时，设置回隐藏状态
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                });
    }
    public void clearFocusNotAle(Window window) {
        if(!isAdapterFullScreen){
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
    /**
     * setFlags with the same value and mask turns on only FLAG_NOT_FOCUSABLE and leaves the other
     * window flags unchanged.
     */
    public void focusNotAle(Window window) {
        if(!isAdapterFullScreen){
            return;
        }
        window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );
    }

    public BaseDialog(Activity context, int themeResId) {
        super(context, themeResId);
        activity = context;
    }

    /**
     * Defaults: 600 wide by 480 high, converted through UIUtils; outside touches do not cancel;
     * Back follows interceptBackPressed, true unless overridden; the dialog animation style.
     * Gravity stays centered and dim amount 0 keeps the theme's dim.
     */
    public Builder getBuilder() {
        return new Builder()
                .dialogHeight(480)
                .dialogWidth(600)
                .touchOutsideCancelable(false)
                .interceptBackPressed(interceptBackPressed())
                .setAnimationRes(R.style.dialog_anim_style);
    }

    @Override
    public void show() {
        Window w = getWindow();
        if(!isAdapterFullScreen){
            // A false value is replaced by AgreementSdk's mAdapter on each show, so
            // setAdapterFullScreen(false) only holds when that value is also false.
            isAdapterFullScreen =  AgreementSdk.getInstance().mAdapter;
        }
        // super.show also runs onCreate on the first call, so the window is created while marked
        // not focusable. The flag is cleared only after hideNavigationBar; all three helpers do
        // nothing when isAdapterFullScreen is false.
        focusNotAle(w);
        super.show();
        hideNavigationBar(w);
        clearFocusNotAle(w);
    }

    private void initDialogParams() {

        clearFocusNotAle(dialogWindow);
        dialogWindow.setGravity(gravity);
        // With a getDialogSize of 1 or less, the popup animation style is used instead of the
        // Builder's animationRes; otherwise animationRes applies only if it is positive.
        if(DialogUtils.getInstance().getDialogSize() <= 1){
            dialogWindow.setWindowAnimations(R.style.popwin_anim_style);
        }else if (animationRes > 0) {
            dialogWindow.setWindowAnimations(animationRes);
        }
        // These are the converted Builder values; the -1 of an untouched Builder field equals
        // MATCH_PARENT.
        dialogWindow.setLayout(dialogWidth, dialogHeight);
        // A dimAmount of 0, the Builder default, keeps the theme's dim.
        if (dimAmount > 0) {
            dialogWindow.setDimAmount(dimAmount);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super keeps Dialog's default key handling from tracking
        // Escape like Back, so Escape does not lead to onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The default true makes onBackPressed ignore Back. It is read only through getBuilder, so an
     * override takes effect at creation.
     */
    public boolean interceptBackPressed() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // The dialog is removed from DialogUtils before super.onBackPressed cancels it.
        if (intercept)
            return;
        DialogUtils.getInstance().dismissDialog(this);
        super.onBackPressed();
    }

    public boolean interceptWindowFocusChanged() {
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the dialog that DialogUtils returns as top forwards the change to the activity; any
        // other dialog keeps the event to itself.
        if (interceptWindowFocusChanged() && activity != null) {
            if (this == DialogUtils.getInstance().getTopDialog()) {
                activity.onWindowFocusChanged(hasFocus);
            }
        }
    }

    /**
     * Collects window settings for onCreate. The size setters convert through UIUtils, and the
     * Land variants swap the conversion, so height goes through getWidth and width through
     * getHeight.
     */
    public static class Builder {
        private Context context;
        private int dialogWidth = -1;
        private int dialogHeight = -1;
        private int gravity = Gravity.CENTER;
        private int animationRes;
        private boolean touchOutsideCancelable;
        private boolean intercept;
        private float dimAmount;

        public Builder dialogHeight(int dialogHeight) {
            this.dialogHeight = UIUtils.getUIUtils().getHeight(dialogHeight);
            return this;
        }

        public Builder dialogHeightLand(int dialogHeight) {
            this.dialogHeight = UIUtils.getUIUtils().getWidth(dialogHeight);
            return this;
        }

        public Builder dialogWidth(int dialogWidth) {
            this.dialogWidth = UIUtils.getUIUtils().getWidth(dialogWidth);
            return this;
        }

        public Builder dialogWidthLand(int dialogWidth) {
            this.dialogWidth = UIUtils.getUIUtils().getHeight(dialogWidth);
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }


        public Builder setAnimationRes(int animationRes) {
            this.animationRes = animationRes;
            return this;
        }

        public Builder dimAmount(float dimAmount) {
            this.dimAmount = dimAmount;
            return this;
        }

        public Builder touchOutsideCancelable(boolean touchOutsideCancelable) {
            this.touchOutsideCancelable = touchOutsideCancelable;
            return this;
        }

        public Builder interceptBackPressed(boolean incepter) {
            this.intercept = incepter;
            return this;
        }
    }

    public void setText(TextView tv, int resId) {
        // The view reaches AgreementSdk only through a WeakReference, as in both HTML variants
        // below.
        WeakReference<TextView> wf = new WeakReference<>(tv);
        AgreementSdk.getInstance().setText(wf, resId);
    }

    /**
     * Sets text html.
     *
     * @param tv      the tv
     * @param context the context
     * @param content the content
     */
    public void setTextHtml(TextView tv, Context context, int content) {
        WeakReference<TextView> wf = new WeakReference<>(tv);
        AgreementSdk.getInstance().setTextHtml(wf, context, content);
    }
    /**
     * Sets text html.
     *
     * @param tv      the tv
     * @param context the context
     * @param content the content
     */
    public void setTextHtmlMatchClick(TextView tv, Context context, int content , String patter , Action1<Object> uris) {
        WeakReference<TextView> wf = new WeakReference<>(tv);
        AgreementSdk.getInstance().setTextHtmlMatchClick(wf, context, content ,patter, uris);
    }

    /**
     * Resources come from AgreementSdk, not from the dialog's own context.
     */
    public Resources getResources() {
        return AgreementSdk.getInstance().getResources();
    }
}
