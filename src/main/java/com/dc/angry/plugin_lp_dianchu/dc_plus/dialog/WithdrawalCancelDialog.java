/*
 * Shows the state of a pending account deletion. While a cooling-off countdown runs, it shows the
 * account name and a ticking time with revoke and switch buttons; once the account is deleted, it
 * shows a single switch button. initView requests GetGameUserCancelInfo through the presenter, or
 * in mock mode passes handleResponse a built response with cd_time 0, which shows the deleted
 * state. handleResponse starts countdownHandler, which ticks once a second through
 * updateCountdownText and formatCountdown and refetches the info when the count hits zero. Switch
 * clicks and dismiss clear pending ticks.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.plugin_lp_dianchu.LoginAccountHelper;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.PlusWithdrawalCancelTipsBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.presenter.WithdrawalCancelPresenter;
import com.dc.angry.plugin_lp_dianchu.language.LocaleUtil;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.utils.common.StringUtils;

import java.util.Locale;

/**
 * 注销撤销提示弹框
 */
public class WithdrawalCancelDialog extends BaseMvpDialog<WithdrawalCancelPresenter, PlusWithdrawalCancelTipsBean> {
    public TextView contentView2;
    public TextView switchView;
    public TextView switchAloneView;
    public TextView recoverView;

    /**
     * 剩余倒数时间（单位：秒）
     */
    public int remainingSeconds;
    
    /**
     * Set only by the one-argument constructor; the no-argument constructor leaves it false.
     */
    public boolean isMock;
    public static final int COUNTDOWN_MSG = 17;
    
