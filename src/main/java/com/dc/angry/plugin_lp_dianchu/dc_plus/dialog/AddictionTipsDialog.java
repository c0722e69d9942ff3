/*
 * Shows the anti-addiction countdown read from MessageHandler.awaitTime as minutes and seconds,
 * refreshed once a second while that time is positive. initView sends the first message to a
 * main-looper handler; each message reschedules itself one second later and calls
 * refreshCountdown. refreshCountdown formats the time on a worker thread and posts the text back
 * to the main handler. Once the time reaches zero the handler is cleared and set to null, which
 * ends the loop, and the button then logs the account out instead of only closing the dialog.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.help.MessageHandler;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.tools.DialogUtil;
import com.dc.angry.utils.common.StringUtils;
import com.dc.angry.utils.common.UIHandler;
import com.dc.angry.utils.log.Agl;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 沉迷限制10分钟提示弹框
 */
public class AddictionTipsDialog extends BaseMvpDialog<BasePresenter, String> {
    public TextView switchView;
    public TextView contentView3;
    /**
     * Drives the one-second ticks and is set to null by refreshCountdown when the time runs out,
     * so every use checks for null first.
     */
    public Handler countdownHandler;
    private static final int COUNTDOWN_MSG = 17;
    public String minuteText;
    public String secondText;
    public static AtomicBoolean isTipsShowing = new AtomicBoolean(false);
    
    public AddictionTipsDialog() {
        // Bound to the main looper, so ticks run on the UI thread whichever thread builds the
        // dialog.
        countdownHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // At zero or below no further tick is scheduled; refreshCountdown then shows 00:00
                // and drops the handler.
                if (MessageHandler.awaitTime <= 0) {
                    refreshCountdown();
                } else {
                    // countdownHandler may already be null after the final refresh.
                    if (countdownHandler != null) {
                        countdownHandler.removeMessages(COUNTDOWN_MSG);
                        countdownHandler.sendEmptyMessageDelayed(COUNTDOWN_MSG, 1000);
                    }
                    refreshCountdown();
                }
            }
        };
    }

    /**
     * 刷新倒计时显示
     */
    public final void refreshCountdown() {
        // The value is read and formatted off the UI thread; the TextView is touched only inside
        // posts to the main handler.
        UIHandler.INSTANCE.runOnSubThread(() -> {
            int awaitTime = MessageHandler.awaitTime;
            if (awaitTime <= 0) {
                String content = StringUtils.safeFormat(
                        getStringById(R.string.sdk_addiction_tips_content_10_min_tips2),
                        "00", "00");
                // Clearing and nulling the handler happens on the main thread, the same thread
                // that handles ticks.
                DianchuSdkManager.getInstance().getMainHandler().post(() -> {
                    if (countdownHandler != null) {
                        countdownHandler.removeMessages(COUNTDOWN_MSG);
                        countdownHandler = null;
                    }
                    contentView3.setText(content);
                });
                return;
            }

            // Minutes and seconds are padded to two digits only below 10. For example, 605 gives
            // "10" and "05", 59 gives "00" and "59", and 6000 gives "100" and "00".
            int dividerValue = awaitTime / 60;
            if (dividerValue <= 0) {
                minuteText = "00";
            } else if (dividerValue >= 10) {
                minuteText = String.valueOf(dividerValue);
            } else {
                minuteText = "0" + dividerValue;
            }

            int modValue = awaitTime - dividerValue * 60;
            if (modValue <= 0) {
                secondText = "00";
            } else if (modValue > 9) {
                secondText = String.valueOf(modValue);
            } else {
                secondText = "0" + modValue;
            }

            Agl.i("sampleSDK>>>: dialog await_time: " + awaitTime);
            String content = StringUtils.safeFormat(
                    getStringById(R.string.sdk_addiction_tips_content_10_min_tips2),
                    minuteText, secondText);
            DianchuSdkManager.getInstance().getMainHandler().post(() -> contentView3.setText(content));
        });
    }

    @Override
    public int getDialogType() {
        return TYPE_MEDIUM;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_addiction_10_min_tips;
    }

    @Override
    public void initView() {
        // Starts the loop at once; later ticks follow at one-second intervals.
        countdownHandler.sendEmptyMessage(COUNTDOWN_MSG);
    }

    @Override
    public void initListener() {
        switchView.setOnClickListener(new SafeClickListener("page_029", "BEHAVIOR_05201") {
            @Override
            public void onSafeClick(View v) {
                // The time is re-read at click. If it has expired, exitAccount(1) runs and the
                // primary dialog is shown; otherwise only this dialog is dismissed and the top one
                // shown.
                if (MessageHandler.awaitTime <= 0) {
                    DianchuSdkManager.getInstance().exitAccount(1);
                    DialogUtil.showPrimaryDialog();
                } else {
                    DialogManager.getInstance().dismissAndShowTop(AddictionTipsDialog.this);
                }
            }
        });
    }

    @Override
    public void initData() {
        switchView = findViewById(R.id.dc_dialog_addiction_10_switch);
        contentView3 = findViewById(R.id.dc_dialog_addiction_10_content_2);
    }

    @Override
    public boolean shouldDismissOtherDialogs() {
        // Opening this tip leaves other dialogs in place.
        return false;
    }

    @Override
    public BasePresenter createPresenter() {
        // There is no presenter, since this dialog makes no requests, and handleResponse stays
        // empty.
        return null;
    }

    @Override
    public String createPageId() {
        return "page_052";
    }

    @Override
    public void handleResponse(ResponseBean<String> responseBean) {

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Drops any pending tick so nothing updates after dismissal; the null check covers a
        // handler already cleared at zero.
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 禁止返回键
     */
    @Override
    public void onBackPressed() {
    }
}
