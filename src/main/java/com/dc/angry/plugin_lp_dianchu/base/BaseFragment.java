/*
 * Base fragment for SDK pages that ties together model observation, the loading dialog, behavior
 * reporting and how request errors are shown. onCreate registers a back-press callback and, inside
 * UserCenterActivity, an activity-result callback; it then reads the page id and reports a
 * behavior event. onCreateView inflates the layout, resets the view cache and observes the model
 * against the view lifecycle. onViewCreated runs initArguments, bindViews, initView and initData,
 * then records the fragment in the static FRAGMENTS list until onDestroy removes it. accessError
 * maps response codes to toasts, dialogs, finishing the activity, or only a log line.
 */
package com.dc.angry.plugin_lp_dianchu.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.ArrayRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.ActivityResultCallback;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.WithdrawalCancelDialog;
import com.dc.angry.plugin_lp_dianchu.language.ContextLocale;
import com.dc.angry.plugin_lp_dianchu.mvvm.Model;
import com.dc.angry.plugin_lp_dianchu.mvvm.MvvmView;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.tools.DialogUtil;
import com.dc.angry.plugin_lp_dianchu.ui.UserCenterActivity;
import com.dc.angry.utils.common.ViewCalculateUtil;
import com.dc.angry.utils.log.Agl;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment<P extends Model<T>, T> extends Fragment implements View.OnClickListener, MvvmView<T>, ActivityResultCallback {
    public Context context;
    public P model;
    public View rootView;
    public String pageId;
    public int sourceType;
    /**
     * Static, so shared by every BaseFragment in the process. A fragment joins after its first
     * onViewCreated and leaves in onDestroy; isFirstInto reads it.
     */
    public static final List<Fragment> FRAGMENTS = new ArrayList<>();
    public LoadingDialog loadingDialog;
    // onCreateView 的调用次数，onCreate 时清零
    public int createCount;

    /**
     * Replaced on every onCreateView, so views from an earlier inflation are never returned after
     * the view is recreated.
     */
    public SparseArray<View> viewCache;

    @Override
    public void onAttach(@NonNull Context context) {
        // super gets the locale-wrapped context, but the field keeps the context as passed in.
        super.onAttach(ContextLocale.attachLocale(context));
        this.context = context;
    }

    public void onConfigChanged() {
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onConfigChanged();
    }

    /**
     * Reports a behavior event at once under the new page id, whatever its value.
     */
    public void setPageId(String pageId) {
        this.pageId = pageId;
        this.behaviorEvent();
    }

    public boolean interceptBackPressed() {
        return false;
    }

    /**
     * Reports the back click under the current page id. It runs only when the back callback is
     * enabled.
     */
    public void onBackPressed() {
        BehaviorReporter.reportClick(pageId, "behavior_0500");
    }

    public boolean initialized;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContextLocale.attachLocale(getActivity());
        // The enabled flag is read once, here. With the default interceptBackPressed of false the
        // callback stays disabled, and back presses go to the next handler.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(interceptBackPressed()) {
            @Override
            public void handleOnBackPressed() {
                BaseFragment.this.onBackPressed();
            }
        };
        // Passing the fragment as lifecycle owner ties the callback to this fragment's lifecycle
        // in the dispatcher.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        if (getActivity() instanceof UserCenterActivity) {
            ((UserCenterActivity) getActivity()).addCallback(this);
        }
        pageId = getPageId();
        sourceType = DianchuSdkManager.getInstance().getScreenOrientation();

        // A null or empty page id skips the behavior event.
        if (!TextUtils.isEmpty(pageId)) {
            this.behaviorEvent();
        }
        // Counted up in onCreateView, so it tells how many views were created since this onCreate.
        createCount = 0;

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        createCount++;
        viewCache = new SparseArray<>();
        rootView = inflater.inflate(getLayoutId(), container, false);
        // By default every page gets a fixed 600 by 480 layout param; subclasses override
        // isFixedSize to keep the inflated size.
        if (isFixedSize()) {
            ViewCalculateUtil.setViewGroupLayoutParam(rootView, 600, 480);
        }
        // getModelP may return null, in which case no events are observed.
        model = getModelP();
        if (null != model) {
            this.observeViewModel();
        }
        return rootView;
    }

    /**
     * Observing with the view lifecycle owner ties each observation to one view instance, so a
     * recreated view gets fresh observers. Data, result and complete events all end in
     * accessSuccess.
     */
    public final void observeViewModel() {
        model.getBaseViewModel().getErrorEvent().observe(getViewLifecycleOwner(), this::accessError);
        model.getBaseViewModel().getDataEvent().observe(getViewLifecycleOwner(), this::accessSuccess);
        model.getBaseViewModel().getResultEvent().observe(getViewLifecycleOwner(), this::accessSuccess);
        model.getBaseViewModel().getCompleteEvent().observe(getViewLifecycleOwner(), this::accessSuccess);
    }

    public boolean isFixedSize() {
        return true;
    }

    public abstract String getPageId();

    public abstract P getModelP();

    @Override
    public void onDestroy() {
        super.onDestroy();
        FRAGMENTS.remove(this);
        if (getActivity() instanceof UserCenterActivity) {
            ((UserCenterActivity) getActivity()).removeCallback(this);
        }
        // Clears any loading dialog still showing when the fragment is destroyed.
        finishLoading();
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    public void initArguments() {

    }

    public abstract void bindViews();

    /**
     * Valid only after onCreateView, since rootView and viewCache are set there. The cast is
     * unchecked, so a wrong target type fails with ClassCastException at the caller's assignment.
     * A null lookup result is stored but looked up again next time.
     */
    public <E extends View> E findViewById(int id) {
        E v = (E) viewCache.get(id);
        if (v == null) {
            v = rootView.findViewById(id);
            viewCache.put(id, v);
        }
        return v;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActivityForResult(int requestCode, int resultCode, Intent data) {
        Agl.i("dianchuSDK>>> onActivityForResult:" + getClass().getSimpleName());
    }

    @Override
    public void loading() {
        // Compares thread ids to detect the main thread. Off the main thread the show is posted,
        // and skipped if the fragment has by then fallen below CREATED.
        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            showLoading();
        } else {
            DianchuSdkManager.getInstance().getMainHandler().post(() -> {
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                    showLoading();
                }
            });
        }
    }

    @Override
    public void finishLoading() {
        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            hideLoading();
        } else {
            // Unlike loading, the posted hide has no lifecycle check; hideLoading itself ignores a
            // missing or hidden dialog.
            DianchuSdkManager.getInstance().getMainHandler().post(this::hideLoading);
        }
    }

    @Override
    public void accessError(ResponseErrBean response) {
        // The error is reported first so its trace id can appear in the messages built below.
        long traceId = BehaviorReporter.reportError(response, this.pageId);
        finishLoading();
        int httpCode = response.code;
        int errCode = response.pluginCode;
        // Each special code is checked in httpCode, then in errCode, with the same outcome. These
        // returns come before any tipsResId handling.
        if (906011 == httpCode) {
            DianchuSdkManager.getInstance().showToastRes(R.string.sdk_pay_cancel);
            return;
        }
        if (906011 == errCode) {
            DianchuSdkManager.getInstance().showToastRes(R.string.sdk_pay_cancel);
            return;
        }
        if (998002 == httpCode || 901002 == httpCode) {
            DianchuSdkManager.getInstance().showToastRes(R.string.sdk_backpress_exit);
            return;
        }
        if (998002 == errCode || 901002 == errCode) {
            DianchuSdkManager.getInstance().showToastRes(R.string.sdk_backpress_exit);
            return;
        }
        if (808006 == httpCode || 809005 == httpCode) {
            DianchuSdkManager.getInstance().showToastRes(R.string.sdk_app_not_install);
            return;
        }
        if (808006 == errCode || 809005 == errCode) {
            DianchuSdkManager.getInstance().showToastRes(R.string.sdk_app_not_install);
            return;
        }

        // A positive tipsResId with code 341 or 343 to 347 in either field shows that text and
        // finishes the host activity; 342 is not in the set.
        if (response.tipsResId > 0
                && (errCode == 341 || errCode == 343 || errCode == 344 || errCode == 345 || errCode == 346 || errCode == 347
                || httpCode == 341 || httpCode == 343 || httpCode == 344 || httpCode == 345 || httpCode == 346 || httpCode == 347)
        ) {
            DianchuSdkManager.getInstance().showToastText(getStringFromRes(response.tipsResId));
            Activity activity = getActivity();
            if (null != activity) {
                activity.finish();
            }
            return;
        }

        // With httpCode 904002 a positive tipsResId skips this toast and falls to the final branch,
        // where it can still yield a code-only toast.
        if (response.tipsResId > 0 && httpCode != 904002) {
            DianchuSdkManager.getInstance().showToastText(getStringFromRes(response.tipsResId));
        } else if (response.tipsResId == -2) {
            Agl.i("dianchuSDK>>>: " + response.info);
        } else if (response.tipsResId == -3) {
            if (DianchuSdkManager.getInstance().isQuickLogin()) {
                DialogManager.getInstance().postShowDialog(new WithdrawalCancelDialog());
            } else {
                DialogUtil.showDefaultDialog();
            }
        } else {
            // These http codes get a fixed prefix, e.g. httpCode 202 with traceId 7 gives
            // "(errorCode:902002-202-7)", and skip the final log line.
            if (httpCode == 201 || httpCode == 202 || httpCode == 348 || httpCode == 366) {
                String msg = "(errorCode:902002-" + response.code + "-" + traceId + ")";
                DianchuSdkManager.getInstance().showToastText(msg);
                return;
            }

            // errCode 0 only logs, even when httpCode is positive.
            if (errCode == 0) {
                Agl.i("dianchuSDK>>>: " + response.info);
                return;
            } else if (httpCode > 0) {
                // Example: httpCode 500, errCode 12 and traceId 7 give "(errorCode:500-12-7)".
                // tipsResId 0 or -4 shows this under a dialog title; any other value shows it as a
                // toast.
                String msg = "(errorCode:" + response.code + "-" + response.pluginCode + "-" + traceId + ")";
                if (response.tipsResId == 0) {
                    DianchuSdkManager.getInstance().showMessageDialog(getStringFromRes(R.string.sdk_comm_error_msg), msg);
                } else if (response.tipsResId == -4) {
                    DianchuSdkManager.getInstance().showMessageDialog(getStringFromRes(R.string.sdk_third_server_error), msg);
                } else {
                    DianchuSdkManager.getInstance().showToastText(msg);
                }
            }
            // Also reached with httpCode 0 or below and a non-zero errCode, which shows nothing
            // and only logs.
            Agl.i("dianchuSDK>>>: " + response.info);
        }
    }

    @Override
    public void accessSuccess(ResponseBean<T> response) {
        // Hides the loading dialog before reporting which request path succeeded for this page.
        finishLoading();
        BehaviorReporter.reportBusinessRequest(pageId, response.requestPath);
    }

    public String getStringFromRes(@StringRes int resId) {
        return DianchuSdkManager.getInstance().getStringRes(resId);
    }

    public String[] getStringArrayFromRes(@ArrayRes int resId) {
        return DianchuSdkManager.getInstance().getStringArray(resId);
    }

    /**
     * The behavior label "ui" and behavior id are fixed; only the event type and page vary.
     */
    public void behaviorEvent(String behaviorType, String page) {
        BehaviorBean bean = new BehaviorBean(page);
        bean.behaviorType = "ui";
        bean.behavior_id = "behavior_0600";
        BehaviorReporter.processingEvent(behaviorType, bean);
    }

    public void behaviorEvent(String behaviorType) {
        this.behaviorEvent(behaviorType, this.pageId);
    }

    public void behaviorEvent() {
        // Uses whatever event type BehaviorReporter.currentEvent holds at call time.
        this.behaviorEvent(BehaviorReporter.currentEvent);
    }

    /**
     * True until this fragment's first onViewCreated has finished, and again after onDestroy
     * removes it.
     */
    public boolean isFirstInto() {
        return !FRAGMENTS.contains(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initArguments();
        bindViews();
        initView();
        initData();
        // The contains check keeps one entry per fragment when its view is created again.
        if (!FRAGMENTS.contains(this)) {
            FRAGMENTS.add(this);
        }
    }

    /**
     * Must run on the main thread; loading arranges that. The dialog is built lazily with the
     * attached context and reused.
     */
    public final void showLoading() {
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(context);
        }
        loadingDialog.show();
    }

    /**
     * Dismisses only a showing dialog and keeps the instance, so showLoading can show it again.
     */
    public final void hideLoading() {
        if (null != loadingDialog) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }
}
