/*
 * Shows a ban notice for a device or an account, filling in the ban reason and the remaining ban
 * time. initData looks up the views. initView picks the title from errorCode, then either asks the
 * presenter for the ban record or, in mock mode, calls handleResponse(null) directly.
 * handleResponse then writes the reason and the time text. The three-argument constructor supplies
 * the reason index and seconds itself and makes shouldDismissOtherDialogs return false, while the
 * one-argument constructor leaves it true.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dc.angry.plugin_lp_dianchu.LoginAccountHelper;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.PlusAccountBlockedBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.presenter.AccountBlockedPresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.utils.common.StringUtils;
import com.dc.angry.utils.log.Agl;

import java.util.Locale;

/**
 * 账号封禁弹框
 */
public class AccountBlockedDialog extends BaseMvpDialog<AccountBlockedPresenter, PlusAccountBlockedBean> {

    /**
     * Decides in initView whether the device title with a device-id request or the account title
     * with a token request is used.
     */
    public final int errorCode;
    /**
     * Index into the account_ban_reason string array, read only in mock mode, so it must be within
     * that array's bounds.
     */
    public int reasonIndex;
    /**
     * Set only by the three-argument constructor; when true no request is made and handleResponse
     * ignores its argument.
     */
    public boolean isMock;
    /**
     * Mock remaining time in seconds, where 0 is shown as a permanent ban.
     */
    public int leftSeconds;
    /**
     * Returned by shouldDismissOtherDialogs, so a real ban dialog reports true and a mock one
     * false.
     */
    public boolean cancelableFlag = true;
    public TextView contentView4;
    public TextView titleView;
    public TextView leftTimeView;
    public TextView qaView;
    public TextView switchView;

    public AccountBlockedDialog(int errorCode) {
        this.errorCode = errorCode;
    }

    public AccountBlockedDialog(int errorCode, int reason, int leftSeconds) {
        this.errorCode = errorCode;
        this.reasonIndex = reason;
        this.isMock = true;
        this.leftSeconds = leftSeconds;
        this.cancelableFlag = false;
    }

    @Override
    public int getDialogType() {
        return TYPE_SMALL;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_account_blocked;
    }

    @Override
    public AccountBlockedPresenter createPresenter() {
        return new AccountBlockedPresenter();
    }

    @Override
    public String createPageId() {
        return null;
    }

