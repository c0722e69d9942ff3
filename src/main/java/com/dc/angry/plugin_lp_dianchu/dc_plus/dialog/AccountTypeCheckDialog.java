/*
 * Handles the first step of password recovery: the user confirms an account, the server reports
 * its login type, and the dialog opens the matching reset page. initView prefills the field with
 * the constructor's text, and initData binds the views and sets the same region-dependent hint as
 * the login dialog. The next button validates the field, reports the request and calls the
 * presenter's onSmsSent. handleResponse stores the account name under a type-specific key, then
 * routes to the email or phone reset dialog or shows a toast.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.BaseDialog2;
import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.dc_plus.presenter.UserNameCheckPresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.response.UserNameCheckBean;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.widget.DCEditIconView;

/**
 * 忘记密码-类型校验页面
 */
public class AccountTypeCheckDialog extends BaseMvpDialog<UserNameCheckPresenter, UserNameCheckBean> {

    public TextView nextButton;
    public ImageView backButton;
    public DCEditIconView accountInput;
    public TextView helpButton;
    /**
     * Text handed over by the caller, such as the login dialog's current account; it is used only
     * for the prefill, and null or empty leaves the field blank.
     */
    public final String accountName;

    public AccountTypeCheckDialog(String input) {
        accountName = input;
    }

    @Override
    public UserNameCheckPresenter createPresenter() {
        return new UserNameCheckPresenter();
    }

    @Override
    public BaseDialog2.Builder buildParams() {
        // Sets a fixed width of 720 and a width of 552, keeps outside taps from closing the
        // dialog, and passes shouldDismissOtherDialogs(), which is false here, to setIntercept.
        return new BaseDialog2.Builder().setFixedWidth(720).setWidth(552).setTouchOutsideCancelable(false).setIntercept(shouldDismissOtherDialogs());
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_account_type_check;
    }

    @Override
    public void initView() {
        if (!TextUtils.isEmpty(accountName)) {
            accountInput.setEditTextStr(accountName);
        }
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(new SafeClickListener(pageId, "behavior_0500") {
            @Override
            public void onSafeClick(View v) {
                DialogManager.getInstance().dismissTop();
            }
        });
        helpButton.setOnClickListener(new SafeClickListener(pageId, "behavior_6012") {
            @Override
            public void onSafeClick(View v) {
                DianchuSdkManager.getInstance().showCustomerService();
            }
        });
        nextButton.setOnClickListener(new SafeClickListener(pageId, "behavior_6013") {
            @Override
            public void onSafeClick(View v) {
                // An empty account stops the click with the same region-specific toasts the login
                // dialog uses.
                if (TextUtils.isEmpty(accountInput.getEditTextString())) {
                    if (DianchuSdkManager.getInstance().isChineseMainland()) {
                        DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_check_failed);
                    } else {
                        DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_no_find_1);
                    }
                    return;
                }
                BehaviorReporter.reportRequest(pageId, "usercenter/dcsdk/GetAccountLoginType", "behavior_0100", accountInput.getEditTextString());
                ((UserNameCheckPresenter) presenter).onSmsSent(accountInput.getEditTextString());
            }
        });
    }

    @Override
    public String createPageId() {
        return "page_045";
    }

    @Override
    public void initData() {
        nextButton = findViewById(R.id.dc_dialog_account_type_check_next);
        backButton = findViewById(R.id.dc_dialog_account_type_check_back);
        accountInput = findViewById(R.id.dc_dialog_account_type_check_account);
        helpButton = findViewById(R.id.dc_dialog_account_type_check_help);
        DianchuSdkManager.getInstance().underlineText(helpButton);
        if (!DianchuSdkManager.getInstance().isChineseMainland()) {
            accountInput.setHint(R.string.sdk_input_account_check_1);
        } else {
            if (!DianchuSdkManager.getInstance().hasAccountLogin()) {
                accountInput.setHint(R.string.sdk_mobile_hint);
                accountInput.setEditTextInputType(InputType.TYPE_CLASS_NUMBER);
            }
        }
    }

    @Override
    public void handleResponse(ResponseBean<UserNameCheckBean> data) {
        // There is no requestPath check here, so every reply is read as a login-type result.
        UserNameCheckBean.DataEntity body = data.body.getData();
        // Type 0 stores the name under "1002". It then opens ForgetPasswordEmailDialog with the
        // account outside the mainland, or ForgetPasswordPhoneDialog(0) inside it.
        if (body.getAccount_login_type() == 0) {//账号
            DianchuSdkManager.getInstance().setAccountName(accountInput.getEditTextString(), "1002");
            if (!DianchuSdkManager.getInstance().isChineseMainland()) {
                DialogManager.getInstance().postShowDialog(new ForgetPasswordEmailDialog(accountInput.getEditTextString()));
            } else {
                DialogManager.getInstance().postShowDialog(new ForgetPasswordPhoneDialog(0));
            }
        } else if (1 == body.getAccount_login_type()) {//手机号
            // A phone number is rejected outside the mainland. Inside it, the name is stored under
            // "100", and ForgetPasswordPhoneDialog(1) opens only when a password is set.
            if (!DianchuSdkManager.getInstance().isChineseMainland()) {
                DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_no_find);
            } else {
                DianchuSdkManager.getInstance().setAccountName(accountInput.getEditTextString(), "100");
                if (body.isPassword_set()) {
                    DialogManager.getInstance().postShowDialog(new ForgetPasswordPhoneDialog(1));
                } else {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_phone_no_password);
                }
            }
        } else {
            // Any type other than 0 or 1 gets the account-not-found toast.
            DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_no_find);
        }
    }

    @Override
    public boolean shouldDismissOtherDialogs() {
        return false;
    }
}
