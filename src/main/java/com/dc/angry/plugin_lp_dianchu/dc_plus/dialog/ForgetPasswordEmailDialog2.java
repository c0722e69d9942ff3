/*
 * Runs the e-mail branch of password recovery: the user enters an e-mail address, requests a
 * verification code, then sets a new password twice. initData binds the views and styles the
 * links, and initListener wires the buttons. The code button and the confirm button each validate
 * locally, report the request to BehaviorReporter, show a loading state and call
 * EmailVerifyPresenter. Presenter replies arrive in handleResponse, where flag 101 starts the code
 * countdown and any other reply closes the top dialog with a success toast. The firstShow flag
 * decides whether the phone link opens the phone dialog or returns to the one below.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.dc_plus.presenter.EmailVerifyPresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;
import com.dc.angry.plugin_lp_dianchu.tools.DeviceIdUtil;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.widget.DCEditIconView;

/**
 * 邮箱找回密码
 */
public class ForgetPasswordEmailDialog2 extends BaseMvpDialog<EmailVerifyPresenter, QuickGameBean> {

    public ImageView backView;

    public DCEditIconView emailEdit;
    public DCEditIconView codeEdit;
    public DCEditIconView passwordEdit;
    public DCEditIconView passwordAgainEdit;

    public TextView confirmView;
    public TextView helpView;

    public TextView switchView;
    /**
     * True when this dialog opened the recovery flow itself, false when the phone dialog opened
     * it; it only changes what the phone link does.
     */
    public final boolean firstShow;

    public ForgetPasswordEmailDialog2(boolean firstShow) {
        this.firstShow = firstShow;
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
    public EmailVerifyPresenter createPresenter() {
        return new EmailVerifyPresenter(createPageId());
    }

    @Override
    public void initView() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_forget_password_email2;
    }

    /**
     * Every listener here reads view fields that initData assigns, so initData must have run
     * before this method or these calls throw on null fields.
     */
    @Override
    public void initListener() {
        backView.setOnClickListener(new SafeClickListener(pageId, "behavior_0500") {
            @Override
            public void onSafeClick(View view) {
                DialogManager.getInstance().dismissAndShowTop(ForgetPasswordEmailDialog2.this);
            }
        });
        // The "get code" button sits inside the code field; it needs only a valid e-mail address,
        // not the password fields.
        codeEdit.getRightBtn().setOnClickListener(new SafeClickListener(pageId, "BEHAVIOR_05501") {
            @Override
            public void onSafeClick(View view) {
                // An invalid address shows a toast and stops here, so no request is reported or
                // sent and no loading state is shown.
                if (!DeviceIdUtil.isValidEmail(emailEdit.getEditTextString())) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_email_error_tips);
                    return;
                }
                BehaviorReporter.reportRequest(pageId, "usercenter/client/GenerateWSYEmailCaptcha",
                        "behavior_0100",
                        emailEdit.getEditTextString());
                // Loading is shown only after validation passes, so handleResponse or the
                // presenter is expected to end it.
                showLoadingSafely();
                presenter.sendResetCaptcha(emailEdit.getEditTextString());
            }
        });
        // The checks run in a fixed order and stop at the first failure with its own toast: e-mail
        // format, non-empty code, non-empty password, password length, then matching repeat.
        confirmView.setOnClickListener(new SafeClickListener(pageId, "BEHAVIOR_05502") {
            @Override
            public void onSafeClick(View view) {
                String email = emailEdit.getEditTextString();
                if (!DeviceIdUtil.isValidEmail(email)) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_email_error_tips);
                    return;
                }
                if (TextUtils.isEmpty(codeEdit.getEditTextString())) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_code_tips);
                    return;
                }

                String password = passwordEdit.getEditTextString();
                if (TextUtils.isEmpty(password)) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_register_hint2);
                    return;
                }

                // The length range is inclusive: a 5-character password is rejected, and both 6
                // and 20 characters pass.
                if (password.length() < 6 || password.length() > 20) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_register_hint2);
                    return;
                }

                // The repeat field is compared with equals, so trailing spaces or different letter
                // case count as a mismatch.
                if (!password.equals(passwordAgainEdit.getEditTextString())) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_register_tips3);
                    return;
                }
                BehaviorReporter.reportRequest(pageId, "usercenter/dcsdk/ResetPasswordByEmailAndType",
                        "behavior_0100",
                        emailEdit.getEditTextString());
                showLoadingSafely();
                presenter.resetPassword(email, codeEdit.getEditTextString(), password);
            }
        });
        helpView.setOnClickListener(new SafeClickListener(pageId, "BEHAVIOR_05503") {
            @Override
            public void onSafeClick(View view) {
                DianchuSdkManager.getInstance().showCustomerService();
            }
        });
        switchView.setOnClickListener(new SafeClickListener(pageId, "BEHAVIOR_05504") {
            @Override
            public void onSafeClick(View v) {
                // When firstShow is true this opens the phone dialog with isEmailJump false, so
                // that dialog's e-mail link closes itself and returns here instead of opening
                // another e-mail dialog. When it is false this dialog closes and shows the one
                // below it, so the two dialogs never stack in a loop.
                if (firstShow) {
                    DialogManager.getInstance().postShowDialog(new ForgetPasswordPhone2Dialog(false));
                } else {
                    DialogManager.getInstance().dismissAndShowTop(ForgetPasswordEmailDialog2.this);
                }
            }
        });
    }

    /**
     * Finds the views, sets the e-mail keyboard type on the address field and underlines the help
     * and phone links.
     */
    @Override
    public void initData() {
        emailEdit = findViewById(R.id.dc_dialog_email_forget_email);
        emailEdit.setEditTextInputType(EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        backView = findViewById(R.id.dc_dialog_email_forget_back);

        codeEdit = findViewById(R.id.dc_dialog_email_forget_code);

        passwordEdit = findViewById(R.id.dc_dialog_email_forget_password);
        passwordAgainEdit = findViewById(R.id.dc_dialog_email_forget_password_again);

        confirmView = findViewById(R.id.dc_dialog_email_forget_forget_confirm);

        helpView = findViewById(R.id.dc_dialog_email_forget_help);
        DianchuSdkManager.getInstance().underlineText(helpView);

        switchView = findViewById(R.id.dc_dialog_email_forget_phone);
        // Wraps the link's current text so an underline can cover it from index 0 to its full
        // length; a 10-character label gets a span over 0–10.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(switchView.getText());
        spannableStringBuilder.setSpan(new UnderlineSpan(), 0, switchView.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        switchView.setText(spannableStringBuilder);
        // Made visible only when phone login is available; otherwise the link keeps whatever
        // visibility the layout gives it.
        if (DianchuSdkManager.getInstance().hasPhoneLogin()) {
            switchView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String createPageId() {
        return "page_055";
    }

    /**
     * Flag 101 marks the reply to a code request: the code field counts down from 60 and the
     * dialog stays open. Any other reply is treated as a finished reset.
     */
    @Override
    public void handleResponse(ResponseBean<QuickGameBean> responseBean) {
        if (responseBean.flag == 101) {
            codeEdit.startCountDown(60);
            return;
        }
        // Closes the top dialog and then shows the success toast.
        DialogManager.getInstance().dismissTop();
        DianchuSdkManager.getInstance().showToastRes(R.string.sdk_tips_forget_password_success);
    }
}
