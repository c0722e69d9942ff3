/*
 * Second step of changing the bound phone: it shows the new phone read-only, requests a captcha
 * sent to it, and submits the change with both the old and the new codes. Every input comes from
 * the arguments that the first step forwards. A flag 101 result only starts the resend countdown.
 * Any other success finishes the activity, deletes the stored account for the old uid, and exits
 * the account. It then shows showPrimaryDialog if other stored accounts remain, otherwise
 * showLoginDialog.
 */
package com.dc.angry.plugin_lp_dianchu.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.dc.angry.abstraction.ui.LTRImageView;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.base.BaseFragment;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.db.AccoutDao;
import com.dc.angry.plugin_lp_dianchu.db.AppDatabase;
import com.dc.angry.plugin_lp_dianchu.db.GameAccountBean;
import com.dc.angry.plugin_lp_dianchu.model.ChangeBindingModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.tools.DialogUtil;
import com.dc.angry.plugin_lp_dianchu.widget.DCEditIconView;
import com.dc.angry.utils.common.NotchUtils;
import com.dc.angry.utils.log.Agl;

import java.util.List;

public class ChangeBindingSecondFrag extends BaseFragment<ChangeBindingModel, String> {
    public DCEditIconView phoneInput;
    public DCEditIconView captchaInput;
    public TextView nextButton;
    public LTRImageView backButton;
    public LTRImageView closeButton;
    public View statusBar;

    /**
     * These fields are filled from the arguments in initView and stay null when there are none.
     */
    public String currentPhone;
    public String newPhone;
    public String currentPhoneCaptcha;
    public String currentAccountToken;
    public String currentAccountUid;

    @Override
    public int getLayoutId() {
        return R.layout.frag_change_binding_second;
    }

    @Override
    public String getPageId() {
        return "page_060";
    }

    @Override
    public ChangeBindingModel getModelP() {
        // Builds a new model on every call. The click handlers below call this method directly, so
        // each request gets its own instance.
        return new ChangeBindingModel(this);
    }

    @Override
    public void bindViews() {
        statusBar = findViewById(R.id.dc_frag_change_binding_second_status);
        phoneInput = findViewById(R.id.frag_change_binding_second_phone);
        captchaInput = findViewById(R.id.frag_change_binding_second_captcha);
        nextButton = findViewById(R.id.frag_change_binding_second_next);
        backButton = findViewById(R.id.frag_change_binding_second_back);
        closeButton = findViewById(R.id.frag_change_binding_second_close);

        onConfigChanged();
    }

    @Override
    public void initView() {
        Bundle args = getArguments();
        // With no arguments, every field stays null and the phone field is left empty.
        if (args == null) {
            return;
        }
        currentPhone = args.getString("current_phone", "");
        newPhone = args.getString("new_phone", "");
        // The code the user entered on the first step, forwarded in that page's arguments.
        currentPhoneCaptcha = args.getString("current_phone_captcha", "");
        currentAccountToken = args.getString("current_account_longe_token", "");
        currentAccountUid = args.getString("current_account_uid", "");

        // Shows the new phone, not the current one, and locks it against editing.
        phoneInput.setEditTextStr(newPhone);
        phoneInput.setEditTextEditable(false);
        Agl.i("ChangeBindingSecondFrag currentPhone %s newPhone:%s", currentPhone, newPhone);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new SafeClickListener(getPageId(), "behavior_0500") {
            @Override
            public void onSafeClick(View v) {
                Navigation.findNavController(v).navigateUp();
            }
        });

        // Close finishes this activity and reopens the user center on DianchuSdkManager's
        // activity. Without an activity, it only goes up one page.
        closeButton.setOnClickListener(new SafeClickListener(getPageId(), "behavior_0501") {
            @Override
            public void onSafeClick(View v) {
                Activity activity = getActivity();
                if (null != activity) {
                    activity.finish();
                    UserCenterActivity.start(DianchuSdkManager.getInstance().getActivity());
                } else {
                    Navigation.findNavController(v).navigateUp();
                }
            }
        });

        nextButton.setOnClickListener(new SafeClickListener(getPageId(), "BEHAVIOR_05902") {
            @Override
            public void onSafeClick(View v) {
                String captchaCode = captchaInput.getEditTextString();
                // An empty code only shows a tip, and no request is made.
                if (TextUtils.isEmpty(captchaCode)) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_code_tips);
                    return;
                }
                loading();
                BehaviorReporter.reportRequest(ChangeBindingSecondFrag.this.pageId, "usercenter/dcsdk/ChangeBindPhone", "behavior_0100");
                // Sends the new phone and its code together with the old phone, the code checked
                // in the first step and the account token.
                getModelP().changePhone(newPhone, captchaCode, currentPhone, currentPhoneCaptcha, currentAccountToken);
            }
        });

        captchaInput.getRightBtn().setOnClickListener(new SafeClickListener(pageId, "BEHAVIOR_05902") {
            @Override
            public void onSafeClick(View v) {
                BehaviorReporter.reportRequest(ChangeBindingSecondFrag.this.pageId, "usercenter/client/GeneratePhoneCaptcha", "behavior_0100");
                loading();
                // The captcha is requested for the new phone number, not the current one.
                getModelP().getCaptchaFormPhone(newPhone);
            }
        });
    }

    @Override
    public void accessSuccess(ResponseBean<String> t) {
        super.accessSuccess(t);
        // Flag 101 is the answer to a captcha request and starts a 60 second resend countdown.
        if (t.flag == 101) {
            captchaInput.startCountDown(60);
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            // The stored entry for the old uid is deleted before the remaining accounts are read,
            // so it cannot count toward the check below.
            AccoutDao accoutDao = AppDatabase.getInstance().getAccountDao();
            accoutDao.deleteAccountByUid(currentAccountUid);
            // Switches the reporting event to login before this page's behavior is reported.
            BehaviorReporter.currentEvent = "login";
            BehaviorReporter.reportPageBehavior(pageId, "behavior_0000");
            // The account is exited after its local record is removed.
            DianchuSdkManager.getInstance().exitAccount(1);
            List<GameAccountBean> accountList = accoutDao.getAccountByTimeSort();
            // A non-empty list of stored accounts leads to showPrimaryDialog; a null or empty list
            // leads to showLoginDialog.
            if (accountList != null && !accountList.isEmpty()) {
                DialogUtil.showPrimaryDialog();
            } else {
                DialogUtil.showLoginDialog();
            }
        }
    }

    @Override
    public boolean isFixedSize() {
        return false;
    }

    @Override
    public void onConfigChanged() {
        // Reads the orientation from the current configuration. The status bar spacer is visible
        // only in portrait on a notched screen.
        int ori = getResources().getConfiguration().orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            statusBar.setVisibility(View.GONE);
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            boolean notchScreen = NotchUtils.hasNotchScreen(getActivity());
            statusBar.setVisibility(notchScreen ? View.VISIBLE : View.GONE);
        }
    }
}
