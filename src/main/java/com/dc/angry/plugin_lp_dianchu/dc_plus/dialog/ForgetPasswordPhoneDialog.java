/*
 * Handles a phone-based password dialog for the signed-in account, run in one of two modes chosen
 * by accountType. In mode 0 the user types a number to bind, and confirm calls
 * PlusPhoneBindPresenter.onSubmit with the typed number and the account name captured at
 * construction. In mode 1 the field may show the masked account name and be locked, and both code
 * requests and confirm use the stored account name instead of the field text, with confirm calling
 * onResult. Presenter replies go to handleResponse, where flag 101 starts the code countdown and
 * any other reply logs out.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import android.text.TextUtils;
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
import com.dc.angry.plugin_lp_dianchu.tools.DeviceIdUtil;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.widget.DCEditIconView;

/**
 * 忘记密码弹窗
 */
public class ForgetPasswordPhoneDialog extends BaseMvpDialog<PlusPhoneBindPresenter, QuickGameBean> {

    public ImageView backView;
    public DCEditIconView phoneEdit;
    public DCEditIconView captchaEdit;
    public DCEditIconView passwordEdit;
    public TextView confirmView;
    public TextView helpView;

    /**
     * 0 selects the bind-and-set-password flow, 1 selects the reset flow for an account that
     * already has a number; initView and confirm act only on these two values.
     */
    public final int accountType;
    /**
     * Read once in the constructor, so a later change of the current account is not reflected
     * while this dialog exists.
     */
    public final String boundPhone;

    public ForgetPasswordPhoneDialog(int accountType) {
        super(DianchuSdkManager.getInstance().getActivity());

        this.accountType = accountType;
        boundPhone = DianchuSdkManager.getInstance().getCurrentAccountName();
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
    public PlusPhoneBindPresenter createPresenter() {
        return new PlusPhoneBindPresenter(createPageId());
    }

    /**
     * Mode 0 only changes the hint. Mode 1 fills and locks the field only when a masked name
     * exists, so with no masked name the field stays editable.
     */
    @Override
    public void initView() {
        if (accountType == 0) {
            phoneEdit.setHint(R.string.sdk_input_phone_to_bind);
        } else if (accountType == 1) {
            if (!TextUtils.isEmpty(DianchuSdkManager.getInstance().getMaskedAccountName())) {
                phoneEdit.setEditTextStr(DianchuSdkManager.getInstance().getMaskedAccountName());
                phoneEdit.setEditTextEditable(false);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_forget_password_phone;
    }

    @Override
    public void initListener() {
        // Uses dismissTop rather than dismissAndShowTop as the other recovery dialogs do.
        backView.setOnClickListener(new SafeClickListener(pageId, "behavior_0500") {
            @Override
            public void onSafeClick(View view) {
                DialogManager.getInstance().dismissTop();
            }
        });
        helpView.setOnClickListener(new SafeClickListener(pageId, "behavior_6022") {
            @Override
            public void onSafeClick(View view) {
                DianchuSdkManager.getInstance().showCustomerService();
            }
        });
        captchaEdit.getRightBtn().setOnClickListener(new SafeClickListener(pageId, "behavior_6021") {
            @Override
            public void onSafeClick(View view) {
                if (TextUtils.isEmpty(phoneEdit.getEditTextString())) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_phone_tips);
                    return;
                }

                // The length and leading-"1" checks run on the field text, which in mode 1 may be
                // the masked name rather than the real number, before any substitution.
                if (phoneEdit.getEditTextString().length() < 11 || !phoneEdit.getEditTextString().startsWith("1")) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_phone_tips);
                    return;
                }
                String mobile;
                // In mode 1 with a non-empty boundPhone, the code goes to the stored number no
                // matter what the field shows; in every other case it goes to the typed text.
                if (accountType == 1 && !TextUtils.isEmpty(boundPhone)) {
                    mobile = boundPhone;
                } else {
                    mobile = phoneEdit.getEditTextString();
                }

                BehaviorReporter.reportRequest(pageId, "usercenter/client/GeneratePhoneCaptcha",
                        "behavior_0100",
                        mobile);
                // No loading state is shown before this code request, unlike confirm.
                presenter.onProgress(mobile);
            }
        });
        confirmView.setOnClickListener(new SafeClickListener(pageId, "behavior_6020") {
            @Override
            public void onSafeClick(View view) {
                String mobile;
                // This uses the same choice as the code button, so the code is checked against the
                // number it was sent to.
                if (accountType == 1 && !TextUtils.isEmpty(boundPhone)) {
                    mobile = boundPhone;
                } else {
                    mobile = phoneEdit.getEditTextString();
                }
                // Here the chosen number goes through DeviceIdUtil.isValidPhone instead of the
                // length-and-prefix test used by the code button.
                if (!DeviceIdUtil.isValidPhone(mobile)) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_phone_tips);
                    return;
                }
                if (TextUtils.isEmpty(captchaEdit.getEditTextString())) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_code_tips);
                    return;
                }

                if (TextUtils.isEmpty(passwordEdit.getEditTextString())) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_register_hint2);
                    return;
                }
                // Passwords must be 6 to 20 characters inclusive; this dialog has no repeat field,
                // so there is no match check.
                if (passwordEdit.getEditTextString().length() < 6 || passwordEdit.getEditTextString().length() > 20) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_register_hint2);
                    return;
                }

                showLoadingSafely();
                // Mode 0 sends the typed number first and boundPhone last, while mode 1 sends the
                // chosen mobile, password and code.
                if (accountType == 0) {
                    presenter.onSubmit(phoneEdit.getEditTextString(), passwordEdit.getEditTextString(),
                            captchaEdit.getEditTextString(), boundPhone);
                } else if (accountType == 1) {
                    presenter.onResult(mobile, passwordEdit.getEditTextString(), captchaEdit.getEditTextString());
                }
            }
        });
    }

    @Override
    public void initData() {
        backView = findViewById(R.id.dc_dialog_forget_password_phone_back);
        phoneEdit = findViewById(R.id.dc_dialog_forget_password_phone_et);
        captchaEdit = findViewById(R.id.dc_dialog_forget_password_phone_captcha);
        passwordEdit = findViewById(R.id.dc_dialog_forget_password_phone_password);
        confirmView = findViewById(R.id.dc_dialog_forget_password_phone_confirm);
        helpView = findViewById(R.id.dc_dialog_forget_password_phone_help);
        DianchuSdkManager.getInstance().underlineText(helpView);
    }

    @Override
    public String createPageId() {
        return "page_011";
    }

    /**
     * Flag 101 marks the code-request reply and starts a 60 countdown; any other reply is taken as
     * success and logs the user out.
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
