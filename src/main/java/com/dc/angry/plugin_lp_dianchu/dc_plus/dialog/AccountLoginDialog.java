/*
 * Presents the account-and-password login form and runs login in two steps. initData binds the
 * views and adjusts the account hint and the register button to the region and to whether account
 * login is offered. initView and initListener dereference those bound fields, so they rely on
 * initData having run first. A login click validates both fields, shows loading and sends only the
 * account through bindAccount. handleResponse then reads the returned login type and either
 * continues with bindAccountWithToken, continues with unbindAccount for a phone number that has a
 * password, or shows a toast, while a reply from any other request path ends in logout.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import android.text.InputType;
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
import com.dc.angry.plugin_lp_dianchu.db.AppDatabase;
import com.dc.angry.plugin_lp_dianchu.db.GameAccountBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.presenter.AccountLoginPresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.widget.DCEditIconView;

import java.util.List;

/**
 * 账号登录页面
 */
public class AccountLoginDialog extends BaseMvpDialog<AccountLoginPresenter, QuickGameBean> {

    /**
     * When true, initView leaves both fields empty instead of prefilling a saved account; the
     * no-argument constructor leaves it false.
     */
    public boolean fromRepeatTips;
    public ImageView backButton;
    public DCEditIconView accountInput;
    public DCEditIconView passwordInput;
    public TextView loginButton;
    public TextView registerButton;
    public TextView forgetButton;

    public AccountLoginDialog(boolean fromRepeatTips) {
        this.fromRepeatTips = fromRepeatTips;
    }

    public AccountLoginDialog() {

    }


    @Override
    public AccountLoginPresenter createPresenter() {
        return new AccountLoginPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_account_login;
    }