    /**
     * 显示剩余时间文本（使用不同颜色高亮显示时间部分）
     *
     * @param text 时间文本
     */
    public final void showLeftTime(String text) {
        // The template is filled with the time text, then the first occurrence of that text is
        // located so that only it gets the main colour.
        String content = StringUtils.safeFormat(Locale.getDefault(),
            getStringById(R.string.sdk_account_ban_lefttime), text);

        int start = content.indexOf(text);
        int end = start + text.length();

        SpannableStringBuilder sp = new SpannableStringBuilder();
        sp.append(content);
        sp.setSpan(
            new ForegroundColorSpan(getAppResources().getColor(com.dc.angry.api.R.color.dc_main_color)),
            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        leftTimeView.setText(sp);
    }

    @Override
    public void initView() {
        // Codes 385 and 388 take the device branch and send the device id; every other code is
        // treated as an account ban and sends the token.
        if (errorCode == 385 || errorCode == 388) {
            titleView.setText(R.string.sdk_account_ban_title_device);
            if (isMock) {
                handleResponse(null);
            } else {
                presenter.onAgreementAccepted(DianchuSdkManager.getInstance().getDeviceId());
            }
        } else {
            titleView.setText(R.string.sdk_account_ban_title_account);
            if (isMock) {
                handleResponse(null);
            } else {
                presenter.onAgreementRejected(DianchuSdkManager.getInstance().getToken());
            }
        }
    }

    /**
     * 格式化剩余时间显示
     *
     * @param second 剩余秒数
     * @return 格式化后的时间字符串
     */
    public String formatLeftTime(int second) {
        int hour = 0;
        int minute = 0;

        // Strictly more than 86400 seconds uses the days template, with hour holding whole days
        // and minute holding leftover hours. For example, 180000 gives 2 and 2, and 90000 gives 1
        // and 1 because a leftover of one hour or less is rounded up to 1. Exactly 86400 falls to
        // the hours branch and gives 24 and 0.
        if (second > 24 * 60 * 60) {
            // 大于一天
            hour = second / (24 * 60 * 60);
            int temp = second % (24 * 60 * 60);
            if (temp != 0) {
                if (temp > 60 * 60) {
                    minute = temp / (60 * 60);
                } else {
                    minute = 1;
                }
            }
            return StringUtils.safeFormat(Locale.getDefault(),
                getStringById(R.string.sdk_account_ban_lefttime_days), hour, minute);
        } else {
            // Up to one day, this gives whole hours plus minutes: a leftover under a minute rounds
            // up to 1 and longer leftovers are floored. For example, 3725 gives 1 hour 2 minutes
            // and 30 gives 0 hours 1 minute.
            hour = second / (60 * 60);
            int temp = second % (60 * 60);
            if (temp != 0) {
                if (temp < 60) {
                    minute = 1;
                } else {
                    minute = temp / 60;
                }
            }
            return StringUtils.safeFormat(Locale.getDefault(),
                getStringById(R.string.sdk_account_ban_lefttime_hours), hour, minute);
        }
    }

    @Override
    public void initListener() {
        // The help button opens customer service and the switch button signals an account change;
        // neither closes the dialog here.
        qaView.setOnClickListener(v -> DianchuSdkManager.getInstance().showCustomerService());

        switchView.setOnClickListener(v -> LoginAccountHelper.notifyAccountChanged(true));
    }

    @Override
    public void initData() {
        // These lookups must happen before initView, initListener and handleResponse, which use
        // the views without null checks.
        titleView = findViewById(R.id.dc_dialog_account_blocked_title);
        contentView4 = findViewById(R.id.dc_dialog_account_blocked_content);
        // Lets a long reason text scroll inside its TextView.
        contentView4.setMovementMethod(ScrollingMovementMethod.getInstance());
        leftTimeView = findViewById(R.id.dc_dialog_account_blocked_lefttime);
        qaView = findViewById(R.id.dc_dialog_account_blocked_qa);
        switchView = findViewById(R.id.dc_dialog_account_blocked_switch);
    }

    @Override
    public boolean shouldDismissOtherDialogs() {
        return cancelableFlag;
    }

    @Override
    public void handleResponse(ResponseBean<PlusAccountBlockedBean> responseBean) {
        // In mock mode responseBean is null, so only the constructor's reason index and seconds
        // are used.
        if (isMock) {
            contentView4.setText(StringUtils.safeFormat(
                getStringById(R.string.sdk_account_ban_content),
                getAppResources().getStringArray(R.array.account_ban_reason)[reasonIndex]));
            String content = contentView4.getText().toString();
            contentView4.setText(content);

            if (leftSeconds == 0) {
                showLeftTime(getStringById(R.string.sdk_account_ban_lefttime_forever));
            } else {
                showLeftTime(formatLeftTime(leftSeconds));
            }
            return;
        }

        Agl.d("WSYAccountBlockedDialog accessSuccess responseBean = %s", JSON.toJSONString(responseBean));

        // Only the user and device limit-info responses are handled; any other request path leaves
        // the dialog unchanged.
        if ("usercenter/dcsdk/UserLimitInfo".equals(responseBean.requestPath) ||
            "usercenter/dcsdk/DeviceLimitInfo".equals(responseBean.requestPath)) {
            PlusAccountBlockedBean.BlockInfo blockInfo = null;

            // The first record with limit_tag set wins, checked in the order account user, game
            // user, account device, game device. If none is set the method returns and only the
            // title is shown.
            if (responseBean.body.getData().account_user != null && responseBean.body.getData().account_user.limit_tag) {
                blockInfo = responseBean.body.getData().account_user;
            } else if (responseBean.body.getData().game_user != null && responseBean.body.getData().game_user.limit_tag) {
                blockInfo = responseBean.body.getData().game_user;
            } else if (responseBean.body.getData().account_device != null && responseBean.body.getData().account_device.limit_tag) {
                blockInfo = responseBean.body.getData().account_device;
            } else if (responseBean.body.getData().game_device != null && responseBean.body.getData().game_device.limit_tag) {
                blockInfo = responseBean.body.getData().game_device;
            }

            if (blockInfo == null) {
                return;
            }

            // limit_status is used directly as the index into the reason array.
            contentView4.setText(StringUtils.safeFormat(
                getStringById(R.string.sdk_account_ban_content),
                getAppResources().getStringArray(R.array.account_ban_reason)[blockInfo.limit_status]));

            // end_time is compared with the current Unix time in seconds, and 0 means permanent.
            // For example, an end_time 1000 seconds ahead formats as 0 hours 16 minutes.
            int endTime = blockInfo.end_time;
            if (endTime == 0) {
                showLeftTime(getStringById(R.string.sdk_account_ban_lefttime_forever));
            } else {
                showLeftTime(formatLeftTime(endTime - (int) (System.currentTimeMillis() / 1000)));
            }
        }
    }
}
