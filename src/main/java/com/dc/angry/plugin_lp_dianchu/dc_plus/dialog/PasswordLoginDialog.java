/*
 * Asks for the password of the account already chosen in the SDK manager, showing its name masked,
 * and passes the name, password and page id to the presenter to sign in. initData binds the views,
 * fills the account line and underlines the forget link before initListener attaches clicks to
 * them. Forgetting the password opens a phone or email reset dialog depending on region and game,
 * and back removes the top dialog. Other dialogs stay open beneath it, and any response makes
 * handleResponse call the manager's logout.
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
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.dc_plus.presenter.PlusAccountPasswordPresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.widget.DCEditIconView;
import com.dc.angry.utils.common.StringUtils;

/**
 * @Description: 用户输入帐号密码弹窗
 */

public class PasswordLoginDialog extends BaseMvpDialog<PlusAccountPasswordPresenter, QuickGameBean> {
    public ImageView backButton;
    public DCEditIconView passwordView;
    public TextView loginButton, forgetButton;
    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_password_login;
    }
    @Override
    public int getDialogType() {
        return TYPE_MEDIUM;
    }
    @Override
    public void initView() {

    }
    @Override
    public void initListener() {
        backButton.setOnClickListener(new SafeClickListener(pageId, "behavior_0500") {
            @Override
            public void onSafeClick(View v) {
                // Back dismisses whatever dialog is topmost, not this instance by reference.
                DialogManager.getInstance().dismissTop();
            }
        });
        loginButton.setOnClickListener(new SafeClickListener(pageId, "behavior_6014") {
            @Override
            public void onSafeClick(View v) {
                // Only emptiness is checked here, and an empty field shows a toast and sends
                // nothing. Otherwise loading appears, a login-start event is tracked, and the
                // presenter gets the current account name with the password.
                if (TextUtils.isEmpty(passwordView.getEditTextString())) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_input_set_password);
                    return;
                }
                showLoadingSafely();
                trackEvent("登陆开始","event_13",null);
                String currentAccountName = DianchuSdkManager.getInstance().getCurrentAccountName();
                presenter.onCodeVerified(currentAccountName, passwordView.getEditTextString(), pageId);
            }
        });
        forgetButton.setOnClickListener(new SafeClickListener(pageId, "behavior_6015") {
            @Override
            public void onSafeClick(View v) {
                // Outside the Chinese mainland the reset goes by email, with the masked name
                // passed only when isGame104 is true; mainland users get the phone reset dialog.
                // Example: isChineseMainland true skips this branch and opens
                // ForgetPasswordPhoneDialog(0).
                if (!DianchuSdkManager.getInstance().isChineseMainland()) {
                    if (DianchuSdkManager.getInstance().isGame104()) {
                        DialogManager.getInstance().postShowDialog(new ForgetPasswordEmailDialog(DianchuSdkManager.getInstance().getMaskedAccountName()));
                    } else {
                        DialogManager.getInstance().postShowDialog(new ForgetPasswordEmailDialog2(false));
                    }
                    return;
                }
                DialogManager.getInstance().postShowDialog(new ForgetPasswordPhoneDialog(0));
            }
        });
    }
    @Override
    public void initData() {
        backButton = findViewById(R.id.dc_dialog_password_login_back);
        passwordView = findViewById(R.id.dc_dialog_password_login_password);
        TextView accountView = findViewById(R.id.dc_dialog_password_login_account);
        // safeFormat fills the account label's format string with the masked account name from the
        // manager.
        accountView.setText(StringUtils.safeFormat(getStringById(R.string.sdk_longer_login_account), DianchuSdkManager.getInstance().getMaskedAccountName()));
        loginButton = findViewById(R.id.dc_dialog_password_login_login);
        forgetButton = (TextView) findViewById(R.id.dc_dialog_password_login_forget);
        underlineForgetText();

    }
    private void underlineForgetText() {
        String text = forgetButton.getText().toString();
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        // The underline covers the whole text, and EXCLUSIVE_INCLUSIVE extends it to text appended
        // at the end.
        spannable.setSpan(new UnderlineSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        forgetButton.setText(spannable);
    }
    @Override
    public PlusAccountPasswordPresenter createPresenter() {
        return new PlusAccountPasswordPresenter();
    }
    @Override
    public String createPageId() {
        return "page_009";
    }
    @Override
    public boolean shouldDismissOtherDialogs() {
        return false;
    }
    @Override
    public void handleResponse(ResponseBean<QuickGameBean> responseBean) {
        // Every response leads to logout, whatever its content, and the body is not read.
        DianchuSdkManager.getInstance().logout();
    }
}
