/*
 * Base activity for the SDK's screens. It connects a Model's error and data events to accessError
 * and accessSuccess, and reapplies the ContextLocale locale at attach, create, resume and
 * configuration change. It also hides the soft keyboard when a touch lands outside the focused
 * EditText. onCreate calls the subclass hooks in a fixed order: beforeSetContent, setContentView,
 * status bar setup, createModel, then initListener, initView and initData. Loading-dialog show and
 * hide are posted to the SDK main handler, so they can be called from any thread.
 */
package com.dc.angry.plugin_lp_dianchu.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.language.ContextLocale;
import com.dc.angry.plugin_lp_dianchu.mvvm.Model;
import com.dc.angry.plugin_lp_dianchu.mvvm.MvvmView;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.status.StatusBarBuilder;
import com.dc.angry.plugin_lp_dianchu.status.StatusBarFlag;

public abstract class BaseActivity<P extends Model<T>, T> extends AppCompatActivity implements View.OnClickListener, MvvmView<T> {
    /**
     * Assigned only in onCreate, after createModel, so code in beforeSetContent or createModel
     * still sees null here.
     */
    public Context context;
    public P model;

    public abstract int getLayoutId();

    public abstract P createModel();

    public abstract void initView();

    public abstract void initData();

    public void beforeSetContent() {

    }

    public abstract void initListener();

    @Override
    public void onClick(View v) {

    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextLocale.attachLocale(newBase));
    }

    /**
     * API 28 及以上允许内容延伸到刘海区域
     */
    public final void setCutoutMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so the keyboard is hidden and focus cleared once per
        // gesture when the user taps away from the focused EditText.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (shouldHideKeyboard(view, ev)) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                try {
                    // A failure to hide the keyboard is only printed; focus is still cleared
                    // below.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                view.clearFocus();
            }
        }
        // An IllegalArgumentException from normal dispatch is swallowed and the event reported as
        // not handled (false), so the activity does not crash.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true only when v is a non-null EditText and the touch lies outside its window
     * rectangle. Example: an EditText at window position (100, 200), 300 wide and 50 high, gives
     * right 400 and bottom 250, so a touch at (50, 220) returns true. The comparisons are strict,
     * so a touch exactly on an edge also counts as outside.
     */
    public final boolean shouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            try {
                // 判断用户点击的是否是输入框以外的区域
                return !(event.getX() > left && event.getX() < right
                        && event.getY() > top && event.getY() < bottom);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }


    @Override
    public void loading() {
        // The isDestroyed check stops a late post from creating a dialog for a dead activity. One
        // dialog is created lazily and reused across calls.
        DianchuSdkManager.getInstance().getMainHandler().post(() -> {
            if (isDestroyed()) {
                return;
            }
            if (null == loadingDialog) {
                loadingDialog = new LoadingDialog(context);
            }
            loadingDialog.show();
        });
    }

    @Override
    public void finishLoading() {
        DianchuSdkManager.getInstance().getMainHandler().post(() -> {
            if (null != loadingDialog) {
                // The dialog is only hidden, not dismissed, so it can be shown again; onDestroy
                // dismisses it.
                loadingDialog.hide();
            }
        });
    }

    @Override
    public void accessError(ResponseErrBean response) {

    }

    @Override
    public void accessSuccess(ResponseBean<T> response) {

    }

    /**
     * Needs a non-null model; onCreate calls this only after checking that. The activity is passed
     * as owner, so the observations follow its lifecycle.
     */
    public final void observeViewModel() {
        model.getBaseViewModel().getErrorEvent().observe(this, this::accessError);
        model.getBaseViewModel().getDataEvent().observe(this, this::accessSuccess);
    }

    public LoadingDialog loadingDialog;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The base context's locale is set again after a configuration change so resources keep
        // the SDK's chosen language.
        ContextLocale.attachLocale(getBaseContext());
    }

    @Override
    public void onResume() {
        // The locale is applied before super.onResume so resources resolved during resume use it.
        ContextLocale.attachLocale(getBaseContext());
        super.onResume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContextLocale.attachLocale(this);
        // If the SDK manager holds no activity, this screen closes at once, and no layout, model
        // or init hook runs.
        if (DianchuSdkManager.getInstance().getActivity() == null) {
            finish();
            return;
        }
        beforeSetContent();
        setContentView(getLayoutId());
        // Hides the status bar and keeps content fitted to system windows, with light status-bar
        // text.
        StatusBarBuilder.with(this)
                .hideBar(StatusBarFlag.FLAG_HIDE_BAR)
                .fitsSystemWindows(true)
                .statusBarDarkFont(false)
                .init();
        model = createModel();
        context = this;
        // createModel may return null; then no view-model events are observed.
        if (null != model) {
            this.observeViewModel();
        }
        initListener();
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the reused loading dialog so it does not outlive the activity's window.
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }
}
