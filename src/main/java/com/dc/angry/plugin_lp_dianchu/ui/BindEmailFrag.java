/*
 * Screen that binds an email address to the current account in two steps: a captcha request from
 * the code field's right-hand text, then a bind request from the submit button. Both clicks check
 * the email format first and use DianchuSdkManager's isGame104 flag to choose which BindEmailModel
 * call to make, after reporting the request path to BehaviorReporter. Results come back through
 * accessSuccess, which tells the two steps apart only by flag: 101 starts the code countdown, and
 * anything else is handled as a finished bind. bindViews sizes the views once, and onConfigChanged
 * places the title and email field for the current orientation.
 */
package com.dc.angry.plugin_lp_dianchu.ui;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.base.BaseFragment;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.db.GameAccountBean;
import com.dc.angry.plugin_lp_dianchu.model.BindEmailModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.tools.DeviceIdUtil;
import com.dc.angry.plugin_lp_dianchu.widget.EditerIconView;
import com.dc.angry.plugin_lp_dianchu.widget.UsercenterTitleView;
import com.dc.angry.utils.common.NotchUtils;
import com.dc.angry.utils.common.UIUtils;
import com.dc.angry.utils.common.ViewCalculateUtil;

/**
 * 绑定邮箱
 */
public class BindEmailFrag extends BaseFragment<BindEmailModel, String> {
    public UsercenterTitleView titleView;
    public EditerIconView emailInput, codeInput;
    public TextView submitButton;
    /**
     * Filled only at submit time from the SDK's current account; its long token goes with the bind
     * request.
     */
    public GameAccountBean account;

    @Override
    public int getLayoutId() {
        return R.layout.frag_bind_email;
    }

    @Override
    public void initView() {

    }

    @Override
    public void bindViews() {
        titleView = findViewById(R.id.frag_usercenter_title);
        emailInput = findViewById(R.id.frag_bind_email);
        codeInput = (EditerIconView) findViewById(R.id.frag_bind_email_tick);
        // Fixed size and top margin for the code field in ViewCalculateUtil's layout units. The
        // email field is sized in onConfigChanged instead, because its top margin depends on
        // orientation.
        ViewCalculateUtil.setViewLayoutParam(codeInput, 645, 71, 19, 0, 0, 0);
        submitButton = findViewById(R.id.frag_bind_email_tv);
        ViewCalculateUtil.setViewLayoutParam(submitButton, 585, 64, 69, 0, 0, 0);
        ViewCalculateUtil.setTextSize(submitButton, 30);
        // Called once here so the first layout matches the current orientation without waiting for
        // a configuration change.
        onConfigChanged();
    }

    @Override
    public boolean isFixedSize() {
        return false;
    }

    @Override
    public void onConfigChanged() {
        // sourceType carries the orientation; a value that is neither landscape nor portrait
        // leaves the layout unchanged.
        if (sourceType == Configuration.ORIENTATION_LANDSCAPE) {
            ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, 80);
            titleView.setStatusBarVisible(false);
            ViewCalculateUtil.setViewLayoutParam(emailInput, 645, 71, 94, 0, 0, 0);
        } else if (sourceType == Configuration.ORIENTATION_PORTRAIT) {
            int statusBarHeight = UIUtils.getUIUtils().getSystemBarHeight(context);
            boolean hasNotch = NotchUtils.hasNotchScreen(getActivity());
            // Only notched screens grow the title by the system bar height and show its status bar
            // strip. For example, a bar height of 50 gives a title of 130 instead of 80.
            if (hasNotch) {
                ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, 80 + statusBarHeight);
            } else {
                ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, 80);
            }
            titleView.setStatusBarVisible(hasNotch);
            // Portrait puts the email field's top margin at 101, against 94 in landscape.
            ViewCalculateUtil.setViewLayoutParam(emailInput, 645, 71, 101, 0, 0, 0);
        }
    }

    @Override
    public String getPageId() {
        return "page_022";
    }

    @Override
    public void initData() {
        titleView.findViewById(R.id.view_back).setOnClickListener(new SafeClickListener(pageId, "behavior_0500") {
            @Override
            public void onSafeClick(View v) {
                Navigation.findNavController(v).navigateUp();
            }
        });
        codeInput.getRightTv().setOnClickListener(new SafeClickListener(pageId, "behavior_6051") {
            @Override
            public void onSafeClick(View v) {
                String email = emailInput.getEditTextString();
                if (!DeviceIdUtil.isValidEmail(email)) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_email_error_tips);
                } else {
                    // Reported under the captcha path before the request is sent, whichever model
                    // call follows.
                    BehaviorReporter.reportRequest(BindEmailFrag.this.pageId, "usercenter/client/GenerateEmailCaptcha", "behavior_0100");
                    if(DianchuSdkManager.getInstance().isGame104()){
                        model.getCaptchaForEmailByWSY(email);
                    }else {
                        model.getCaptchaForEmail(email);
                    }
                }
            }
        });
        submitButton.setOnClickListener(new SafeClickListener(pageId, "behavior_6052") {
            @Override
            public void onSafeClick(View v) {
                String email = emailInput.getEditTextString();
                if (!DeviceIdUtil.isValidEmail(email)) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_email_error_tips);
                } else {
                    String code = codeInput.getEditTextString();
                    if (TextUtils.isEmpty(code)) {
                        DianchuSdkManager.getInstance().showToastRes(R.string.sdk_code_tips);
                    } else {
                        // Read on every submit, so the token belongs to whichever account is
                        // current at that moment.
                        account = DianchuSdkManager.getInstance().getCurrentAccount();
                        // The loading state is shown before the request goes out.
                        loading();
                        BehaviorReporter.reportRequest(BindEmailFrag.this.pageId,
                                DianchuSdkManager.getInstance().isGame104() ? "usercenter/client/BindEmail" : "usercenter/dcsdk/BindMailAndType", "behavior_0100");
                        if(DianchuSdkManager.getInstance().isGame104()){
                            model.bindEmailFroWSY(emailInput.getEditTextString(), codeInput.getEditTextString(),account.getLonge_token());
                        }else {
                            model.bindEmail(emailInput.getEditTextString(), codeInput.getEditTextString(),account.getLonge_token());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void accessSuccess(ResponseBean<String> responseBean) {
        super.accessSuccess(responseBean);
        // Captcha and bind responses share this callback and only flag 101 separates them, so any
        // other flag is treated as a completed bind.
        if (responseBean.flag == 101) {
            codeInput.startCountdown(60);
        } else {
            // Static flag that marks the user centre for refresh when the user returns to it.
            UserCenterFrag.needRefresh = true;
            // submitButton only serves as the anchor view for finding the navigation controller.
            Navigation.findNavController(submitButton).navigateUp();
        }
    }

    @Override
    public BindEmailModel getModelP() {
        // Each call builds a new BindEmailModel bound to this fragment.
        return new BindEmailModel(this);
    }
}
