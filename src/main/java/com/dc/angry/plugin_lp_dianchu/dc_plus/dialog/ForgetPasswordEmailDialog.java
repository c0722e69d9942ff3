/*
 * Resets the password of the account named at construction, using a code sent to an email address.
 * The captcha field's right-hand button asks AccountRegisterPresenter to send the code. The
 * confirm button submits the account name, code, new password and email through
 * resetPasswordByEmail. Both actions check input, report the request with the account name and
 * show loading before calling the presenter. handleResponse starts the captcha countdown for flag
 * 101 and logs out otherwise. initData must run before initListener, which uses the views it looks
 * up.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.dc_plus.presenter.AccountRegisterPresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.widget.DCEditIconView;

public class ForgetPasswordEmailDialog extends BaseMvpDialog<AccountRegisterPresenter, QuickGameBean> {

    /**
     * Set once in the constructor. It goes into both behavior reports and is the account argument
     * of the reset request, while the email field supplies the address.
     */
    public final String accountName;
    public ImageView backButton;
    public DCEditIconView emailEdit;
    public DCEditIconView captchaEdit;
    public DCEditIconView passwordEdit;
    public TextView confirmButton;
    public TextView helpButton;

    public ForgetPasswordEmailDialog(String accountName){
        this.accountName = accountName;
    }

    @Override
    public AccountRegisterPresenter createPresenter() {
        return new AccountRegisterPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_forget_password_email;
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(new SafeClickListener(pageId, "behavior_0500") {
            @Override
            public void onSafeClick(View v) {
                DialogManager.getInstance().dismissAndShowTop(ForgetPasswordEmailDialog.this);
            }
        });
        captchaEdit.getRightBtn().setOnClickListener(new SafeClickListener(pageId, "behavior_6028") {
            @Override
            public void onSafeClick(View v) {
                // Only emptiness is checked here, not email format, so any non-empty text is
                // passed to sendEmailCaptcha.
                if (TextUtils.isEmpty(emailEdit.getEditTextString())){
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_email_error_tips);
                    return;
                }
                // The report carries accountName rather than the typed email.
                BehaviorReporter.reportRequest(pageId, "usercenter/client/GenerateWSYEmailCaptcha", "behavior_0100", accountName);
                showLoadingSafely();
                presenter.sendEmailCaptcha(emailEdit.getEditTextString());
            }
        });
        confirmButton.setOnClickListener(new SafeClickListener(pageId, "behavior_6027") {
            @Override
            public void onSafeClick(View v) {
                // The email is read into a local before the checks. The checks read the field
                // again, and the local value is what gets sent.
                final String emailAddress = emailEdit.getEditTextString();
                if (TextUtils.isEmpty(emailEdit.getEditTextString())) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_email_error_tips);
                    return;
                }
                if (TextUtils.isEmpty(captchaEdit.getEditTextString())) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_code_tips);
                    return;
                }
                if (TextUtils.isEmpty(passwordEdit.getEditTextString())){
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_register_hint2);
                    return;
                }
                // Bounds are inclusive, as in registration: 6 or 20 characters pass and 21 fails,
                // with the same toast as an empty password. There is no repeat-password field in
                // this dialog.
                if (passwordEdit.getEditTextString().length() < 6 || passwordEdit.getEditTextString().length() > 20){
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_register_hint2);
                    return;
                }
                BehaviorReporter.reportRequest(pageId, "usercenter/client/ResetPasswordByEmail", "behavior_0100", accountName);
                showLoadingSafely();
                // The argument order is account, code, password, email, which differs from the
                // order in which initData looks the fields up.
                presenter.resetPasswordByEmail(accountName, captchaEdit.getEditTextString(), passwordEdit.getEditTextString(), emailAddress);
            }
        });
        helpButton.setOnClickListener(new SafeClickListener(pageId, "behavior_6029") {
            @Override
            public void onSafeClick(View v) {
                DianchuSdkManager.getInstance().showCustomerService();
            }
        });
    }

    @Override
    public void initData() {
        emailEdit = findViewById(R.id.dc_dialog_forget_password_email_et);
        emailEdit.setEditTextInputType(EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        backButton = findViewById(R.id.dc_dialog_forget_password_email_back);
        captchaEdit = findViewById(R.id.dc_dialog_forget_password_email_captcha);
        passwordEdit = findViewById(R.id.dc_dialog_forget_password_email_password);
        confirmButton = findViewById(R.id.dc_dialog_forget_password_email_confirm);
        helpButton = findViewById(R.id.dc_dialog_forget_password_email_help);
        DianchuSdkManager.getInstance().underlineText(helpButton);
    }

    @Override
    public String createPageId() {
        return "page_010";
    }

    @Override
    public void handleResponse(ResponseBean<QuickGameBean> responseBean) {
        // Flag 101 starts the captcha countdown with 60 and returns, leaving the dialog open.
        // Every other flag reaches logout.
        if (responseBean.flag == 101){
            captchaEdit.startCountDown(60);
            return;
        }
        DianchuSdkManager.getInstance().logout();
    }

    @Override
    public int getDialogType() {
        return TYPE_MEDIUM;
    }

    @Override
    public boolean shouldDismissOtherDialogs() {
        return false;
    }

    @Override
    public void initView() {

    }
}
