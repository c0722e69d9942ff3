/*
 * Presents an email-and-password sign-in dialog that also lists alternative login options as a
 * horizontal row of icons, and sends each choice to the presenter, another dialog or a social
 * login service. initData looks up the views that initView and initListener dereference, so it has
 * to run before them. initView builds the option list from the SDK's social services plus the
 * device and account flags read by loadLoginSettings, then attaches a debounced click handler. A
 * social click shows loading, clears loginCancelled and posts a 500 ms check that hides loading
 * unless handleResponse has set the flag meanwhile. onActivityForResult forwards results to
 * whichever social service was chosen last.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dc.angry.api.interfaces.ISocialLifecycle;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.bean.SocialListBean;
import com.dc.angry.plugin_lp_dianchu.bean.SocialLoginBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.BaseRecyclerAdapter;
import com.dc.angry.plugin_lp_dianchu.comm.BaseViewHolder;
import com.dc.angry.plugin_lp_dianchu.comm.DebouncedItemClickListener;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.LoginBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.presenter.PlusEmailLoginPresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;
import com.dc.angry.plugin_lp_dianchu.tools.DeviceIdUtil;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.tools.DialogUtil;
import com.dc.angry.plugin_lp_dianchu.tools.LoginConstants;
import com.dc.angry.plugin_lp_dianchu.widget.DCEditIconView;
import com.dc.angry.utils.common.UIUtils;
import com.dc.angry.widget.DCConstraintLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 国外登录页
 */
public class OverseaEmailDialog extends BaseMvpDialog<PlusEmailLoginPresenter, QuickGameBean> {

    public DCEditIconView emailInput;//输入邮箱

    public DCEditIconView passwordInput;//输入密码

    public TextView loginButton;//登录按钮

    public TextView leftLinkText;

    public TextView middleLinkText;

    public ImageView backButton;

    public TextView historyText;

    public RecyclerView socialList;

    public ImageView helpButton;

    /**
     * Rebuilt on every initView call; holds one entry per option shown, in the order
     * LoginConstants.SOCIAL_LOGIN_LIST yields its keys.
     */
    public ArrayList<SocialLoginBean> socialLogins;
    /**
     * Service picked by the most recent social click, kept so onActivityForResult can route
     * results to it; null until the first such click.
     */
    public ISocialLoginService socialLoginService;

    /**
     * Set by loadLoginSettings; when true, "device" joins the accepted login names, so a matching
     * SOCIAL_LOGIN_LIST entry is shown.
     */
    public boolean deviceLoginEnabled = false;

    public boolean accountLoginEnabled = false;
    /**
     * Shared by handleResponse and the delayed check posted on social clicks; while true, that
     * check leaves the loading indicator showing.
     */
    public final AtomicBoolean loginCancelled = new AtomicBoolean(false);
    /**
     * Decides whether the history link is visible; fixed at construction and applied in initData.
     */
    public final boolean showHistory;
    /**
     * When true, initData hides the back button and shouldDismissOtherDialogs returns true.
     */
    public final boolean interceptBackPressed;

    /**
     * Leaves the history link hidden.
     */
    public OverseaEmailDialog(boolean interceptBackPressed) {
        this(interceptBackPressed, false);
    }

    public OverseaEmailDialog(boolean interceptBackPressed, boolean showHistory) {
        this.interceptBackPressed = interceptBackPressed;
        this.showHistory = showHistory;
    }

    @Override
    public boolean shouldDismissOtherDialogs() {
        return interceptBackPressed;
    }

    /**
     * 创建presenter
     *
     * @return presenter
     */
    @Override
    public PlusEmailLoginPresenter createPresenter() {
        return new PlusEmailLoginPresenter(createPageId());
    }

    @Override
    public boolean needsRegistration() {
        return true;
    }

    @Override
    public int getDialogType() {
        return TYPE_LARGE;
    }

    @Override
    public String createPageId() {
        return "page_057";
    }

