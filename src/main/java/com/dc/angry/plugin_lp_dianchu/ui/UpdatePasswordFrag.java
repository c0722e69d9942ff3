/*
 * Changes the current account's password with a verification code and the account's long token,
 * then stores the tokens the server sends back. bindViews looks up the title, a read-only phone
 * field, the code field, the new password field and the submit button, and ends with
 * onConfigChanged. initView fills the phone field and copies the long token into token. Tapping
 * the code field's right-hand text asks for a code, and the submit button sends the change. Both
 * go through the same model, and accessSuccess tells the two replies apart by response.flag.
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
import com.dc.angry.plugin_lp_dianchu.db.AppDatabase;
import com.dc.angry.plugin_lp_dianchu.db.GameAccountBean;
import com.dc.angry.plugin_lp_dianchu.model.UpdataPasswordModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.response.UpdataPasswordBean;
import com.dc.angry.plugin_lp_dianchu.widget.EditerIconView;
import com.dc.angry.plugin_lp_dianchu.widget.UsercenterTitleView;
import com.dc.angry.utils.common.NotchUtils;
import com.dc.angry.utils.common.UIUtils;
import com.dc.angry.utils.common.ViewCalculateUtil;

/**
 * 功能描述： 通过手机验证码修改密码
 */
public class UpdatePasswordFrag extends BaseFragment<UpdataPasswordModel, UpdataPasswordBean> {
    public UsercenterTitleView titleView;
    public EditerIconView phoneView, codeView, newPasswordView;
    public TextView submitButton;

    public GameAccountBean account;
    /**
     * Copied from the account's long token in initView and sent with both getCaptcha and
     * updataPassword. It stays empty when there is no current account.
     */
    public String token = "";

    @Override
    public UpdataPasswordModel getModelP() {
        return new UpdataPasswordModel(this);
    }

    @Override
    public void accessSuccess(ResponseBean<UpdataPasswordBean> response) {
        // Handles both requests made on this page. The code reply starts codeView's countdown with
        // 60. Any other flag is treated as the password-change result.
        super.accessSuccess(response);
        // 101：验证码已发送
        if (response.flag == 101) {
            codeView.startCountdown(60);
        } else {
            UpdataPasswordBean body = response.body;
            // A reply with no body or no data is ignored, which leaves the page open and the
            // stored tokens unchanged.
            if (body == null) {
                return;
            }
            if (body.getData() == null) {
                return;
            }
            //更新token
            account.setLonge_token(body.getData().getLonge_token());
            account.setRefresh_token(body.getData().getRefresh_token());

            //更新数据到本地数据库
            AppDatabase.getInstance().getAccountDao().updateAccount(account);
            Navigation.findNavController(submitButton).navigateUp();
        }
    }

    @Override
    public boolean isFixedSize() {
        return false;
    }

    @Override
    public void onConfigChanged() {
        // Same orientation sizing as the title bar needs elsewhere, applied to phoneView as the
        // first input. Orientations other than landscape and portrait change nothing.
        Configuration config = getResources().getConfiguration();
        int ori = config.orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, 80);
            titleView.setStatusBarVisible(false);
            ViewCalculateUtil.setViewLayoutParam(phoneView, 645, 71, 194, 0, 0, 0);
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            int kind = UIUtils.getUIUtils().getSystemBarHeight(context);
            boolean hasNotchInScreen = NotchUtils.hasNotchScreen(getActivity());
            if (hasNotchInScreen) {
                ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, (80 + kind));
            } else {
                ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, 80);
            }
            titleView.setStatusBarVisible(hasNotchInScreen);
            ViewCalculateUtil.setViewLayoutParam(phoneView, 645, 71, 227, 0, 0, 0);
        }
    }

    @Override
    public void initData() {
        titleView.findViewById(R.id.view_back).setOnClickListener(new SafeClickListener(pageId, "behavior_0500") {
            @Override
            public void onSafeClick(View view) {
                Navigation.findNavController(view).navigateUp();
            }
        });

        submitButton.setOnClickListener(new SafeClickListener(pageId, "behavior_6058") {
            @Override
            public void onSafeClick(View view) {

                //判断密码
                if (TextUtils.isEmpty(newPasswordView.getEditTextString())) {
                    DianchuSdkManager.getInstance()
                            .showToastRes(R.string.sdk_account_register_hint2);
                    return;
                }
                //判断验证码
                if (TextUtils.isEmpty(codeView.getEditTextString())) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_code_tips);
                    return;
                }

                //判断密码长度
                if (newPasswordView.getEditTextString().length() < 6 || newPasswordView.getEditTextString().length() > 20) {
                    DianchuSdkManager.getInstance()
                            .showToastRes(R.string.sdk_account_register_hint2);
                    return;
                }

                loading();
                BehaviorReporter.reportRequest(pageId,
                        "usercenter/dcsdk/ChangePassword", "behavior_0100");
                // Sends the stored token, the entered code and the new password; this path needs
                // no old password.
                model.updataPassword(token, codeView.getEditTextString(), newPasswordView.getEditTextString());
            }
        });

        // 验证码
        codeView.getRightTv().setOnClickListener(new SafeClickListener(pageId, "behavior_6057") {
            @Override
            public void onSafeClick(View view) {
                BehaviorReporter.reportRequest(pageId,
                        "usercenter/client/GenerateTokenCaptcha", "behavior_0100");
                model.getCaptcha(token);
            }
        });
    }

    @Override
    public void bindViews() {
        titleView = findViewById(R.id.frag_usercenter_title);

        //手机号
        phoneView = findViewById(R.id.frag_updata_psw_phone);
        // The phone number is only shown here, and it is filled in by initView.
        phoneView.setEditViewCanEdit(false);
        //验证码
        codeView = findViewById(R.id.frag_updata_psw_code);
        ViewCalculateUtil.setViewLayoutParam(codeView, 645, 71, 19, 0, 0, 0);
        //新密码
        newPasswordView = findViewById(R.id.frag_updata_new_psw);
        ViewCalculateUtil.setViewLayoutParam(newPasswordView, 645, 71, 19, 0, 0, 0);

        //提交按钮
        submitButton = findViewById(R.id.frag_updata_tv);
        ViewCalculateUtil.setViewLayoutParam(submitButton, 585, 64, 69, 0, 39, 39);
        ViewCalculateUtil.setTextSize(submitButton, 30);

        // Called last so that titleView and phoneView are bound before onConfigChanged sizes them.
        onConfigChanged();
    }

    @Override
    public String getPageId() {
        return "page_025";
    }

    @Override
    public void initView() {
        account = DianchuSdkManager.getInstance()
                .getCurrentAccount();

        // With no current account, the phone field stays blank and token keeps its empty default.
        if (null != account) {
            phoneView.setEditText(account.getPhoneNum());
            token = account.getLonge_token();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_updata_password;
    }
}
