/*
 * Shows a cancellation notice whose text is built from a duration in seconds, split into days and
 * hours, and closes only through its confirm button because back presses are ignored. Confirming
 * dismisses the top dialog through DialogManager and then runs the confirm callback if one was
 * given.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.PlusCancellationTipsBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.presenter.CancellationTipsPresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.utils.common.StringUtils;

public class CancellationTipsDialog extends BaseMvpDialog<CancellationTipsPresenter, PlusCancellationTipsBean> {

    public TextView contentView6;
    public TextView verifyView;
    public final int durationSeconds;
    public final Action0 confirmCallback;

    public CancellationTipsDialog(Context context, int themeResId, int duration, Action0 confirmCallback) {
        super(context, themeResId);
        this.confirmCallback = confirmCallback;
        // Zero means the default of 3600 * 24 * 7 = 604800 seconds, seven days; negative values
        // are kept as given.
        if (duration == 0) {
            duration = 3600 * 24 * 7;
        }
        this.durationSeconds = duration;
    }

    @Override
    public CancellationTipsPresenter createPresenter() {
        return new CancellationTipsPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_cancellation_tip;
    }

    @Override
    public int getDialogType() {
        return TYPE_LARGE;
    }

    @Override
    public void handleResponse(ResponseBean<PlusCancellationTipsBean> responseBean) {

    }

    @Override
    public void initView() {

    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void initListener() {
        verifyView.setOnClickListener(new SafeClickListener(pageId,
                "behavior_6074", 500) {
            @Override
            public void onSafeClick(View v) {
                // The dialog is dismissed before the callback runs; a null callback just closes
                // it.
                DialogManager.getInstance().dismissTop();
                if (confirmCallback != null) {
                    confirmCallback.call();
                }
            }

        });
    }

    @Override
    public void initData() {
        contentView6 = findViewById(R.id.dc_dialog_cancellation_content);
        verifyView = findViewById(R.id.dc_dialog_cancellation_verfiy);
        // Both are integer divisions of the whole duration, so hour is total hours, not a
        // remainder: 604800 seconds gives day 7 and hour 168, and 90000 gives day 1 and hour 25.
        int day = durationSeconds / (3600 * 24);
        int hour = durationSeconds / 3600;
        // The format string receives day, hour, day, hour in that order.
        String content = StringUtils.safeFormat(getStringById(R.string.sdk_cancellation_tips), day, hour, day, hour);
        contentView6.setText(content);
        // Lets long text scroll inside the TextView.
        contentView6.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public String createPageId() {
        return "page_041";
    }

}
