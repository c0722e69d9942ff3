/*
 * Registers an account by email in two steps: first it requests a verification code for the
 * address, then it submits the address, the code and a password. Each step validates locally,
 * reports the request to BehaviorReporter, shows loading and then calls PlusEmailResetPresenter.
 * handleResponse starts the code field's countdown for flag 101 and logs out for any other flag.
 * When isChineseMainland is true, the agreement box must be ticked before either request and the
 * password group is made visible. initData looks up every view that initListener uses, so it must
 * run first.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.LoginAccountHelper;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.dc_plus.presenter.PlusEmailResetPresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;
import com.dc.angry.plugin_lp_dianchu.tools.DeviceIdUtil;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.widget.CheckBoxView;
import com.dc.angry.plugin_lp_dianchu.widget.DCEditIconView;

public class EmailRegisterDialog extends BaseMvpDialog<PlusEmailResetPresenter, QuickGameBean> {

    public ImageView backButton;
    public DCEditIconView emailEdit;
    public Group passwordGroup;
    public DCEditIconView codeEdit;
    public DCEditIconView passwordEdit;
    public DCEditIconView passwordAgainEdit;
    public TextView registerButton;
    public CheckBoxView agreementCheckBox;
    public TextView agreementLabel;
    public TextView userAgreementText;
    public TextView privacyText;

    @Override
    public PlusEmailResetPresenter createPresenter() {
        return new PlusEmailResetPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_email_register;
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(new SafeClickListener(pageId, "behavior_0500") {
            @Override
            public void onSafeClick(View v) {
                // Passes this instance to dismissAndShowTop, so the dismissal targets this dialog
                // specifically.
                DialogManager.getInstance().dismissAndShowTop(EmailRegisterDialog.this);
            }
        });
        // The code request is wired to the right-hand button inside the code field, the same
        // widget whose countdown handleResponse starts on flag 101.
        codeEdit.getRightBtn().setOnClickListener(new SafeClickListener(pageId, "BEHAVIOR_05401") {
            @Override
            public void onSafeClick(View v) {
                // The agreement check applies only when isChineseMainland is true. Elsewhere the
                // checkbox is ignored and checking starts with the email format.
                if (DianchuSdkManager.getInstance().isChineseMainland()) {
                    if (!agreementCheckBox.isChecked()) {
                        DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_register_tips4);
                        return;
                    }
                }
                if (!DeviceIdUtil.isValidEmail(emailEdit.getEditTextString())) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_email_error_tips);
                    return;
                }
                // The report carries the typed email and is made before the loading state and the
                // presenter call, so it happens for every code request that passes validation.
                BehaviorReporter.reportRequest(pageId, "usercenter/client/GenerateEmailCaptcha", "behavior_0100", emailEdit.getEditTextString());
                showLoadingSafely();
                // presenter.onExit takes only the email; the code and password fields play no part
                // in this step.
                presenter.onExit(emailEdit.getEditTextString());
            }
        });
        registerButton.setOnClickListener(new SafeClickListener(pageId, "BEHAVIOR_05402") {
            @Override
            public void onSafeClick(View v) {
                if (DianchuSdkManager.getInstance().isChineseMainland()) {
                    if (!agreementCheckBox.isChecked()) {
                        DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_register_tips4);
                        return;
                    }
                }
                // Checks run in order, and the first failure shows a toast and stops: agreement
                // (mainland only), email format, code not empty, password not empty, password
                // length, then password match.
                String email = emailEdit.getEditTextString();
                if (!DeviceIdUtil.isValidEmail(email)) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_email_error_tips);
                    return;
                }
                if (TextUtils.isEmpty(codeEdit.getEditTextString())) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_code_tips);
                    return;
                }

                String p1 = passwordEdit.getEditTextString();
                if (TextUtils.isEmpty(p1)) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_register_hint2);
                    return;
                }
                // The bounds are inclusive: a 5-character password is rejected, and 6 or 20
                // characters pass. It shares the sdk_account_register_hint2 toast with the empty
                // case, so the user sees one message for both.
                if (p1.length() < 6 || p1.length() > 20) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_register_hint2);
                    return;
                }
                // Compared with String.equals, so the repeat must match exactly, case included.
                if (!p1.equals(passwordAgainEdit.getEditTextString())) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_register_tips3);
                    return;
                }

                BehaviorReporter.reportRequest(pageId, "usercenter/dcsdk/RegisterEmail", "behavior_0100", emailEdit.getEditTextString());
                showLoadingSafely();
                // Sends the email captured before validation, the current code text and the
                // password that passed the checks.
                presenter.onExitConfirm(email, codeEdit.getEditTextString(), p1);
            }
        });
        // Tapping the label toggles the checkbox. This listener is built with an empty page id and
        // a null behavior id, unlike the other buttons.
        agreementLabel.setOnClickListener(new SafeClickListener("", null) {
            @Override
            public void onSafeClick(View v) {
                agreementCheckBox.setCheckStatus(!agreementCheckBox.isChecked());
            }
        });
        // Opens the user agreement from the SDK manager's current activity through
        // LoginAccountHelper; this listener and the privacy one pass an empty behavior id.
        userAgreementText.setOnClickListener(new SafeClickListener(pageId, "") {
            @Override
            public void onSafeClick(View v) {
                LoginAccountHelper.showUserAgreement(DianchuSdkManager.getInstance().getActivity());
            }
        });
        privacyText.setOnClickListener(new SafeClickListener(pageId, "") {
            @Override
            public void onSafeClick(View v) {
                LoginAccountHelper.showPrivacyPolicy(DianchuSdkManager.getInstance().getActivity());
            }
        });
    }

    @Override
    public void initData() {
        emailEdit = findViewById(R.id.dc_dialog_email_register_email);
        emailEdit.setEditTextInputType(EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        backButton = findViewById(R.id.dc_dialog_email_register_back);
        passwordGroup = findViewById(R.id.dc_dialog_email_register_group);
        codeEdit = findViewById(R.id.dc_dialog_email_register_code);
        passwordEdit = findViewById(R.id.dc_dialog_email_register_password);
        passwordAgainEdit = findViewById(R.id.dc_dialog_email_register_password_again);
        registerButton = findViewById(R.id.dc_dialog_email_register_register);
        agreementCheckBox = findViewById(R.id.dc_dialog_email_register_box1);
        agreementCheckBox = findViewById(R.id.dc_dialog_email_register_box1);
        agreementLabel = findViewById(R.id.dc_dialog_email_register_tv1);
        userAgreementText = findViewById(R.id.dc_dialog_email_register_tv2);
        privacyText = findViewById(R.id.dc_dialog_email_register_tv4);
        // The group becomes visible only in this case; otherwise its visibility is whatever the
        // layout sets.
        if (DianchuSdkManager.getInstance().isChineseMainland()) {
            passwordGroup.setVisibility(View.VISIBLE);
        }
        // 设置用户协议为带下划线样式
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(userAgreementText.getText());
        // The span runs from 0 to the full text length. With SPAN_EXCLUSIVE_INCLUSIVE, text
        // appended at the end would also be underlined.
        spannableBuilder.setSpan(new UnderlineSpan(), 0, userAgreementText.getText().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        userAgreementText.setText(spannableBuilder);

        // 设置隐私协议为带下划线样式
        spannableBuilder = new SpannableStringBuilder(privacyText.getText());
        spannableBuilder.setSpan(new UnderlineSpan(), 0, privacyText.getText().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        privacyText.setText(spannableBuilder);
    }

    @Override
    public String createPageId() {
        return "page_054";
    }

    @Override
    public void handleResponse(ResponseBean<QuickGameBean> responseBean) {
        // Flag 101 starts the code field's countdown with 60 and returns, leaving the dialog open.
        // Every other flag falls through to logout.
        if (responseBean.flag == 101) {
            codeEdit.startCountDown(60);
            return;
        }
        DianchuSdkManager.getInstance().logout();
    }

    @Override
    public int getDialogType() {
        return TYPE_LARGE;
    }

    @Override
    public boolean shouldDismissOtherDialogs() {
        return false;
    }

    @Override
    public void initView() {

    }
}
