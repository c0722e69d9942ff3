/*
 * Collects a new account name and password, checks them locally and starts registration through
 * the presenter. initData binds the views, underlines the two policy links, and decides whether
 * the agreement group is shown and whether the checkbox starts checked. The register click runs
 * its checks in a fixed order and stops at the first failure with that check's toast. Only when
 * every check passes does it show loading, report the request and call sendCaptcha with the
 * account and password. Any reply delivered to handleResponse ends in logout.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.LoginAccountHelper;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.dc_plus.presenter.PasswordLoginPresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;
import com.dc.angry.plugin_lp_dianchu.tools.DeviceIdUtil;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.widget.CheckBoxView;
import com.dc.angry.plugin_lp_dianchu.widget.DCEditIconView;

/**
 * 账号注册页面
 */
public class AccountRegisterDialog extends BaseMvpDialog<PasswordLoginPresenter, QuickGameBean> {

    public ImageView backButton;
    public DCEditIconView accountInput;
    public DCEditIconView passwordInput;
    public DCEditIconView confirmPasswordInput;
    public TextView registerButton;
    public CheckBoxView agreementCheckBox;
    public TextView agreementLabel;
    public TextView userAgreementLink;
    public TextView privacyPolicyLink;

    @Override
    public PasswordLoginPresenter createPresenter() {
        return new PasswordLoginPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_account_register;
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(new SafeClickListener(pageId, "behavior_0500") {
            @Override
            public void onSafeClick(View v) {
                DialogManager.getInstance().dismissTop();
            }
        });
        registerButton.setOnClickListener(new SafeClickListener(pageId, "behavior_6070") {
            @Override
            public void onSafeClick(View v) {
                // The agreement is enforced only when the box is unchecked and the inherited flag
                // is false. initData pre-checks the box outside the mainland and whenever flag is
                // set, so this check can only stop a mainland user with flag false.
                if (!agreementCheckBox.isChecked() && !flag) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_register_tips4);
                    return;
                }
                // Account checks run in this order: the name must start with a letter, then have a
                // length of 6 to 20 inclusive, then pass isValidUsername. For example, "9player"
                // fails the first check, while "abc12" starts with a letter but has length 5, so
                // it gets the length toast.
                if (!DeviceIdUtil.startsWithLetter(accountInput.getEditTextString())) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_username_error_1);
                    return;
                }
                if (accountInput.getEditTextString().length() < 6 || accountInput.getEditTextString().length() > 20) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_register_tips5);
                    return;
                }
                if (!DeviceIdUtil.isValidUsername(accountInput.getEditTextString())) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_username_error);
                    return;
                }
                // Empty and out-of-range passwords share one toast; lengths 6 to 20 pass, so a
                // 21-character password is rejected here.
                if (TextUtils.isEmpty(passwordInput.getEditTextString())) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_register_hint2);
                    return;
                }
                if (passwordInput.getEditTextString().length() < 6 || passwordInput.getEditTextString().length() > 20) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_register_hint2);
                    return;
                }
                // Uses String.equals, so the confirmation must match exactly, including letter
                // case.
                if (!passwordInput.getEditTextString().equals(confirmPasswordInput.getEditTextString())) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_register_tips3);
                    return;
                }
                showLoadingSafely();
                // The request is reported with the account name before the presenter call, after
                // all checks have passed.
                BehaviorReporter.reportRequest(pageId, "usercenter/client/RegisterNormal", "behavior_0100", accountInput.getEditTextString());
                presenter.sendCaptcha(accountInput.getEditTextString(), passwordInput.getEditTextString());
            }
        });
        // Tapping the label flips the checkbox state; this listener gets an empty page id and a
        // null behavior id.
        agreementLabel.setOnClickListener(new SafeClickListener("", null) {
            @Override
            public void onSafeClick(View v) {
                agreementCheckBox.setCheckStatus(!agreementCheckBox.isChecked());
            }
        });
        userAgreementLink.setOnClickListener(new SafeClickListener(pageId, "") {
            @Override
            public void onSafeClick(View v) {
                LoginAccountHelper.showUserAgreement(DianchuSdkManager.getInstance().getActivity());
            }
        });
        privacyPolicyLink.setOnClickListener(new SafeClickListener(pageId, "") {
            @Override
            public void onSafeClick(View v) {
                LoginAccountHelper.showPrivacyPolicy(DianchuSdkManager.getInstance().getActivity());
            }
        });
    }

    @Override
    public void initView() {

    }

    @Override
    public String createPageId() {
        return "page_030";
    }

    @Override
    public void initData() {
        backButton = findViewById(R.id.dc_dialog_account_register_back);
        accountInput = findViewById(R.id.dc_dialog_account_register_account);
        passwordInput = findViewById(R.id.dc_dialog_account_register_password);
        confirmPasswordInput = findViewById(R.id.dc_dialog_account_register_password_again);
        registerButton = findViewById(R.id.dc_dialog_account_register_register);
        agreementCheckBox = findViewById(R.id.dc_dialog_account_register_box1);
        agreementLabel = findViewById(R.id.dc_dialog_account_register_tv1);
        userAgreementLink = findViewById(R.id.dc_dialog_account_register_tv2);
        SpannableStringBuilder content = new SpannableStringBuilder(userAgreementLink.getText());
        content.setSpan(new UnderlineSpan(), 0, userAgreementLink.getText().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        userAgreementLink.setText(content);
        privacyPolicyLink = findViewById(R.id.dc_dialog_account_register_tv4);
        SpannableStringBuilder content1 = new SpannableStringBuilder(privacyPolicyLink.getText());
        content1.setSpan(new UnderlineSpan(), 0, privacyPolicyLink.getText().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        privacyPolicyLink.setText(content1);
        // There are three outcomes. Mainland with flag false shows the group and leaves the box as
        // the layout set it. Non-mainland with flag false pre-checks the box and leaves the
        // group's visibility to the layout. Flag true hides the group with GONE and pre-checks the
        // box.
        Group group = findViewById(R.id.dc_dialog_account_register_group);
        if (DianchuSdkManager.getInstance().isChineseMainland() && !flag) {
            group.setVisibility(View.VISIBLE);
        } else {
            agreementCheckBox.setCheckStatus(true);
        }
        if (flag) {
            group.setVisibility(View.GONE);
            agreementCheckBox.setCheckStatus(true);
        }
    }

    /**
     * The reply content is not read; each response triggers logout().
     */
    @Override
    public void handleResponse(ResponseBean<QuickGameBean> data) {
        DianchuSdkManager.getInstance().logout();
    }

    @Override
    public boolean shouldDismissOtherDialogs() {
        return false;
    }

    @Override
    public int getDialogType() {
        return TYPE_MEDIUM;
    }
}
