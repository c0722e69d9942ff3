/*
 * Runs the phone-number branch of password recovery, a layout mirroring the e-mail dialog: phone
 * number, SMS code, and a new password entered twice. initData binds and underlines the views, and
 * initListener attaches the handlers. The code button and the confirm button both check the number
 * locally before calling PlusPhoneBindPresenter, onProgress to request a code and onResult to
 * reset the password. Replies come back through handleResponse, where flag 101 starts the code
 * countdown and any other reply logs the user out. The isEmailJump flag controls whether the
 * e-mail link opens a new e-mail dialog or returns to the dialog below.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.dc_plus.presenter.PlusPhoneBindPresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.widget.DCEditIconView;

/**
 * 忘记密码弹窗
 */
public class ForgetPasswordPhone2Dialog extends BaseMvpDialog<PlusPhoneBindPresenter, QuickGameBean> {

    public ImageView backView;

    public DCEditIconView phoneEdit;
    public DCEditIconView captchaEdit;
    public DCEditIconView passwordEdit;
    public DCEditIconView passwordAgainEdit;
    public TextView confirmView;

    public TextView helpView;
    public TextView switchView;

    /**
     * Set by the caller; true means the e-mail link should open a fresh e-mail dialog, false means
     * it should simply close this one.
     */
    public boolean isEmailJump;

    /**
     * Builds the dialog on the SDK manager's current activity.
     */
    public ForgetPasswordPhone2Dialog(boolean isEmailJump) {
        super(DianchuSdkManager.getInstance().getActivity());

        this.isEmailJump = isEmailJump;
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
    public PlusPhoneBindPresenter createPresenter() {
        return new PlusPhoneBindPresenter(createPageId());
    }

    @Override
    public void initView() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_forget_password_phone2;
    }

    /**
     * The handlers use view fields assigned in initData, so that method must run first.
     */
    @Override
    public void initListener() {
        backView.setOnClickListener(new SafeClickListener(pageId, "behavior_0500") {
            @Override
            public void onSafeClick(View view) {
                DialogManager.getInstance().dismissAndShowTop(ForgetPasswordPhone2Dialog.this);
            }
        });
        // Requests an SMS code for the entered number after the same phone checks that confirm
        // uses.
        captchaEdit.getRightBtn().setOnClickListener(new SafeClickListener(pageId, "BEHAVIOR_05601") {
            @Override
            public void onSafeClick(View view) {
                String phone = phoneEdit.getEditTextString();
                if (TextUtils.isEmpty(phone)) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_phone_tips);
                    return;
                }

                // The phone rule checks only a minimum length of 11 and a leading "1":
                // "13800000000" passes, while "1380000" (too short) and "23800000000" (wrong first
                // digit) fail. Longer numbers are not rejected here.
                if (phone.length() < 11 || !phone.startsWith("1")) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_phone_tips);
                    return;
                }
                BehaviorReporter.reportRequest(pageId, "usercenter/client/GenerateWSYEmailCaptcha",
                        "behavior_0100",
                        phone);
                showLoadingSafely();
                // Reads the field again rather than reusing phone; the value is the same unless
                // the text changed in between.
                presenter.onProgress(phoneEdit.getEditTextString());
            }
        });

        // Checks run in order and stop at the first failure: empty phone, phone format, empty
        // code, empty password, length 6–20 inclusive, then an exact match with the repeat field.
        confirmView.setOnClickListener(new SafeClickListener(pageId, "BEHAVIOR_05602") {
            @Override
            public void onSafeClick(View view) {
                String phone = phoneEdit.getEditTextString();
                if (TextUtils.isEmpty(phone)) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_phone_tips);
                    return;
                }

                if (phone.length() < 11 || !phone.startsWith("1")) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_phone_tips);
                    return;
                }
                if (TextUtils.isEmpty(captchaEdit.getEditTextString())) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_code_tips);
                    return;
                }

                String password = passwordEdit.getEditTextString();
                if (TextUtils.isEmpty(password)) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_register_hint2);
                    return;
                }
                if (password.length() < 6 || password.length() > 20) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_register_hint2);
                    return;
                }
                if (!password.equals(passwordAgainEdit.getEditTextString())) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_register_tips3);
                    return;
                }

                // Unlike the code request, this path sends no BehaviorReporter event before
                // calling the presenter.
                showLoadingSafely();
                // Arguments are passed as phone, password, captcha, in that order.
                presenter.onResult(phone, passwordEdit.getEditTextString(), captchaEdit.getEditTextString());
            }
        });

        helpView.setOnClickListener(new SafeClickListener(pageId, "BEHAVIOR_05603") {
            @Override
            public void onSafeClick(View view) {
                DianchuSdkManager.getInstance().showCustomerService();
            }
        });

        switchView.setOnClickListener(new SafeClickListener(pageId, "BEHAVIOR_05604") {
            @Override
            public void onSafeClick(View v) {
                // When the e-mail dialog opened this one (isEmailJump false), this dialog closes
                // and shows the e-mail dialog again. Otherwise a new e-mail dialog opens with
                // firstShow false, whose own phone link will then close itself instead of opening
                // another phone dialog.
                if (!isEmailJump) {
                    DialogManager.getInstance().dismissAndShowTop(ForgetPasswordPhone2Dialog.this);
                    return;
                }
                DialogManager.getInstance().postShowDialog(new ForgetPasswordEmailDialog2(false));
            }
        });
    }

    /**
     * Binds the views, underlines the help text and wraps the e-mail link text in an underline
     * span covering all of its characters; unlike the e-mail dialog, the link's visibility is not
     * changed here.
     */
    @Override
    public void initData() {
        phoneEdit = findViewById(R.id.dc_dialog_forget_password_phone2_et);

        backView = findViewById(R.id.dc_dialog_forget_password_phone2_back);

        captchaEdit = findViewById(R.id.dc_dialog_forget_password_phone2_captcha);
        passwordEdit = findViewById(R.id.dc_dialog_forget_password_phone2_password);
        passwordAgainEdit = findViewById(R.id.dc_dialog_forget_password_phone2_password_again);

        confirmView = findViewById(R.id.dc_dialog_forget_password_phone2_confirm);

        helpView = findViewById(R.id.dc_dialog_forget_password_phone2_help);
        DianchuSdkManager.getInstance().underlineText(helpView);

        switchView = findViewById(R.id.dc_dialog_forget_password_phone2_email);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(switchView.getText());
        spannableStringBuilder.setSpan(new UnderlineSpan(), 0,
                switchView.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        switchView.setText(spannableStringBuilder);
    }

    @Override
    public String createPageId() {
        return "page_056";
    }

    /**
     * Flag 101 is the code-request reply and starts a 60 countdown on the code field. Any other
     * reply counts as a completed reset and logs the current account out.
     */
    @Override
    public void handleResponse(ResponseBean<QuickGameBean> responseBean) {
        if (responseBean.flag == 101) {
            captchaEdit.startCountDown(60);
            return;
        }
        DianchuSdkManager.getInstance().logout();
    }
}