    @Override
    public void handleResponse(ResponseBean<QuickGameBean> responseBean) {
        // Flag 4 marks the login as cancelled, which stops a pending 500 ms check from hiding the
        // loading indicator, and shows loading again; every other flag logs the SDK out.
        if (responseBean.flag == 4) {
            loginCancelled.set(true);
            showLoadingSafely();
        } else {
            DianchuSdkManager.getInstance().logout();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_oversea_email;
    }

    @Override
    public void initView() {
        // Has to come before loginTypes is built, because the device and account flags decide
        // whether those names are accepted.
        loadLoginSettings();
        // A copy, so adding "device" or "account" below leaves the SDK's own list unchanged.
        List<String> loginTypes = new ArrayList<>(DianchuSdkManager.getInstance().getSocialLoginServices());
        // 更新登录类型列表
        if (deviceLoginEnabled) {
            loginTypes.add("device");
        }
        if (accountLoginEnabled) {
            loginTypes.add("account");
        }
        // 创建社交登录列表并添加到数据源
        socialLogins = new ArrayList<>();
        // An entry is shown only if its loginName is accepted; e.g. with services ["google"] and
        // only the device flag set, loginTypes is ["google","device"] and only entries named
        // google or device survive. Duplicate names in loginTypes change nothing, since only
        // contains is checked.
        for (String key : LoginConstants.SOCIAL_LOGIN_LIST.keySet()) {
            SocialListBean socialBean = LoginConstants.SOCIAL_LOGIN_LIST.get(key);
            if (socialBean != null && loginTypes.contains(socialBean.loginName)) {
                SocialLoginBean accountBean = new SocialLoginBean();
                accountBean.loginType = socialBean.loginType;
                accountBean.sociaType = socialBean.loginName;
                accountBean.sociaIconRes = socialBean.socialRes;
                socialLogins.add(accountBean);
            }
        }
        // 如果有至少5个社交登录，调整列表宽度
        if (socialLogins.size() >= 5) {
            adjustListWidth();
        }
        socialList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        BaseRecyclerAdapter<SocialLoginBean> mAdapter = new BaseRecyclerAdapter<SocialLoginBean>(context, socialLogins, R.layout.dc_item_social_login_view) {
            @Override
            public void convert(BaseViewHolder holder, SocialLoginBean item) {
                holder.setImageRes(R.id.dc_item_social_iv, item.sociaIconRes);
                View findView = holder.findView(R.id.dc_item_social_iv);
                // Pressed background: an oval filled with dc_text_pre and outlined by a
                // transparent stroke whose width comes from UIUtils for 20.
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.OVAL);
                gradientDrawable.setStroke(UIUtils.getUIUtils().getWidth(20), ContextCompat.getColor(context, com.dc.angry.api.R.color.dc_transparent));// 设置描边颜色和透明背景
                gradientDrawable.setColor(ContextCompat.getColor(context, com.dc.angry.api.R.color.dc_text_pre));// 设置填充颜色

                // StateListDrawable uses the first entry that matches, so the pressed oval must be
                // added before the empty catch-all state set.
                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(new int[]{android.R.attr.state_pressed}, gradientDrawable);// 按压态
                drawable.addState(new int[]{}, ContextCompat.getDrawable(context, R.color.transparent));// 正常态
                findView.setBackground(drawable);
            }
        };
        socialList.setAdapter(mAdapter);
        // Clicks within 500 ms are debounced; each accepted click is reported as behavior_6011
        // with the item's login type before any branching.
        mAdapter.setItemClickListener(new DebouncedItemClickListener<SocialLoginBean>(500L) {
            @Override
            public void onSafeItemClick(ViewGroup parent, View view, SocialLoginBean item, int position) {
                BehaviorBean behaviorBean = new BehaviorBean(pageId);
                behaviorBean.behavior_id = "behavior_6011";
                behaviorBean.loginAndPayType = item.loginType;
                behaviorBean.behaviorType = "click";
                BehaviorReporter.processBehavior(behaviorBean);
                // Type "-2" shows loading and starts the presenter's flow; types "1008" and "1002"
                // open the email and account dialogs instead of calling a service.
                if ("-2".equals(item.loginType)) {
                    showLoadingSafely();
                    presenter.onStart();
                    return;
                }
                if ("1008".equals(item.loginType)) {
                    DialogManager.getInstance().postShowDialog(new EmailLoginDialog());
                    return;
                }
                if ("1002".equals(item.loginType)) {
                    DialogManager.getInstance().postShowDialog(new AccountLoginDialog());
                    return;
                }
                // Any other type is resolved to a service by its social name; when none is
                // registered the click ends after the report above.
                socialLoginService = ServiceFinderProxy.findService(ISocialLoginService.class, item.sociaType);
                if (socialLoginService == null) {
                    return;
                }
                showLoadingSafely();
                // Reset before posting the check so that a flag 4 response from an earlier attempt
                // cannot keep loading up for this one.
                loginCancelled.set(false);
                // 延迟检查
                DianchuSdkManager.getInstance().getMainHandler().postDelayed(() -> {
                    // 当延迟结束时，检查登录结果，未取消则关闭进度条
                    if (null != presenter && presenter.getView() != null) {
                        if (loginCancelled.get()) {
                            return;
                        }
                        dismissLoadingDialog();
                    }
                },500L);
                // Called after the check is posted, so the 500 ms window starts just before the
                // social login begins.
                presenter.onSocialLogin(item,socialLoginService);
            }
        });
    }

