/*
 * Shows a login dialog that switches between phone-plus-captcha entry and account-plus-password
 * entry, and lists extra login options as a row of icons. initData binds the views and applies
 * region and configuration tweaks. initView then reads the SDK manager's login configuration
 * through updateLoginMode, lays out the fields with updateLoginViews and builds the icon row, and
 * initListener wires the buttons. Most handlers check the agreement box and the input, show the
 * loading dialog and pass the request to the presenter. Replies come back through handleResponse,
 * which branches on the request path; the cancelled flag is shared between it and a delayed task
 * that hides the loading dialog after a social login starts.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.interfaces.ISocialLifecycle;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.LoginAccountHelper;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.bean.AccountTypeBean;
import com.dc.angry.plugin_lp_dianchu.bean.SocialListBean;
import com.dc.angry.plugin_lp_dianchu.bean.SocialLoginBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.BaseRecyclerAdapter;
import com.dc.angry.plugin_lp_dianchu.comm.BaseViewHolder;
import com.dc.angry.plugin_lp_dianchu.comm.DebouncedItemClickListener;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.db.AppDatabase;
import com.dc.angry.plugin_lp_dianchu.db.GameAccountBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.LoginBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.presenter.PlusQuickLoginPresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.tools.LoginConstants;
import com.dc.angry.plugin_lp_dianchu.tools.DeviceIdUtil;
import com.dc.angry.plugin_lp_dianchu.widget.CheckBoxView;
import com.dc.angry.plugin_lp_dianchu.widget.DCEditIconView;
import com.dc.angry.utils.common.UIUtils;
import com.dc.angry.widget.DCConstraintLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class QuickLoginDialog extends BaseMvpDialog<PlusQuickLoginPresenter, QuickGameBean> {

    public ImageView backIcon;
    public ImageView helpButton;
    /**
     * phoneEdit and captchaEdit are visible in phone mode, and accountEdit and passwordEdit in
     * password mode; updateLoginViews swaps them using INVISIBLE, so the layout keeps its shape.
     */
    public DCEditIconView phoneEdit;
    public DCEditIconView captchaEdit;
    public DCEditIconView accountEdit;
    public DCEditIconView passwordEdit;

    public TextView loginButton;

    public CheckBoxView agreeBox;

    public TextView agreeText;

    public TextView switchLoginText;

    public TextView leftLinkText;

    public TextView midLinkText;

    public TextView oneKeyLoginText;

    public ImageView switchIcon;

    public RecyclerView socialRecycler;

    public TextView userAgreementText;
    public TextView privacyText;

    /**
     * Starts true but is overwritten from the login configuration in updateLoginMode, then flipped
     * by the switch link; it decides which fields the login button checks and which branch
     * handleResponse takes for account replies.
     */
    public boolean isPhoneLogin = true;
    public boolean deviceLoginEnabled = false;
    public boolean emailLoginEnabled = false;

    /**
     * Set in updateLoginMode and read once in initView, where true adds an account icon to the
     * row.
     */
    public boolean accountLoginEnabled = false;

    /**
     * Set in initView when the SDK's social login list contains "ali_phone"; the one-key login
     * link's visibility is changed only when this is true.
     */
    public boolean aliPhoneLogin = false;

    /**
     * Holds the service found for the last tapped social icon, or null if the lookup failed;
     * onActivityForResult forwards results through it.
     */
    public ISocialLoginService socialLoginService;

    public ArrayList<SocialLoginBean> socialLogins;

    /**
     * Cleared before each social login and set by handleResponse on a flag-4 reply; the delayed
     * task on the main handler reads it to decide whether to leave the loading dialog up.
     */
    public final AtomicBoolean cancelled = new AtomicBoolean(false);

    /**
     * Set in initData on the mainland when no account login exists but a password must be set; the
     * account field then takes a numeric phone number, the login button sends it to onBindSuccess,
     * and saved accounts are not prefilled.
     */
    public boolean accountPhoneOnly = false;

    /**
     * Comes from the isLogin argument; it hides the back icon and is also the value
     * shouldDismissOtherDialogs returns. isHistory is stored as given.
     */
    public final boolean interceptBackPressed;
    public final boolean isHistory;

    /**
     * Delegates with isHistory set to false.
     */
    public QuickLoginDialog(boolean isLogin) {
        this(isLogin, false);
    }

    public QuickLoginDialog(boolean isLogin, boolean isHistory) {
        interceptBackPressed = isLogin;
        this.isHistory = isHistory;
    }

    /**
     * Gives the icon row a fixed auto-layout width of 360; initView applies it once five or more
     * icons are listed.
     */
    private void setSocialListWidth() {
        DCConstraintLayout.LayoutParams layoutParams = (DCConstraintLayout.LayoutParams) socialRecycler.getLayoutParams();
        layoutParams.getAutoLayoutInfo().width = 360;
        socialRecycler.setLayoutParams(layoutParams);
    }

    /**
     * Builds the presenter with the page id from createPageId, "page_030".
     */
    @Override
    public PlusQuickLoginPresenter createPresenter() {
        return new PlusQuickLoginPresenter(createPageId());
    }

    /**
     * Derives the mode flags from the login configuration and decides whether the mode-switch link
     * shows. initView calls it before updateLoginViews, which reads isPhoneLogin. other_login is
     * used with contains, so it must not be null.
     */
    public final void updateLoginMode() {
        LoginBean loginBean = DianchuSdkManager.getInstance().getLoginBean();
        isPhoneLogin = "phone".equals(loginBean.primary_login);
        // In phone mode the switch link is hidden unless the secondary mode is "account"; in
        // password mode it is hidden unless the secondary mode is "phone".
        boolean hideSwitchLoginText = false;
        if (isPhoneLogin) {
            hideSwitchLoginText = !"account".equals(loginBean.secondary_login);
            // The conditional binds more loosely than ||, so the result is true only when
            // secondary_login is not "account" and other_login contains "account". For example,
            // secondary "email" with other_login containing "account" gives true, and secondary
            // "account" gives false whatever other_login holds.
            accountLoginEnabled = "account".equals(loginBean.secondary_login) || !loginBean.other_login.contains("account") ? false : true;
            if (aliPhoneLogin) {
                oneKeyLoginText.setVisibility(View.VISIBLE);
            }
        } else {
            hideSwitchLoginText = !"phone".equals(loginBean.secondary_login);
            accountLoginEnabled = false;
            if (aliPhoneLogin) {
                oneKeyLoginText.setVisibility(View.GONE);
            }
        }
        // When a password still has to be set and no account login exists, the switch link is
        // shown whatever the configuration says, which gives access to the password form; on the
        // mainland, initData turns that form into phone-and-password entry for this case.
        if (DianchuSdkManager.getInstance().isNeedSetPassword()) {
            if (!DianchuSdkManager.getInstance().hasAccountLogin()) {
                hideSwitchLoginText = false;
            }
        }
        // INVISIBLE rather than GONE keeps the controls' space in the constraint layout.
        switchLoginText.setVisibility(hideSwitchLoginText ? View.INVISIBLE : View.VISIBLE);
        switchIcon.setVisibility(hideSwitchLoginText ? View.INVISIBLE : View.VISIBLE);
        // With the switch hidden, the middle link loses its start-to-end anchor and is pinned to
        // the end of the captcha field with a right margin of 20.
        if (hideSwitchLoginText) {
            DCConstraintLayout.LayoutParams layoutParams = (DCConstraintLayout.LayoutParams) midLinkText.getLayoutParams();
            DCConstraintLayout.LayoutInfo autoLayoutInfo = layoutParams.getAutoLayoutInfo();
            layoutParams.startToEnd = -1;
            layoutParams.endToEnd = R.id.dc_dialog_dom_quick_captcha;
            autoLayoutInfo.rightMargin = 20;
            midLinkText.setLayoutParams(layoutParams);
        }
        // initView reads these two flags afterwards to add icons; updateLoginMode is only called
        // from initView in this class.
        deviceLoginEnabled = loginBean.other_login.contains("device");
        emailLoginEnabled = loginBean.other_login.contains("email");
    }

    /**
     * Shows the field pair for the current mode and sets the switch link's text and icon to name
     * the other mode. It runs at start-up and on each switch tap. In password mode the register
     * link appears only when account login exists.
     */
    public void updateLoginViews() {
        if (isPhoneLogin) {
            switchLoginText.setText(R.string.dc_mobie_psw_login);
            switchIcon.setImageResource(com.dc.angry.api.R.mipmap.dc_icon_paswd);
            accountEdit.setVisibility(View.INVISIBLE);
            passwordEdit.setVisibility(View.INVISIBLE);
            phoneEdit.setVisibility(View.VISIBLE);
            captchaEdit.setVisibility(View.VISIBLE);
            leftLinkText.setVisibility(View.INVISIBLE);
            midLinkText.setVisibility(View.INVISIBLE);
            if (aliPhoneLogin) {
                oneKeyLoginText.setVisibility(View.VISIBLE);
            }
        } else {
            switchLoginText.setText(R.string.dc_captcha_login);
            switchIcon.setImageResource(com.dc.angry.api.R.mipmap.dc_icon_email_tips);
            accountEdit.setVisibility(View.VISIBLE);
            passwordEdit.setVisibility(View.VISIBLE);
            leftLinkText.setVisibility(DianchuSdkManager.getInstance().hasAccountLogin() ? View.VISIBLE : View.INVISIBLE);
            midLinkText.setVisibility(View.VISIBLE);
            phoneEdit.setVisibility(View.INVISIBLE);
            captchaEdit.setVisibility(View.INVISIBLE);
            if (aliPhoneLogin) {
                oneKeyLoginText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the row of extra login icons and fills in a saved account. It reads bound views and
     * accountPhoneOnly, so initData must have run first.
     */
    @Override
    public void initView() {
        // Copied into a new list, so the device, email and account entries added below do not
        // change the manager's list.
        List<String> loginList = new ArrayList<>(DianchuSdkManager.getInstance().getSocialLoginServices());
        // Must be set before updateLoginMode and updateLoginViews, which both read it.
        aliPhoneLogin = loginList.contains("ali_phone");
        updateLoginMode();
        updateLoginViews();

        if (deviceLoginEnabled) {
            loginList.add("device");
        }
        // Email is left out when isGame104 is true, even if the configuration enables it.
        if (emailLoginEnabled && (!DianchuSdkManager.getInstance().isGame104())) {
            loginList.add("email");
        }
        if (accountLoginEnabled) {
            loginList.add("account");
        }
        socialLogins = new ArrayList<>();
        // Icon order follows the key order of SOCIAL_LOGIN_LIST, not loginList. An entry appears
        // only when its loginName is in loginList, so names in loginList with no entry in the map
        // are dropped.
        for (String loginType : LoginConstants.SOCIAL_LOGIN_LIST.keySet()) {
            SocialListBean socialListBean = LoginConstants.SOCIAL_LOGIN_LIST.get(loginType);
            if (socialListBean == null) {
                continue;
            }
            if (!loginList.contains(socialListBean.loginName)) {
                continue;
            }
            SocialLoginBean socialLogin = new SocialLoginBean();
            socialLogin.loginType = socialListBean.loginType;
            socialLogin.sociaType = socialListBean.loginName;
            socialLogin.sociaIconRes = socialListBean.socialRes;
            socialLogins.add(socialLogin);
        }
        // Five or more icons switch the row to the fixed width.
        if (socialLogins.size() >= 5) {
            setSocialListWidth();
        }
        socialRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        final BaseRecyclerAdapter<SocialLoginBean> adapter = new BaseRecyclerAdapter<SocialLoginBean>(context, socialLogins, R.layout.dc_item_social_login_view) {

            // The pressed state is added before the empty state set, which matches any state; the
            // drawable uses the first matching set, so the filled oval shows only while the icon
            // is pressed and the background is transparent otherwise.
            @Override
            public void convert(BaseViewHolder holder, SocialLoginBean socialLoginBean) {
                holder.setImageRes(R.id.dc_item_social_iv, socialLoginBean.sociaIconRes);
                View iconView = holder.findView(R.id.dc_item_social_iv);
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.OVAL);
                gradientDrawable.setStroke(UIUtils.getUIUtils().getWidth(20),
                        ContextCompat.getColor(context, com.dc.angry.api.R.color.dc_transparent));
                gradientDrawable.setColor(ContextCompat.getColor(context, com.dc.angry.api.R.color.dc_text_pre));

                StateListDrawable stateListDrawable = new StateListDrawable();
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, gradientDrawable);
                stateListDrawable.addState(new int[]{}, ContextCompat.getDrawable(context, R.color.transparent));
                iconView.setBackground(stateListDrawable);
            }
        };
        socialRecycler.setAdapter(adapter);
        adapter.setItemClickListener(new DebouncedItemClickListener<SocialLoginBean>(500L) {
            @Override
            public void onSafeItemClick(ViewGroup parent, View view, SocialLoginBean obj, int position) {
                // Until the agreement box is checked, a tap only shows a toast; not even the
                // behavior report is sent.
                if (!agreeBox.isChecked()) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_register_tips4);
                    return;
                }
                // Each accepted tap is reported as behavior_6011 with the icon's loginType before
                // it is dispatched.
                BehaviorBean behaviorBean = new BehaviorBean(pageId);
                behaviorBean.behavior_id = "behavior_6011";
                behaviorBean.loginAndPayType = obj.loginType;
                behaviorBean.behaviorType = "click";
                BehaviorReporter.processBehavior(behaviorBean);
                // Three loginType values skip the social service lookup: "-2" calls onLoginStart
                // under the loading dialog, "1008" opens EmailLoginDialog and "1002" opens
                // AccountLoginDialog.
                if ("-2".equals(obj.loginType)) {
                    showLoadingSafely();
                    presenter.onLoginStart();
                    return;
                }
                if ("1008".equals(obj.loginType)) {
                    DialogManager.getInstance().postShowDialog(new EmailLoginDialog());
                    return;
                }
                if ("1002".equals(obj.loginType)) {
                    DialogManager.getInstance().postShowDialog(new AccountLoginDialog());
                    return;
                }
                // Other icons look up a service by sociaType. If none is found the tap ends with
                // no loading dialog, and the field becomes null, so onActivityForResult has
                // nothing to forward to.
                socialLoginService = ServiceFinderProxy.findService(ISocialLoginService.class,
                        obj.sociaType);
                if (socialLoginService == null) {
                    return;
                }
                showLoadingSafely();
                // Cleared before each attempt, so a flag-4 reply from an earlier attempt cannot
                // stop this attempt's loading dialog from closing.
                cancelled.set(false);
                // Dismisses the loading dialog 500 ms after a social login starts. It is skipped
                // if the presenter's view is gone, or if handleResponse set cancelled in the meantime.
                DianchuSdkManager.getInstance().getMainHandler().postDelayed(() -> {
                    if (presenter != null && presenter.getView() != null) {
                        if (cancelled.get()) {
                            return;
                        }
                        dismissLoadingDialog();
                    }
                }, 500L);
                // Called after the delayed task is posted, so the 500 ms wait starts just before
                // the presenter begins the login.
                presenter.onSocialLoginSuccess(obj, socialLoginService);
            }
        });
        // Fills in the first saved "1002" account that has both a name and a password and hides
        // the password's eye icon; this is skipped when the account field expects a phone number.
        if (!accountPhoneOnly) {
            List<GameAccountBean> accountList = AppDatabase.getInstance().getAccountDao().getAccountByType("1002");
            if (accountList != null && accountList.size() > 0) {
                for (GameAccountBean bean : accountList) {
                    if (TextUtils.isEmpty(bean.getAccount()) || TextUtils.isEmpty(bean.getPassword())) {
                        continue;
                    }
                    accountEdit.setEditTextStr(bean.getAccount());
                    passwordEdit.setEditTextStr(bean.getPassword());
                    passwordEdit.hideEyeIcon();
                    break;
                }
            }
        }
    }

    /**
     * Forwards activity results to the last tapped social service after converting it with
     * revertService; nothing happens when that yields null.
     */
    @Override
    public void onActivityForResult(int requestCode, int resultCode, Intent data) {
        ISocialLifecycle service = ServiceFinderProxy.revertService(socialLoginService);
        if (service != null) {
            service.onActivityResult(DianchuSdkManager.getInstance().getActivity(),
                    requestCode, resultCode, data);
        }
    }

    /**
     * Attaches the click handlers. The login, captcha, middle-link and one-key handlers, like the
     * social icon handler, first require the agreement box to be checked.
     */
    @Override
    public void initListener() {
        switchLoginText.setOnClickListener(new SafeClickListener("", "") {
            @Override
            public void onSafeClick(View view) {
                // Only flips the mode and the visible fields; updateLoginMode is not rerun, so the
                // flags it set keep their values.
                isPhoneLogin = !isPhoneLogin;
                updateLoginViews();
            }
        });
        agreeText.setOnClickListener(new SafeClickListener("", null) {
            @Override
            public void onSafeClick(View view) {
                agreeBox.setCheckStatus(!agreeBox.isChecked());
            }
        });
        userAgreementText.setOnClickListener(new SafeClickListener(pageId, "") {
            @Override
            public void onSafeClick(View view) {
                LoginAccountHelper.showUserAgreement(DianchuSdkManager.getInstance().getActivity());
            }
        });
        privacyText.setOnClickListener(new SafeClickListener(pageId, "") {
            @Override
            public void onSafeClick(View view) {
                LoginAccountHelper.showPrivacyPolicy(DianchuSdkManager.getInstance().getActivity());
            }
        });

        // The behavior id is chosen once here from the starting mode, so switching mode later does
        // not change the id reported for this button.
        String id = isPhoneLogin ? "behavior_6101" : "behavior_6102";
        loginButton.setOnClickListener(new SafeClickListener(pageId, id) {
            @Override
            public void onSafeClick(View view) {
                if (!agreeBox.isChecked()) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_register_tips4);
                    return;
                }
                // Phone mode needs a non-empty phone number that passes isValidPhone and a
                // non-empty captcha, then sends both to onSwitchAccount; the empty-phone and
                // invalid-phone cases show the same toast.
                if (isPhoneLogin) {
                    if (TextUtils.isEmpty(phoneEdit.getEditTextString())) {
                        DianchuSdkManager.getInstance().showToastRes(R.string.sdk_phone_tips);
                        return;
                    }
                    if (!DeviceIdUtil.isValidPhone(phoneEdit.getEditTextString())) {
                        DianchuSdkManager.getInstance().showToastRes(R.string.sdk_phone_tips);
                        return;
                    }
                    if (TextUtils.isEmpty(captchaEdit.getEditTextString())) {
                        DianchuSdkManager.getInstance().showToastRes(R.string.sdk_code_tips);
                        return;
                    }
                    showLoadingSafely();
                    presenter.onSwitchAccount(phoneEdit.getEditTextString(), captchaEdit.getEditTextString());
                } else {
                    // In phone-only password mode the account field holds a phone number. It is
                    // checked like the phone field and sent with the password straight to
                    // onBindSuccess, the same call handleResponse makes for a type-1 account.
                    if (accountPhoneOnly) {
                        String phone = accountEdit.getEditTextString();
                        if (TextUtils.isEmpty(phone)) {
                            if (DianchuSdkManager.getInstance().isChineseMainland()) {
                                DianchuSdkManager.getInstance().showToastRes(R.string.sdk_phone_tips);
                            } else {
                                DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_no_find_1);
                            }
                            return;
                        }
                        if (!DeviceIdUtil.isValidPhone(phone)) {
                            DianchuSdkManager.getInstance().showToastRes(R.string.sdk_phone_tips);
                            return;
                        }
                        if (TextUtils.isEmpty(passwordEdit.getEditTextString())) {
                            DianchuSdkManager.getInstance().showToastRes(R.string.sdk_input_login_password);
                            return;
                        }
                        showLoadingSafely();
                        presenter.onBindSuccess(phone, passwordEdit.getEditTextString());
                        return;
                    }
                    // For ordinary account login an empty name gives a region-dependent message,
                    // and the password is only checked for being non-empty.
                    if (TextUtils.isEmpty(accountEdit.getEditTextString())) {
                        if (DianchuSdkManager.getInstance().isChineseMainland()) {
                            DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_check_failed);
                        } else {
                            DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_no_find_1);
                        }
                        return;
                    }
                    if (TextUtils.isEmpty(passwordEdit.getEditTextString())) {
                        DianchuSdkManager.getInstance().showToastRes(R.string.sdk_input_login_password);
                        return;
                    }
                    showLoadingSafely();
                    // The login itself happens in handleResponse, once the account's login type is
                    // known.
                    presenter.onTokenRefresh(accountEdit.getEditTextString());
                }
            }
        });
        // The captcha field's right button checks the agreement box and the phone number but shows
        // no loading dialog. The presenter call depends on region: onLoginFailed outside the
        // Chinese mainland and onCancel inside it.
        captchaEdit.getRightBtn().setOnClickListener(new SafeClickListener(pageId, "behavior_6103") {
            @Override
            public void onSafeClick(View view) {
                if (!agreeBox.isChecked()) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_register_tips4);
                    return;
                }
                String phone = phoneEdit.getEditTextString();
                if (TextUtils.isEmpty(phone) || (!DeviceIdUtil.isValidPhone(phone))) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_phone_tips);
                    return;
                }
                if (!DianchuSdkManager.getInstance().isChineseMainland()) {
                    presenter.onLoginFailed(phone);
                } else {
                    presenter.onCancel(phone);
                }
            }
        });
        // initData hides this icon when interceptBackPressed is true, so it can only close the top
        // dialog when that flag is false.
        backIcon.setOnClickListener(new SafeClickListener(pageId, "behavior_0500") {
            @Override
            public void onSafeClick(View view) {
                DialogManager.getInstance().dismissTop();
            }
        });
        helpButton.setOnClickListener(new SafeClickListener(pageId, "behavior_6104") {
            @Override
            public void onSafeClick(View view) {
                DianchuSdkManager.getInstance().showCustomerService();
            }
        });
        // This link is visible only in password mode with account login available, as set in
        // updateLoginViews.
        leftLinkText.setOnClickListener(new SafeClickListener(pageId, "behavior_6105") {
            @Override
            public void onSafeClick(View view) {
                DialogManager.getInstance().postShowDialog(new AccountRegisterDialog());
            }
        });

        midLinkText.setOnClickListener(new SafeClickListener(pageId, "behavior_6106") {
            @Override
            public void onSafeClick(View view) {
                if (!agreeBox.isChecked()) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_register_tips4);
                    return;
                }
                // With account login available, the typed account text goes to
                // AccountTypeCheckDialog; otherwise the stored account name is cleared with empty
                // strings before ForgetPasswordPhoneDialog(1) opens.
                if (DianchuSdkManager.getInstance().hasAccountLogin()) {
                    DialogManager.getInstance().postShowDialog(new AccountTypeCheckDialog(accountEdit.getEditTextString()));
                } else {
                    DianchuSdkManager.getInstance().setAccountName("", "");
                    DialogManager.getInstance().postShowDialog(new ForgetPasswordPhoneDialog(1));
                }
            }
        });

        oneKeyLoginText.setOnClickListener(new SafeClickListener(pageId, "behavior_6107") {
            @Override
            public void onSafeClick(View view) {
                if (!agreeBox.isChecked()) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_register_tips4);
                    return;
                }
                showLoadingSafely();
                presenter.onLogout();
            }
        });

    }

    /**
     * Binds every view and applies region- and configuration-dependent tweaks; initView and the
     * click handlers later read the fields set here, above all accountPhoneOnly.
     */
    @Override
    public void initData() {
        backIcon = findViewById(R.id.dc_dialog_dom_quick_back);
        if (interceptBackPressed) {
            backIcon.setVisibility(View.GONE);
        }
        helpButton = findViewById(R.id.dc_dialog_dom_help);
        ImageView logo = findViewById(R.id.dc_dialog_dom_quick_logo);
        if (!DianchuSdkManager.getInstance().isChineseMainland()) {
            logo.setImageResource(com.dc.angry.api.R.mipmap.dc_logo);
        }
        DianchuSdkManager.getInstance().underlineText(helpButton, false);
        phoneEdit = findViewById(R.id.dc_dialog_dom_quick_phone);
        captchaEdit = findViewById(R.id.dc_dialog_dom_quick_captcha);
        accountEdit = findViewById(R.id.dc_dialog_dom_quick_phone_account);
        // Outside the mainland the account hint is used. On the mainland, having no account login
        // while a password is pending turns the field into a numeric phone field and sets
        // accountPhoneOnly; otherwise the account hint is applied only when phone login is absent,
        // and in the remaining case the layout's own hint stays.
        if (!DianchuSdkManager.getInstance().isChineseMainland()) {
            accountEdit.setHint(R.string.dc_input_account_check_1);
        } else {
            if ((!DianchuSdkManager.getInstance().hasAccountLogin()) && DianchuSdkManager.getInstance().isNeedSetPassword()) {
                accountEdit.setHint(R.string.dc_forget_mobile_hint);
                accountEdit.setEditTextInputType(InputType.TYPE_CLASS_NUMBER);
                accountPhoneOnly = true;
            } else if (!DianchuSdkManager.getInstance().hasPhoneLogin()) {
                accountEdit.setHint(R.string.dc_input_account_check_1);
            }
        }
        passwordEdit = findViewById(R.id.dc_dialog_dom_quick_password);
        loginButton = findViewById(R.id.dc_dialog_dom_login);
        agreeBox = findViewById(R.id.dc_dialog_dom_box1);
        agreeText = findViewById(R.id.dc_dialog_dom_tv1);
        switchLoginText = findViewById(R.id.dc_dialog_dom_quick_mid_right_tv);
        leftLinkText = findViewById(R.id.dc_dialog_dom_quick_mid_left_tv);
        midLinkText = findViewById(R.id.dc_dialog_dom_quick_mid_mid_tv);
        oneKeyLoginText = findViewById(R.id.dc_dialog_dom_quick_one_key_login);

        // Without account login the register link stays hidden, so the middle link is anchored to
        // the start of the captcha field with a left margin of 24; updateLoginMode may later pin
        // its end as well.
        if (!DianchuSdkManager.getInstance().hasAccountLogin()) {
            DCConstraintLayout.LayoutParams layoutParams = (DCConstraintLayout.LayoutParams) midLinkText.getLayoutParams();
            DCConstraintLayout.LayoutInfo autoLayoutInfo = layoutParams.getAutoLayoutInfo();
            layoutParams.startToEnd = -1;
            layoutParams.startToStart = R.id.dc_dialog_dom_quick_captcha;
            autoLayoutInfo.leftMargin = 24;
            midLinkText.setLayoutParams(layoutParams);
        }
        switchIcon = findViewById(R.id.dc_dialog_dom_quick_mid_right_icon);
        socialRecycler = findViewById(R.id.dc_dialog_dom_rv);
        userAgreementText = findViewById(R.id.dc_dialog_dom_tv2);
        // The underline span covers the whole text, and with SPAN_EXCLUSIVE_INCLUSIVE, text
        // appended at the end would also be underlined.
        SpannableStringBuilder userAgreement = new SpannableStringBuilder(userAgreementText.getText());
        userAgreement.setSpan(new UnderlineSpan(), 0,
                userAgreementText.getText().length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        userAgreementText.setText(userAgreement);
        privacyText = findViewById(R.id.dc_dialog_dom_tv4);
        SpannableStringBuilder privacy = new SpannableStringBuilder(privacyText.getText());
        privacy.setSpan(new UnderlineSpan(), 0,
                privacyText.getText().length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        privacyText.setText(privacy);

        // When the inherited flag is true, the agreement box is checked and all agreement views
        // are hidden, so every agreement check in the handlers passes.
        if (flag) {
            agreeBox.setCheckStatus(true);
            agreeBox.setVisibility(View.GONE);
            agreeText.setVisibility(View.GONE);
            userAgreementText.setVisibility(View.GONE);
            privacyText.setVisibility(View.GONE);
            findViewById(R.id.dc_dialog_dom_tv3).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean needsRegistration() {
        return true;
    }

    @Override
    public int getDialogType() {
        return TYPE_LARGE;
    }

    /**
     * Other dialogs are dismissed only when this dialog was built with isLogin true.
     */
    @Override
    public boolean shouldDismissOtherDialogs() {
        return interceptBackPressed;
    }

    @Override
    public String createPageId() {
        return "page_030";
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_domestic_quick_login;
    }

    /**
     * Dispatches presenter replies by requestPath: captcha generation, account login type, login
     * type by account, and any other path. For any other path, flag 4 sets cancelled and keeps the
     * loading dialog up, and every other flag calls logout.
     */
    @Override
    public void handleResponse(ResponseBean<QuickGameBean> bean) {
        if ("usercenter/client/GeneratePhoneCaptcha".equals(bean.requestPath)) {
            // The phone number is recorded with type "100" whether or not the captcha was sent;
            // the 60-second countdown starts only for flag 101.
            DianchuSdkManager.getInstance().setAccountName(phoneEdit.getEditTextString(), "100");
            if (bean.flag == 101) {
                captchaEdit.startCountDown(60);
            }
        } else if ("usercenter/dcsdk/GetAccountLoginType".equals(bean.requestPath)) {
            // body and its data are used without null checks, so this reply must carry both.
            QuickGameBean.DataEntity data = bean.body.getData();
            // For type 0 the account is recorded as "1002". In password mode onVerify gets the
            // typed account and password; in phone mode ForgetPasswordPhoneDialog(0) opens.
            if (data.getAccount_login_type() == 0) {
                DianchuSdkManager.getInstance().setAccountName(accountEdit.getEditTextString(), "1002");
                if (!isPhoneLogin) {
                    presenter.onVerify(accountEdit.getEditTextString(), passwordEdit.getEditTextString());
                } else {
                    DialogManager.getInstance().postShowDialog(new ForgetPasswordPhoneDialog(0));
                }
            } else if (1 == data.getAccount_login_type()) {
                if (!data.password_set) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_phone_no_password);
                } else {
                    DianchuSdkManager.getInstance().setAccountName(accountEdit.getEditTextString(), "100");
                    if (!isPhoneLogin) {
                        presenter.onBindSuccess(accountEdit.getEditTextString(), passwordEdit.getEditTextString());
                    } else {
                        DialogManager.getInstance().postShowDialog(new ForgetPasswordPhoneDialog(1));
                    }
                }
            } else {
                DianchuSdkManager.getInstance().showToastRes(R.string.sdk_account_no_find);
            }
        } else if ("usercenter/dcsdk/GetLoginTypeByAccount".equals(bean.requestPath)) {
            // This reply is parsed from the raw dataStr with fastjson rather than taken from body.
            // An empty phone uid with a non-empty account uid opens AccountTypeTipsDialog; any
            // other combination, for example both uids present, sends the phone field's text to
            // onLoginFailed.
            AccountTypeBean accountTypeBean = JSON.parseObject(bean.dataStr,
                    AccountTypeBean.class);
            AccountTypeBean.DataEntity data = accountTypeBean.getData();
            if (TextUtils.isEmpty(data.phone_user_info.uid) && !TextUtils.isEmpty(data.account_user_info.uid)) {
                DialogManager.getInstance().postShowDialog(new AccountTypeTipsDialog());
            } else {
                presenter.onLoginFailed(phoneEdit.getEditTextString());
            }
        } else {
            // Setting cancelled makes the pending 500 ms task leave the loading dialog, which is
            // shown again here.
            if (bean.flag == 4) {
                cancelled.set(true);
                showLoadingSafely();
            } else {
                DianchuSdkManager.getInstance().logout();
            }
        }
    }
}
