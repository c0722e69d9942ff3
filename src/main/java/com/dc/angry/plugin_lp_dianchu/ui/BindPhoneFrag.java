/*
 * Screen that binds a phone number to the current account and hands the outcome to a waiting
 * caller. Asking for a code takes two requests: the model first looks up which accounts already
 * use the number, and a captcha is requested only if none do or the only match is the current
 * account. accessSuccess routes each response by flag and then by request path. On a finished bind
 * it stores the number on the cached account and in the local database. returnResult is the exit
 * for the title back button, the back key and a finished bind. It completes a pending string await
 * from DianchuSdkManager and closes the activity, or else navigates back.
 */
package com.dc.angry.plugin_lp_dianchu.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.alibaba.fastjson.JSON;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.base.BaseFragment;
import com.dc.angry.plugin_lp_dianchu.bean.AccountTypeBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.db.AppDatabase;
import com.dc.angry.plugin_lp_dianchu.db.GameAccountBean;
import com.dc.angry.plugin_lp_dianchu.model.BindPhoneModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.tools.DeviceIdUtil;
import com.dc.angry.plugin_lp_dianchu.widget.EditerIconView;
import com.dc.angry.plugin_lp_dianchu.widget.UsercenterTitleView;
import com.dc.angry.utils.common.NotchUtils;
import com.dc.angry.utils.common.UIUtils;
import com.dc.angry.utils.common.ViewCalculateUtil;

/**
 * 绑定手机号
 */
public class BindPhoneFrag extends BaseFragment<BindPhoneModel, String> {
    public UsercenterTitleView titleView;
    public EditerIconView phoneInput, codeInput;
    public TextView submitButton;
    /**
     * Set in initView and reused for the bind token, the uid comparison and the database update.
     */
    public GameAccountBean account;

    @Override
    public int getLayoutId() {
        return R.layout.frag_bind_phone;
    }

    @Override
    public void initView() {
        // Captured once here, so later clicks and responses all work on this same account object.
        account = DianchuSdkManager.getInstance().getCurrentAccount();
    }

    @Override
    public void bindViews() {
        titleView = findViewById(R.id.frag_usercenter_title);
        phoneInput = findViewById(R.id.frag_bind_phone);
        codeInput = (EditerIconView) findViewById(R.id.frag_bind_phone_tick);
        // Same fixed size and margins as the email screen; the phone field is placed per
        // orientation in onConfigChanged.
        ViewCalculateUtil.setViewLayoutParam(codeInput, 645, 71, 19, 0, 0, 0);
        submitButton = findViewById(R.id.frag_bind_phone_tv);
        ViewCalculateUtil.setViewLayoutParam(submitButton, 585, 64, 69, 0, 0, 0);
        ViewCalculateUtil.setTextSize(submitButton, 30);
        onConfigChanged();
    }

    @Override
    public boolean isFixedSize() {
        return false;
    }