    /**
     * 倒计时处理器 - 每秒更新一次
     */
    public final Handler countdownHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Removing queued ticks first keeps at most one tick pending.
            removeMessages(COUNTDOWN_MSG);
            remainingSeconds--;
            // For example, starting at 3, the ticks show 2 and then 1, and the third tick reaches
            // 0 and refetches instead of rescheduling. The fresh response then restarts the
            // countdown or shows the deleted state.
            if (remainingSeconds == 0) {
                // 倒计时结束，重新获取状态
                presenter.fetchCancelInfo(DianchuSdkManager.getInstance().getToken());
            } else {
                updateCountdownText(remainingSeconds);
                sendEmptyMessageDelayed(COUNTDOWN_MSG, 1000);
            }
        }
    };

    @Override
    public int getDialogType() {
        return TYPE_SMALL;
    }

    public WithdrawalCancelDialog(boolean isMock) {
        this.isMock = isMock;
    }

    public WithdrawalCancelDialog() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_withdraw_cancel_tip;
    }

    @Override
    public void initView() {
        if (isMock) {
            PlusWithdrawalCancelTipsBean data = new PlusWithdrawalCancelTipsBean();
            ResponseBean<PlusWithdrawalCancelTipsBean> responseBean = new ResponseBean<>(data);
            responseBean.requestPath = "usercenter/dcsdk/GetGameUserCancelInfo";
            // handleResponse reads only cd_time from dataStr, and 0 selects the deleted branch;
            // the bean placed in the response is not read.
            responseBean.dataStr = "{\"data\":{\"cd_time\":0}}";
            handleResponse(responseBean);
            return;
        }
        presenter.fetchCancelInfo(DianchuSdkManager.getInstance().getToken());
    }

    @Override
    public void initListener() {
        // 切换账号
        switchView.setOnClickListener(new SafeClickListener(pageId, "behavior_6039") {
            @Override
            public void onSafeClick(View v) {
                LoginAccountHelper.notifyAccountChanged(true);
                countdownHandler.removeCallbacksAndMessages(null);
            }
        });

        // 注销撤销
        recoverView.setOnClickListener(new SafeClickListener(pageId, "behavior_6040") {
            @Override
            public void onSafeClick(View v) {
                // Sets the login-cache flag, shows loading and reports the request before calling
                // confirmCancel with the current token and account type.
                LoginAccountHelper.loginCacheChecked = true;
                showLoadingSafely();
                BehaviorReporter.reportRequestWithType(pageId, "usercenter/dcsdk/GameCancelCancellationUser",
                        "behavior_0100", DianchuSdkManager.getInstance().getAccountType());
                presenter.confirmCancel(
                        DianchuSdkManager.getInstance().getToken(),
                        DianchuSdkManager.getInstance().getAccountType());
            }
        });

        // 切换账号
        switchAloneView.setOnClickListener(new SafeClickListener(pageId, "behavior_6039") {
            @Override
            public void onSafeClick(View v) {
                LoginAccountHelper.notifyAccountChanged(true);
                countdownHandler.removeCallbacksAndMessages(null);
            }
        });
    }

    @Override
    public void initData() {
        // Must run before initView and handleResponse, which use these views.
        contentView2 = findViewById(R.id.dc_dialog_withdraw_content);
        switchView = findViewById(R.id.dc_dialog_withdraw_switch);
        switchAloneView = findViewById(R.id.dc_dialog_withdraw_switch_alone);
        recoverView = findViewById(R.id.dc_dialog_withdraw_recover);
    }

    @Override
    public WithdrawalCancelPresenter createPresenter() {
        return new WithdrawalCancelPresenter();
    }

    @Override
    public String createPageId() {
        return "page_020";
    }

    @Override
    public void handleResponse(ResponseBean<PlusWithdrawalCancelTipsBean> responseBean) {
        if ("usercenter/dcsdk/GetGameUserCancelInfo".equals(responseBean.requestPath)) {
            // dataStr holds an object whose "data" field is parsed again as its own JSON;
            // getIntValue yields 0 when cd_time is absent.
            JSONObject responseObj = JSON.parseObject(responseBean.dataStr);
            JSONObject data = JSON.parseObject(responseObj.getString("data"));
            int cancelTime = data.getIntValue("cd_time");
            
            // A positive cd_time shows the revoke button and the paired switch and hides the lone
            // switch; zero or less shows only the lone switch and the deleted text.
            if (cancelTime > 0) {
                // 开始注销倒计时
                remainingSeconds = cancelTime;
                updateCountdownText(cancelTime);
                switchAloneView.setVisibility(View.GONE);
                recoverView.setVisibility(View.VISIBLE);
                switchView.setVisibility(View.VISIBLE);
                countdownHandler.sendEmptyMessageDelayed(COUNTDOWN_MSG, 1000);
            } else {
                // 账号已注销
                contentView2.setText(getStringById(R.string.sdk_withdraw_cancel_content_deleted));
                switchAloneView.setVisibility(View.VISIBLE);
                recoverView.setVisibility(View.GONE);
                switchView.setVisibility(View.GONE);
            }
        } else {
            // Any other request path ends in a logout.
            DianchuSdkManager.getInstance().logout();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stops the countdown so no tick refetches after the dialog is gone.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 更新倒计时文本显示
     *
     * @param cancelCdTime 剩余秒数
     */
    public final void updateCountdownText(int cancelCdTime) {
        String countdownValue = formatCountdown(cancelCdTime);
        // Account type "-2" leaves the account slot empty; any other type shows the masked account
        // name.
        String accountValue = "-2".equals(DianchuSdkManager.getInstance().getAccountType())
                ? ""
                : DianchuSdkManager.getInstance().getMaskedAccountName();
        String content = StringUtils.safeFormat(
                getStringById(R.string.sdk_withdraw_cancel_content_hours),
                accountValue, countdownValue);
        
        try {
            // 给倒计时时间添加样式
            int start = content.indexOf(countdownValue);
            int end = start + countdownValue.length();
            SpannableStringBuilder styleText = new SpannableStringBuilder();
            styleText.append(content);
            styleText.setSpan(
                    new ForegroundColorSpan(getAppResources().getColor(com.dc.angry.api.R.color.dc_main_color)),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentView2.setText(styleText);
        } catch (Exception e) {
            contentView2.setText(content);
        }
    }

    /**
     * 格式化倒计时时间显示
     *
     * @param second 秒数
     * @return 格式化后的时间字符串
     */
    public static String formatCountdown(int second) {
        int hour = 0;
        int minute = 0;
        int seconds = 0;

        // Splits the total into hours, minutes and seconds. For example, 3725 gives 1, 2 and 5,
        // while 59 gives 0, 0 and 59.
        if (second >= 60 * 60) {
            hour = second / (60 * 60);
            int remainder = second % (60 * 60);
            if (remainder != 0) {
                if (remainder >= 60) {
                    minute = remainder / 60;
                    remainder = remainder % 60;
                }
                if (remainder != 0) {
                    seconds = remainder;
                }
            }
        } else {
            minute = second / 60;
            int remainder = second % 60;
            if (remainder != 0) {
                seconds = remainder;
            }
        }

        // French gives "1 h 2 min 5 s"; other languages give "01:02:05", with each part padded to
        // at least two digits, so 100 hours prints as "100".
        if ("fr".equals(LocaleUtil.getLanguageCode())) {
            return hour + " h " + minute + " min " + seconds + " s";
        } else {
            return StringUtils.safeFormat(Locale.getDefault(), "%02d", hour) + ":"
                    + StringUtils.safeFormat(Locale.getDefault(), "%02d", minute) + ":"
                    + StringUtils.safeFormat(Locale.getDefault(), "%02d", seconds);
        }
    }
}
