/*
 * Shows an anti-addiction tip whose text is picked by tipsType and whose single button either
 * closes a recharge tip or leaves the login flow. Types 3, 4 and 5 are recharge tips: the button
 * dismisses the dialog through DialogManager, and dismiss brings the float ball back if it is
 * hidden. Every other type counts as a login tip: the button ends the page and reports a login
 * behavior. It then shows InterceptBackDialog for a quick login, or else exits the account, hides
 * this dialog and shows the primary dialog. initView and initListener use the views found in
 * initData, so initData must run before them.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.base.FloatBall;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.dc_plus.presenter.DevicePresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.tools.DialogUtil;
import com.dc.angry.utils.common.StringUtils;

/**
 * 防沉迷提示弹窗，登录和游戏内都有
 */

public class AddictionTipsDialog2 extends BaseMvpDialog<DevicePresenter, String> {

    public TextView contentView5;
    public TextView switchView;

    /**
     * Fixed at construction; a value with no branch in initView leaves the layout's own text in
     * place.
     */
    public final int tipsType;

    /**
     * Shared by every instance and not final; the two values are formatted, low then high, into
     * the 8-16 and 16-18 recharge texts, so with the defaults those texts get 100 and 600.
     */
    public static int payLimitLow = 100;
    public static int payLimitHigh = 600;

    public static final int TYPE_AGE_8_PAY = 3;   //<8岁游戏内充值提示
    public static final int TYPE_AGE_16_18_PAY = 4; //16-18岁游戏内充值提示
    public static final int TYPE_AGE_8_16_PAY = 5; //8-16岁游戏内充值提示
    public static final int TYPE_FIRST_LOGIN = 6;  //启动游戏登录提示

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_addiction_tips;
    }

    public AddictionTipsDialog2(Context context, int tipsType) {
        super(context);
        this.tipsType = tipsType;
    }


    public AddictionTipsDialog2(int tipsType) {
        this.tipsType = tipsType;
    }


    @Override
    public void handleResponse(ResponseBean<String> responseBean) {

    }

    @Override
    public void initView() {
        // Types 1 and 2 show the same general text.
        if (tipsType == 1) {
            contentView5.setText(R.string.sdk_addiction_tips_content);
        } else if (tipsType == 2) {
            contentView5.setText(R.string.sdk_addiction_tips_content);
        } else if (tipsType == TYPE_AGE_8_PAY) {
            // When the inherited flag is set, each recharge type uses its _plate string variant
            // instead of the plain one.
            if (flag) {
                contentView5.setText(getStringById(R.string.sdk_addiction_tips_content_age_8_pay_plate));
            } else {
                contentView5.setText(getStringById(R.string.sdk_addiction_tips_content_age_8_pay));
            }
        } else if (tipsType == TYPE_AGE_16_18_PAY) {
            if (flag) {
                // The formatted string is parsed as HTML before it is displayed.
                contentView5.setText(Html.fromHtml(StringUtils.safeFormat(getStringById(R.string.sdk_addiction_tips_content_age_16_18_pay_plate), payLimitLow, payLimitHigh)));
            } else {
                contentView5.setText(Html.fromHtml(StringUtils.safeFormat(getStringById(R.string.sdk_addiction_tips_content_age_16_18_pay), payLimitLow, payLimitHigh)));
            }
        } else if (tipsType == TYPE_AGE_8_16_PAY) {
            if (flag) {
                contentView5.setText(Html.fromHtml(StringUtils.safeFormat(getStringById(R.string.sdk_addiction_tips_content_age_8_16_pay_plate), payLimitLow, payLimitHigh)));
            } else {
                contentView5.setText(Html.fromHtml(StringUtils.safeFormat(getStringById(R.string.sdk_addiction_tips_content_age_8_16_pay), payLimitLow, payLimitHigh)));
            }
        } else if (tipsType == TYPE_FIRST_LOGIN) {
            //初次登录
            contentView5.setText(R.string.sdk_addiction_tips_content_firstlogin);
        }
    }

    @Override
    public void initListener() {
        switchView.setOnClickListener(new SafeClickListener(pageId, "behavior_6062", 500L) {
            @Override
            public void onSafeClick(View v) {
                BehaviorReporter.endPage(pageId);
                // Only the three recharge types take this branch; types 1, 2, 6 and any other
                // value fall to the login path.
                if (tipsType == TYPE_AGE_8_PAY || tipsType == TYPE_AGE_16_18_PAY || tipsType == TYPE_AGE_8_16_PAY) {
                    //充值弹窗
                    DialogManager.getInstance().dismissAndShowTop(AddictionTipsDialog2.this);
                } else {
                    //登录弹窗
                    BehaviorReporter.startPageEvent(pageId, "behavior_0000", "login");
                    //如果是快速登录 弹框提示
                    if (DianchuSdkManager.getInstance().isQuickLogin()) {
                        DialogManager.getInstance().postShowDialog(new InterceptBackDialog());
                    } else {
                        DianchuSdkManager.getInstance().exitAccount(1);
                        // hide() leaves the dialog object undismissed before the primary dialog is
                        // shown.
                        AddictionTipsDialog2.this.hide();
                        DialogUtil.showPrimaryDialog();
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        contentView5 = findViewById(R.id.dc_dialog_addiction_content);
        switchView = findViewById(R.id.dc_dialog_addiction_switch);
    }

    @Override
    public DevicePresenter createPresenter() {
        return new DevicePresenter();
    }

    @Override
    public String createPageId() {
        return "page_015";
    }

    @Override
    public int getDialogType() {
        return TYPE_MEDIUM;
    }

    @Override
    public void dismiss() {
        // The parent's dismiss runs first; afterwards only recharge tips show the float ball, and
        // only when it is not already showing.
        super.dismiss();
        if (tipsType == TYPE_AGE_8_PAY || tipsType == TYPE_AGE_16_18_PAY || tipsType == TYPE_AGE_8_16_PAY) {
            if (!FloatBall.getInstance().isShowing()) {
                FloatBall.getInstance().showBall();
            }
        }
    }
}
