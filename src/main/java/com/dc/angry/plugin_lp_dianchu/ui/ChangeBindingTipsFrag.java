/*
 * Lets the user enter a new phone number before changing the phone bound to the current account,
 * and checks it with the server before moving on. initView takes the account token from the
 * navigation arguments. bindViews finds the views and applies onConfigChanged, which hides or
 * shows the status-bar spacer and fills the bottom tips from the SDK's change-phone limits. The
 * next button validates the number and asks ChangeBindingModel whether it can be rebound. On
 * success, accessSuccess adds the number to the same Bundle and navigates to the first
 * change-binding step.
 */
package com.dc.angry.plugin_lp_dianchu.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.dc.angry.abstraction.ui.LTRImageView;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.BaseFragment;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.model.ChangeBindingModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.response.UserNriclinfoBean;
import com.dc.angry.plugin_lp_dianchu.tools.DeviceIdUtil;
import com.dc.angry.plugin_lp_dianchu.widget.DCEditIconView;
import com.dc.angry.utils.common.NotchUtils;
import com.dc.angry.utils.common.StringUtils;

import java.util.List;

/**
 * 更换绑定提示页面
 */
public class ChangeBindingTipsFrag extends BaseFragment<ChangeBindingModel, String> {
    public LTRImageView backButton;
    public DCEditIconView phoneInput;
    public TextView nextButton;
    public TextView bottomTipsView;
    public View statusBarView;
    /**
     * Navigation arguments received by this screen; the same Bundle is forwarded in accessSuccess,
     * so every incoming key, including the token, reaches the next destination.
     */
    public Bundle arguments;
    /**
     * Null when the screen was opened without arguments; empty string when the arguments lack the
     * token key.
     */
    public String currentAccountToken;

    @Override
    public void initView() {
        arguments = getArguments();
        // With no arguments an empty Bundle is made so accessSuccess can still put new_phone into
        // it, and the token is left null.
        if (arguments == null) {
            arguments = new Bundle();
            return;
        }
        // Reads the token with an empty-string default.
        currentAccountToken = arguments.getString("current_account_longe_token", "");
    }

    @Override
    public void initData() {
        // SafeClickListener is given this page id and a behavior id; the back button only pops the
        // navigation stack.
        backButton.setOnClickListener(new SafeClickListener(getPageId(), "behavior_0500") {
            @Override
            public void onSafeClick(View v) {
                Navigation.findNavController(v).navigateUp();
            }
        });

        nextButton.setOnClickListener(new SafeClickListener(getPageId(), "BEHAVIOR_05801") {
            @Override
            public void onSafeClick(View v) {
                String newPhone = phoneInput.getEditTextString();
                // 校验手机号是否合法
                if (!DeviceIdUtil.isValidPhone(newPhone)) {
                    // An invalid number shows a toast and stops here, so no request is reported or
                    // sent.
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_phone_tips);
                    return;
                }
                // The request behavior is reported under this page id before the model call
                // starts.
                BehaviorReporter.reportRequest(ChangeBindingTipsFrag.this.pageId, "usercenter/dcsdk/CheckBindPhone", "behavior_0100");
                // The check runs asynchronously; the success path continues in accessSuccess.
                model.checkPhoneIsCanChangeBind(newPhone, currentAccountToken);
            }
        });
    }

    @Override
    public void bindViews() {
        statusBarView = findViewById(R.id.dc_frag_change_binding_tips_status);
        phoneInput = findViewById(R.id.dc_frag_change_binding_tips_phone);
        nextButton = findViewById(R.id.dc_frag_change_binding_tips_next);
        bottomTipsView = findViewById(R.id.dc_frag_change_binding_tips_bottom_tips);
        backButton = findViewById(R.id.dc_frag_change_binding_tips_back);
        // Runs once the views are bound, because onConfigChanged writes to statusBarView and
        // bottomTipsView.
        onConfigChanged();
    }

    @Override
    public String getPageId() {
        return "page_058";
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_change_binding_tips;
    }

    @Override
    public void onConfigChanged() {
        int orientationInt = getResources().getConfiguration().orientation;
        // Landscape always hides the spacer, portrait shows it only on notch screens, and any
        // other orientation value leaves it as it was.
        if (orientationInt == Configuration.ORIENTATION_LANDSCAPE) {
            statusBarView.setVisibility(View.GONE);
        } else if (orientationInt == Configuration.ORIENTATION_PORTRAIT) {
            statusBarView.setVisibility(NotchUtils.hasNotchScreen(getActivity()) ? View.VISIBLE : View.GONE);
        }
        // A null or empty list leaves the bottom tips text as the layout set it.
        List<UserNriclinfoBean.ChangePhoneLimitBean> limits = DianchuSdkManager.getInstance().getChangePhoneLimits();
        if (limits == null || limits.isEmpty()) {
            return;
        }
        // One limit fills the single-limit template with its day and number, e.g. day 30 and
        // number 2 become the two format arguments.
        if (limits.size() == 1) {
            UserNriclinfoBean.ChangePhoneLimitBean limit1 = limits.get(0);
            String tips =
                StringUtils.safeFormat(
                    DianchuSdkManager.getInstance().getStringRes(R.string.sdk_change_binding_bottom_tips1),
                    limit1.day, limit1.number);
            bottomTipsView.setText(tips);
            return;
        }
        // Two limits fill the two-limit template with both pairs in list order; lists of any other
        // size leave the text unchanged.
        if (limits.size() == 2) {
            UserNriclinfoBean.ChangePhoneLimitBean limit1 = limits.get(0);
            UserNriclinfoBean.ChangePhoneLimitBean limit2 = limits.get(1);
            String tips =
                StringUtils.safeFormat(
                    DianchuSdkManager.getInstance().getStringRes(R.string.sdk_change_binding_bottom_tips2),
                    limit1.day, limit1.number, limit2.day, limit2.number);
            bottomTipsView.setText(tips);
        }
    }

    @Override
    public boolean isFixedSize() {
        return false;
    }

    @Override
    public void accessSuccess(ResponseBean<String> responseBean) {
        super.accessSuccess(responseBean);
        // The number is read from the input again when the response arrives and stored as
        // new_phone next to the forwarded keys.
        arguments.putString("new_phone", phoneInput.getEditTextString());
        // nextButton is used only as the anchor view for finding the NavController.
        Navigation.findNavController(nextButton).navigate(R.id.action_change_bind_tips_to_change_bind_first, arguments);
    }

    @Override
    public ChangeBindingModel getModelP() {
        // The model is built with this fragment so its results come back to accessSuccess.
        return new ChangeBindingModel(this);
    }
}
