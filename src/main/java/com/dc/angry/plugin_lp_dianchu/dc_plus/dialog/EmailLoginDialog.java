/*
 * Signs in with an email address and a password through PlusEmailBindPresenter, and links to
 * registration, password reset and customer service. The login button checks input locally, shows
 * loading and hands the credentials to the presenter. handleResponse calls the SDK manager's
 * logout whatever the response holds. Forget and register open new dialogs through postShowDialog
 * without dismissing this one, and shouldDismissOtherDialogs returns false. initData must run
 * before initListener, which attaches listeners to the views initData looks up.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.dc_plus.presenter.PlusEmailBindPresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;
import com.dc.angry.plugin_lp_dianchu.tools.DeviceIdUtil;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.widget.DCEditIconView;

public class EmailLoginDialog extends BaseMvpDialog<PlusEmailBindPresenter, QuickGameBean> {

    public ImageView backButton;
    public DCEditIconView emailEdit;
    public DCEditIconView passwordEdit;
    public TextView loginButton;
    public TextView registerButton;
    public TextView forgetButton;
    public TextView helpButton;

    @Override
    public PlusEmailBindPresenter createPresenter() {
        return new PlusEmailBindPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_email_login;
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(new SafeClickListener(pageId, "behavior_0500") {
            @Override
            public void onSafeClick(View v) {
                // Unlike the other back buttons, which pass their own dialog to dismissAndShowTop,
                // this one calls dismissTop with no argument.
                DialogManager.getInstance().dismissTop();
            }
        });
        loginButton.setOnClickListener(new SafeClickListener(pageId, "BEHAVIOR_05304") {
            @Override
            public void onSafeClick(View v) {
                // Email format is checked first, so when both fields are wrong only the email
                // toast appears. The password is only checked for being empty, with no length
                // rule.
                if (!DeviceIdUtil.isValidEmail(emailEdit.getEditTextString())) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_email_error_tips);
                    return;
                }
                if (TextUtils.isEmpty(passwordEdit.getEditTextString())) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_input_login_password);
                    return;
                }
                // Only the input failures above return before this line, so a rejected form never
                // shows the loading state.
                showLoadingSafely();
                // Both field values are read again here rather than reused from the checks, and
                // the page id is passed along with them.
                presenter.onUserInfo(emailEdit.getEditTextString(), passwordEdit.getEditTextString(), pageId);
            }
        });
        forgetButton.setOnClickListener(new SafeClickListener(pageId, "BEHAVIOR_05302") {
            @Override
            public void onSafeClick(View v) {
                // Passes true to ForgetPasswordEmailDialog2's constructor. This dialog is not
                // dismissed here.
                DialogManager.getInstance().postShowDialog(new ForgetPasswordEmailDialog2(true));
            }
        });
        registerButton.setOnClickListener(new SafeClickListener(pageId, "BEHAVIOR_05301") {
            @Override
            public void onSafeClick(View v) {
                DialogManager.getInstance().postShowDialog(new EmailRegisterDialog());
            }
        });

        helpButton.setOnClickListener(new SafeClickListener(pageId, "BEHAVIOR_05303") {
            @Override
            public void onSafeClick(View v) {
                DianchuSdkManager.getInstance().showCustomerService();
            }
        });
    }

    @Override
    public void initData() {
        backButton = findViewById(R.id.dc_dialog_email_login_back);
        emailEdit = findViewById(R.id.dc_dialog_email_login_email);
        passwordEdit = findViewById(R.id.dc_dialog_email_login_password);
        loginButton = findViewById(R.id.dc_dialog_email_login_login);
        registerButton = findViewById(R.id.dc_dialog_email_login_register);
        forgetButton = findViewById(R.id.dc_dialog_email_login_forget);
        helpButton = findViewById(R.id.dc_dialog_email_login_help);
        // Of the link-style texts, only the help button is underlined during setup.
        DianchuSdkManager.getInstance().underlineText(helpButton);
    }

    @Override
    public String createPageId() {
        return "page_053";
    }

    @Override
    public void handleResponse(ResponseBean<QuickGameBean> responseBean) {
        // Neither the flag nor the data of the response is read; any response that arrives here
        // leads to logout.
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

    private void underlineLinks() {
        String forgetStr = forgetButton.getText().toString();
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(forgetStr);
        spannableBuilder.setSpan(new UnderlineSpan(), 0, forgetStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        forgetButton.setText(spannableBuilder);
        String registerStr = registerButton.getText().toString();
        spannableBuilder = new SpannableStringBuilder(registerStr);
        spannableBuilder.setSpan(new UnderlineSpan(), 0, registerStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        registerButton.setText(spannableBuilder);
    }
}