    @Override
    public void initView() {
        // Prefill runs only when fromRepeatTips is false; a dialog built with fromRepeatTips true
        // starts blank.
        if (!fromRepeatTips) {
            // 回填第一个账号和密码都不为空的已保存账号
            List<GameAccountBean> accountByType = AppDatabase.getInstance().getAccountDao().getAccountByType("1002");
            // "1002" is the key handleResponse passes to setAccountName for login type 0, so accounts
            // saved that way are read back here. A null or empty list leaves both fields blank.
            if (accountByType != null && accountByType.size() > 0) {
                // Takes the first saved entry whose account and password are both non-empty and
                // returns at once, so later entries are ignored; if no entry qualifies, the fields
                // keep what the layout gave them.
                for (GameAccountBean gameAccountBean : accountByType) {
                    if (!TextUtils.isEmpty(gameAccountBean.getAccount()) && !TextUtils.isEmpty(gameAccountBean.getPassword())) {
                        accountInput.setEditTextStr(gameAccountBean.getAccount());
                        passwordInput.setEditTextStr(gameAccountBean.getPassword());
                        passwordInput.hideEyeIcon();
                        return;
                    }
                }
            }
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
        loginButton.setOnClickListener(new SafeClickListener(pageId, "behavior_6075") {
            @Override
            public void onSafeClick(View v) {
                // An empty account gets a region-specific toast and stops the click; the password
                // is checked only after the account passes.
                if (TextUtils.isEmpty(accountInput.getEditTextString())) {
                    if (DianchuSdkManager.getInstance().isChineseMainland()) {
                        DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_check_failed);
                    } else {
                        DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_no_find_1);
                    }
                    return;
                }
                if (TextUtils.isEmpty(passwordInput.getEditTextString())) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_input_login_password);
                    return;
                }
                // Only the account is sent now. The password is read from the field again when the
                // login-type reply reaches handleResponse, so any edit made while loading is what gets
                // submitted.
                showLoadingSafely();
                presenter.bindAccount(accountInput.getEditTextString(), pageId);
            }
        });
        forgetButton.setOnClickListener(new SafeClickListener(pageId, "behavior_6015") {
            @Override
            public void onSafeClick(View v) {
                // When isGame104() or isChineseMainland() is true, the forgotten-password flow
                // goes through AccountTypeCheckDialog, prefilled with whatever is typed now;
                // otherwise ForgetPasswordEmailDialog2 opens directly.
                if (DianchuSdkManager.getInstance().isGame104() || DianchuSdkManager.getInstance().isChineseMainland()) {
                    DialogManager.getInstance().postShowDialog(new AccountTypeCheckDialog(accountInput.getEditTextString()));
                } else {
                    DialogManager.getInstance().postShowDialog(new ForgetPasswordEmailDialog2(true));
                }
            }
        });
        registerButton.setOnClickListener(new SafeClickListener(pageId, "behavior_6077") {
            @Override
            public void onSafeClick(View v) {
                DialogManager.getInstance().postShowDialog(new AccountRegisterDialog());
            }
        });
    }

    @Override
    public String createPageId() {
        return "page_008";
    }

    @Override
    public void initData() {
        backButton = findViewById(R.id.dc_dialog_account_login_back);
        accountInput = findViewById(R.id.dc_dialog_account_login_account);
        // Outside the mainland the account field gets the general account hint. In the mainland
        // without account login it becomes a numeric phone field with the mobile hint. In the
        // mainland with account login the layout's own hint is kept.
        if (!DianchuSdkManager.getInstance().isChineseMainland()) {
            accountInput.setHint(R.string.sdk_input_account_check_1);
        } else {
            if (!DianchuSdkManager.getInstance().hasAccountLogin()) {
                accountInput.setHint(R.string.sdk_mobile_hint);
                accountInput.setEditTextInputType(InputType.TYPE_CLASS_NUMBER);
            }
        }
        passwordInput = findViewById(R.id.dc_dialog_account_login_password);
        loginButton = findViewById(R.id.dc_dialog_account_login_login);
        registerButton = findViewById(R.id.dc_dialog_account_login_register);
        // Without account login the register link is hidden with INVISIBLE, which keeps its space
        // in the layout, rather than GONE.
        if (!DianchuSdkManager.getInstance().hasAccountLogin()) {
            registerButton.setVisibility(View.INVISIBLE);
        }
        forgetButton = findViewById(R.id.dc_dialog_account_login_forget);
        // Must follow the lookups of registerButton and forgetButton, since underlineTextViews
        // reads the text of both.
        underlineTextViews();
    }

    /**
     * Replaces each label's text with a copy carrying one UnderlineSpan from index 0 to its
     * length: a 6-character label is underlined over 0..6, and an empty label gets a zero-length
     * span.
     */
    public final void underlineTextViews() {
        String content1 = forgetButton.getText().toString();
        SpannableStringBuilder content = new SpannableStringBuilder(content1);
        content.setSpan(new UnderlineSpan(), 0, content1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        forgetButton.setText(content);
        String content2 = registerButton.getText().toString();
        SpannableStringBuilder content22 = new SpannableStringBuilder(content2);
        content22.setSpan(new UnderlineSpan(), 0, content2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        registerButton.setText(content22);
    }

    @Override
    public void handleResponse(ResponseBean<QuickGameBean> data) {
        // Only the login-type reply is matched by requestPath; its account_login_type chooses the
        // next step from the current field contents.
        if ("usercenter/dcsdk/GetAccountLoginType".equals(data.requestPath)) {
            QuickGameBean.DataEntity body = data.body.getData();
            // Type 0 is a plain account: the name is stored before bindAccountWithToken sends the
            // account and password as they stand now.
            if (body.getAccount_login_type() == 0) {//账号
                DianchuSdkManager.getInstance().setAccountName(accountInput.getEditTextString(), "1002");
                presenter.bindAccountWithToken(accountInput.getEditTextString(), passwordInput.getEditTextString(), pageId);
            } else if (1 == body.getAccount_login_type()) {//手机号
                // Type 1 is a phone number; it continues only if password_set is true, otherwise a
                // toast says no password exists.
                if (body.password_set) {
                    presenter.unbindAccount(accountInput.getEditTextString(), passwordInput.getEditTextString(), pageId);
                } else {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_phone_no_password);
                }
            } else {
                // Any other type value is treated as an account that was not found.
                DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_no_find);
            }
        } else {
            // Every reply whose requestPath differs from the login-type query ends in logout().
            DianchuSdkManager.getInstance().logout();
        }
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