    @Override
    public void onConfigChanged() {
        if (sourceType == Configuration.ORIENTATION_LANDSCAPE) {
            ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, 80);
            titleView.setStatusBarVisible(false);
            ViewCalculateUtil.setViewLayoutParam(phoneInput, 645, 71, 94, 0, 0, 0);
        } else if (sourceType == Configuration.ORIENTATION_PORTRAIT) {
            int statusBarHeight = UIUtils.getUIUtils().getSystemBarHeight(context);
            boolean hasNotch = NotchUtils.hasNotchScreen(getActivity());
            // On a notched portrait screen the title grows by the system bar height, e.g. 80 + 50
            // = 130; otherwise it stays at 80.
            if (hasNotch) {
                ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, 80 + statusBarHeight);
            } else {
                ViewCalculateUtil.setViewGroupLayoutParam(titleView, ViewGroup.LayoutParams.MATCH_PARENT, 80);
            }
            titleView.setStatusBarVisible(hasNotch);
            ViewCalculateUtil.setViewLayoutParam(phoneInput, 645, 71, 101, 0, 0, 0);
        }
    }

    @Override
    public String getPageId() {
        return "page_023";
    }

    /**
     * Returning true claims back presses for this page, so onBackPressed below can end it through
     * returnResult.
     */
    @Override
    public boolean interceptBackPressed() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Returns an empty string, as the title back button does, whereas a completed bind returns
        // the response body.
        returnResult("");
    }

    @Override
    public void initData() {
        titleView.findViewById(R.id.view_back).setOnClickListener(new SafeClickListener(pageId, "behavior_0500") {
            @Override
            public void onSafeClick(View v) {
                returnResult("");
            }
        });
        codeInput.getRightTv().setOnClickListener(new SafeClickListener(pageId, "behavior_6053") {
            @Override
            public void onSafeClick(View v) {
                String phone = phoneInput.getEditTextString();
                if (!DeviceIdUtil.isValidPhone(phone)) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_phone_tips);
                } else {
                    // The path reported here is the account lookup, not the captcha request;
                    // accessSuccess sends the captcha request once the lookup allows it.
                    BehaviorReporter.reportRequest(BindPhoneFrag.this.pageId, "usercenter/dcsdk/GetLoginTypeByAccount", "behavior_0100");
                    model.getAccountLoginTypeFromPhone(phoneInput.getEditTextString());
                }
            }
        });
        submitButton.setOnClickListener(new SafeClickListener(pageId, "behavior_6054") {
            @Override
            public void onSafeClick(View v) {
                String phone = phoneInput.getEditTextString();
                if (!DeviceIdUtil.isValidPhone(phone)) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_phone_tips);
                } else {
                    String code = codeInput.getEditTextString();
                    if (TextUtils.isEmpty(code)) {
                        DianchuSdkManager.getInstance().showToastRes(R.string.sdk_code_tips);
                    } else {
                        // The loading state is shown before the bind request goes out.
                        loading();
                        BehaviorReporter.reportRequest(BindPhoneFrag.this.pageId, "usercenter/dcsdk/BindPhone", "behavior_0100");
                        model.bindPhone(phoneInput.getEditTextString(), codeInput.getEditTextString(), account.getLonge_token());
                    }
                }

            }
        });
    }

    @Override
    public void accessSuccess(ResponseBean<String> responseBean) {
        super.accessSuccess(responseBean);
        // Checked first, so a flag of 101 starts the countdown whatever request the response came
        // from.
        if (responseBean.flag == 101) {
            codeInput.startCountdown(60);
        } else if ("usercenter/dcsdk/GetLoginTypeByAccount".equals(responseBean.requestPath)) {
            // The lookup's raw JSON is parsed into AccountTypeBean to read the uids tied to the
            // number.
            AccountTypeBean typeBean = JSON.parseObject(responseBean.dataStr, AccountTypeBean.class);
            AccountTypeBean.DataEntity data = typeBean.getData();
            // A non-empty uid on the phone's own user info means the number is already bound, so
            // no code is sent.
            if (!TextUtils.isEmpty(data.phone_user_info.uid)) {
                DianchuSdkManager.getInstance().showToastRes(R.string.dc_phone_bind_tips);
            } else {
                String accountUid = data.account_user_info.uid;
                // An account uid that is set and differs from the current account's uid also
                // blocks the request. For example, with current uid A, a lookup uid of B shows the
                // second tip, while A or an empty uid lets the captcha request go out.
                if (!TextUtils.isEmpty(accountUid) && !accountUid.equals(account.getUid())) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.dc_phone_bind_tips1);
                } else {
                    BehaviorReporter.reportRequest(pageId, "usercenter/client/GeneratePhoneCaptcha", "behavior_0100");
                    model.getCaptcha(phoneInput.getEditTextString());
                }
            }
        } else {
            // Any other response is handled as a finished bind.
            UserCenterFrag.needRefresh = true;
            // The body is stored as both user name and phone number, and the account is then saved
            // through the account DAO.
            account.setUser_name(responseBean.body);
            account.setPhoneNum(responseBean.body);
            AppDatabase.getInstance().getAccountDao().updateAccount(account);
            returnResult(responseBean.body);
        }
    }

    /**
     * Reports the result and leaves the page. With a pending await, it completes the await with
     * msg, clears it and finishes the hosting activity; without one, it navigates up.
     */
    public final void returnResult(String msg) {
        //绑定完成回调
        IAwait<String> aHalt = DianchuSdkManager.getInstance().getStringAwait();
        if (aHalt != null) {
            aHalt.onSuccess(msg);
            // Cleared after use so a later exit cannot complete the same await again.
            DianchuSdkManager.getInstance().setStringAwait(null);
            Activity aty = getActivity();
            // getActivity can be null once the fragment is detached, so finishing is skipped in
            // that case.
            if (aty != null) {
                aty.finish();
            }
        } else {
            Navigation.findNavController(submitButton).navigateUp();
        }
    }

    @Override
    public BindPhoneModel getModelP() {
        return new BindPhoneModel(this);
    }
}