    @Override
    public void onActivityForResult(int requestCode, int resultCode, Intent data) {
        // Uses the service from the last social click; nothing is forwarded when revertService
        // returns null.
        ISocialLifecycle socialLoginServiceImpl = ServiceFinderProxy.revertService(socialLoginService);
        if (null != socialLoginServiceImpl) {
            socialLoginServiceImpl.onActivityResult(DianchuSdkManager.getInstance().getActivity(), requestCode, resultCode, data);
        }
    }

    @Override
    public void initListener() {
        // Checks run in order: an invalid email shows the email error toast and stops before the
        // password is looked at, an empty password shows its own toast, and only then is the
        // request sent.
        loginButton.setOnClickListener(new SafeClickListener(pageId, "BEHAVIOR_05701") {
            @Override
            public void onSafeClick(View view) {
                if (!DeviceIdUtil.isValidEmail(emailInput.getEditTextString())) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_email_error_tips);
                    return;
                }
                if (TextUtils.isEmpty(passwordInput.getEditTextString())) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_input_login_password);
                    return;
                }
                // Loading is shown before the request starts; handleResponse re-shows it on flag 4
                // and logs out otherwise.
                showLoadingSafely();
                presenter.emailLogin(emailInput.getEditTextString(), passwordInput.getEditTextString());
            }
        });
        backButton.setOnClickListener(new SafeClickListener(pageId, "behavior_0500") {
            @Override
            public void onSafeClick(View view) {
                // Closes the topmost dialog held by DialogManager.
                DialogManager.getInstance().dismissTop();
            }
        });
        helpButton.setOnClickListener(new SafeClickListener(pageId, "behavior_6104") {
            @Override
            public void onSafeClick(View view) {
                DianchuSdkManager.getInstance().showCustomerService();
            }
        });
        leftLinkText.setOnClickListener(new SafeClickListener(pageId, "BEHAVIOR_05702") {
            @Override
            public void onSafeClick(View view) {
                DialogManager.getInstance().postShowDialog(new EmailRegisterDialog());
            }
        });
        middleLinkText.setOnClickListener(new SafeClickListener(pageId, "BEHAVIOR_05703") {
            @Override
            public void onSafeClick(View view) {
                DialogManager.getInstance().postShowDialog(new ForgetPasswordEmailDialog2(true));
            }
        });

        historyText.setOnClickListener(new SafeClickListener(pageId, "BEHAVIOR_05704") {
            @Override
            public void onSafeClick(View view) {
                DialogUtil.showDialogCanBack(true);
            }
        });
    }

    @Override
    public void initData() {
        backButton = findViewById(R.id.dc_dialog_oversea_email_back);
        // Only hides the button; when interceptBackPressed is false the visibility set by the
        // layout is kept.
        if (interceptBackPressed) {
            backButton.setVisibility(View.GONE);
        }
        helpButton = findViewById(R.id.dc_dialog_dom_help);
        ImageView logo = findViewById(R.id.dc_dialog_oversea_email_logo);
        // Outside mainland China the logo is replaced with dc_logo; otherwise the layout's image
        // stays.
        if (!DianchuSdkManager.getInstance().isChineseMainland()) {
            logo.setImageResource(com.dc.angry.api.R.mipmap.dc_logo);
        }
        DianchuSdkManager.getInstance().underlineText(helpButton, false);
        emailInput = findViewById(R.id.dc_dialog_oversea_email_phone_account);
        passwordInput = findViewById(R.id.dc_dialog_oversea_email_password);
        loginButton = findViewById(R.id.dc_dialog_dom_login);
        leftLinkText = findViewById(R.id.dc_dialog_oversea_email_mid_left_tv);
        middleLinkText = findViewById(R.id.dc_dialog_oversea_email_mid_mid_tv);
        historyText = findViewById(R.id.dc_dialog_oversea_email_history_tv);
        historyText.setVisibility(showHistory ? View.VISIBLE : View.GONE);
        socialList = findViewById(R.id.dc_dialog_dom_rv);
    }

    /**
     * Reads the SDK's LoginBean and sets each flag by whether other_login contains "device" or
     * "account"; it expects both the bean and other_login to be non-null.
     */
    private void loadLoginSettings() {
        LoginBean loginSettings = DianchuSdkManager.getInstance().getLoginBean();
        deviceLoginEnabled = loginSettings.other_login.contains("device");
        accountLoginEnabled = loginSettings.other_login.contains("account");
    }

    /**
     * Edits the auto-layout info in place and sets the same params back so the view applies the
     * new width of 360.
     */
    private void adjustListWidth() {
        DCConstraintLayout.LayoutParams params = (DCConstraintLayout.LayoutParams) socialList.getLayoutParams();
        DCConstraintLayout.LayoutInfo layoutInfo = params.getAutoLayoutInfo();
        layoutInfo.width = 360;
        socialList.setLayoutParams(params);
    }

}
