/*
 * Changes the current account's password by submitting the old password and a new one, then stores
 * the tokens the server sends back. bindViews looks up the title bar, the three password inputs
 * and the submit button, and ends by calling onConfigChanged to size them for the current
 * orientation. initView reads the current account and its name, and initData wires the back and
 * submit clicks. The submit click checks the inputs locally; if they pass, it calls the model,
 * whose success reply comes back through accessSuccess. accessSuccess writes the new tokens into
 * the shared account object, saves it and leaves the page.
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
 * 功能描述： 通过原密码修改密码，不需要验证码
 */
public class UpdatePasswordAbroadFrag extends BaseFragment<UpdataPasswordModel, UpdataPasswordBean> {

    /**
     * Assigned in bindViews; accessSuccess also uses it to find the NavController, so it must be
     * bound before a reply arrives.
     */
    public TextView submitButton;
    public UsercenterTitleView titleView;
    public EditerIconView oldPasswordView, newPasswordView, confirmPasswordView;

    /**
     * Set in initView from the SDK's current account, and may stay null when there is none.
     */
    public GameAccountBean account;
    /**
     * Keeps its empty default when there is no current account, so the model is then given "" as
     * the name.
     */
    public String accountName = "";

    @Override
    public UpdataPasswordModel getModelP() {
        return new UpdataPasswordModel(this);
    }

    @Override
    public void accessSuccess(ResponseBean<UpdataPasswordBean> response) {
        // The base handling runs first. Then the long and refresh tokens from the reply replace
        // those on the account object before it is saved, so the stored account holds the tokens
        // issued with the new password.
        super.accessSuccess(response);

        //更新token
        account.setLonge_token(response.body.getData().getLonge_token());
        account.setRefresh_token(response.body.getData().getRefresh_token());

        //更新数据到本地数据库
        AppDatabase.getInstance().getAccountDao().updateAccount(account);

        // Runs only after the database update has been called, so the page closes after the new
        // tokens are written.
        Navigation.findNavController(submitButton).navigateUp();
    }

    @Override
    public boolean isFixedSize() {
        return false;
    }

    @Override
    public void onConfigChanged() {
        // Sizes the title bar and the first input for the current orientation. Any orientation
        // other than landscape or portrait leaves the layout as it is.
        Configuration config = getResources().getConfiguration();
        int ori = config.orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, 80);
            titleView.setStatusBarVisible(false);
            ViewCalculateUtil.setViewLayoutParam(oldPasswordView, 645, 71, 194, 0, 0, 0);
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
            ViewCalculateUtil.setViewLayoutParam(oldPasswordView, 645, 71, 227, 0, 0, 0);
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
                // The checks run in order: old password present, new password present, new length
                // 6 to 20, confirmation equal, new different from old. The first check that fails
                // shows its toast and returns without sending anything.
                String originalPsw = oldPasswordView.getEditTextString();
                //判断原密码
                if (TextUtils.isEmpty(originalPsw)) {
                    DianchuSdkManager.getInstance()
                            .showToastRes(R.string.sdk_account_update_password_err_tips3);
                    return;
                }

                //判断密码
                String password = newPasswordView.getEditTextString();
                if (TextUtils.isEmpty(password)) {
                    DianchuSdkManager.getInstance()
                            .showToastRes(R.string.sdk_account_register_hint2);
                    return;
                }

                //判断密码长度
                if (password.length() < 6 || password.length() > 20) {
                    DianchuSdkManager.getInstance()
                            .showToastRes(R.string.sdk_account_register_hint2);
                    return;
                }

                //确认密码
                String confirmPsw = confirmPasswordView.getEditTextString();
                if (!password.equals(confirmPsw)) {
                    DianchuSdkManager.getInstance()
                            .showToastRes(R.string.sdk_account_register_tips3);
                    return;
                }

                // Runs after the confirmation check, so both new fields already match here and
                // only the old one needs comparing.
                if (password.equals(originalPsw)) {
                    DianchuSdkManager.getInstance()
                            .showToastRes(R.string.sdk_account_update_password_err_tips5);
                    return;
                }

                // The loading state is shown before the request is reported and sent; the result
                // is handled in accessSuccess.
                loading();
                BehaviorReporter.reportRequest(pageId,
                        "usercenter/dcsdk/ChangePassword", "behavior_0100");
                model.updatePasswordByOldPassword(accountName, originalPsw, password);
            }
        });
    }

    @Override
    public void bindViews() {
        titleView = findViewById(R.id.frag_update_password_title);


        //原密码
        oldPasswordView = findViewById(R.id.frag_update_psw_old_password);

        //新密码
        newPasswordView = findViewById(R.id.frag_update_psw_new_password);
        ViewCalculateUtil.setViewLayoutParam(newPasswordView, 645, 71, 19, 0, 0, 0);

        //确认新密码
        confirmPasswordView = findViewById(R.id.frag_update_password_again);
        ViewCalculateUtil.setViewLayoutParam(confirmPasswordView, 645, 71, 19, 0, 0, 0);

        //提交按钮
        submitButton = findViewById(R.id.frag_update_password_btn);
        ViewCalculateUtil.setViewLayoutParam(submitButton, 585, 64, 69, 0, 39, 39);
        ViewCalculateUtil.setTextSize(submitButton, 30);

        // Called last so that titleView and oldPasswordView are already bound when their
        // orientation-dependent sizes are set.
        onConfigChanged();
    }

    @Override
    public String getPageId() {
        return "page_025";
    }

    @Override
    public void initView() {
        // The account is read once here, and accessSuccess later updates this same object.
        account = DianchuSdkManager.getInstance().getCurrentAccount();
        if (account != null) {
            accountName = account.getAccount();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_updata_password_abroad;
    }
}
