/*
 * First step of changing the bound phone: it shows the current phone read-only, requests a captcha
 * for it and checks the code the user enters. The incoming arguments are kept as navArgs, the
 * entered code is added to them, and once ChangeBindingModel reports a passed check they go to the
 * second step. A flag 101 result only starts the resend countdown.
 */
package com.dc.angry.plugin_lp_dianchu.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.dc.angry.abstraction.ui.LTRImageView;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.base.BaseFragment;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.model.ChangeBindingModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.widget.DCEditIconView;
import com.dc.angry.utils.common.NotchUtils;

public class ChangeBindingFirstFrag extends BaseFragment<ChangeBindingModel, String> {
    public DCEditIconView phoneInput;
    public DCEditIconView captchaInput;
    public TextView nextButton;
    public LTRImageView backButton;
    public LTRImageView closeButton;
    public View statusBar;

    /**
     * The same Bundle object as the incoming arguments, so the putString below also changes them.
     * Any new_phone and current_account_uid values that the second step reads must already be in
     * it, because this page adds only current_phone_captcha.
     */
    public Bundle navArgs;

    public String currentAccountToken;

    @Override
    public int getLayoutId() {
        return R.layout.frag_change_binding_first;
    }

    @Override
    public String getPageId() {
        return "page_059";
    }

    @Override
    public ChangeBindingModel getModelP() {
        // Reuses the existing model when there is one; otherwise builds a new one.
        if (model == null) {
            return new ChangeBindingModel(this);
        }
        return (ChangeBindingModel) model;
    }

    @Override
    public void bindViews() {
        statusBar = findViewById(R.id.dc_frag_change_binding_first_status);
        phoneInput = findViewById(R.id.frag_change_binding_first_phone);
        captchaInput = findViewById(R.id.frag_change_binding_first_captcha);
        nextButton = findViewById(R.id.frag_change_binding_first_next);
        backButton = findViewById(R.id.frag_change_binding_first_back);
        closeButton = findViewById(R.id.frag_change_binding_first_close);

        onConfigChanged();
    }

    @Override
    public void initView() {
        Bundle args = getArguments();
        navArgs = args;
        // With no arguments, an empty bundle is forwarded, the token field stays null and the
        // phone field is left blank.
        if (args == null) {
            navArgs = new Bundle();
            return;
        }
        // Missing keys default to an empty string.
        String currentPhone = args.getString("current_phone", "");
        currentAccountToken = args.getString("current_account_longe_token", "");
        phoneInput.setEditTextStr(currentPhone);
        // The current phone is shown for reference only and cannot be edited.
        phoneInput.setEditTextEditable(false);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new SafeClickListener(getPageId(), "behavior_0500") {
            @Override
            public void onSafeClick(View v) {
                Navigation.findNavController(v).navigateUp();
            }
        });

        closeButton.setOnClickListener(new SafeClickListener(getPageId(), "behavior_0501") {
            @Override
            public void onSafeClick(View v) {
                Activity activity = getActivity();
                if (null != activity) {
                    activity.finish();
                    // Close also reopens the user center on DianchuSdkManager's activity.
                    UserCenterActivity.start(DianchuSdkManager.getInstance().getActivity());
                } else {
                    // Without an activity, it falls back to going up one page.
                    Navigation.findNavController(v).navigateUp();
                }
            }
        });
        nextButton.setOnClickListener(new SafeClickListener(getPageId(), "BEHAVIOR_05902") {
            @Override
            public void onSafeClick(View v) {
                String captchaCode = captchaInput.getEditTextString();
                // An empty code only shows a tip, and nothing is sent.
                if (TextUtils.isEmpty(captchaCode)) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_code_tips);
                    return;
                }
                BehaviorReporter.reportRequest(ChangeBindingFirstFrag.this.pageId, "usercenter/dcsdk/CheckOldPhoneCaptcha", "behavior_0100");
                // Saved before the check, so the second step receives the code along with the
                // other arguments.
                navArgs.putString("current_phone_captcha", captchaCode);
                ChangeBindingFirstFrag.this.model.checkOldPhoneCaptcha(currentAccountToken, captchaCode);
            }
        });
        captchaInput.getRightBtn().setOnClickListener(new SafeClickListener(pageId, "BEHAVIOR_05902") {
            @Override
            public void onSafeClick(View v) {
                // The loading indicator is shown before the request; the countdown starts only
                // when the model answers with flag 101.
                loading();
                // Uses the token of DianchuSdkManager's current account, not currentAccountToken from the
                // arguments.
                ChangeBindingFirstFrag.this.model.getCaptchaFormLongeToken(DianchuSdkManager.getInstance().getCurrentAccount().getLonge_token());
            }
        });
    }

    @Override
    public void accessSuccess(ResponseBean<String> t) {
        super.accessSuccess(t);
        // Flag 101 is the answer to a captcha request and starts a 60 second resend countdown.
        if (t.flag == 101) {
            captchaInput.startCountDown(60);
            return;
        }
        // Any other success means the old phone's code passed; navArgs now also holds
        // current_phone_captcha for the second step.
        Navigation.findNavController(captchaInput).navigate(R.id.action_change_bind_first_to_change_bind_second, navArgs);
    }

    @Override
    public boolean isFixedSize() {
        return false;
    }

    @Override
    public void onConfigChanged() {
        // Reads the orientation from the current configuration. The status bar spacer is shown
        // only in portrait on a notched screen.
        int ori = getResources().getConfiguration().orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            statusBar.setVisibility(View.GONE);
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            boolean notchScreen = NotchUtils.hasNotchScreen(getActivity());
            statusBar.setVisibility(notchScreen ? View.VISIBLE : View.GONE);
        }
    }
}
