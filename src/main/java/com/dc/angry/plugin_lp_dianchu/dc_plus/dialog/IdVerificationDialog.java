/*
 * Collects a real name and ID number, checks them locally, and sends them with the current
 * account's longe token through the presenter's model; the reply comes back in handleResponse.
 * initData looks up the views and underlines the link texts, initView reads the token, and
 * initListener wires the clicks, so the view fields must be assigned before the listeners are set.
 * tipsType is fixed at construction and decides what closing does and how the dialog stack is
 * cleared after success. After a reply, the floating ball is brought back, and a result not marked
 * adult starts an addiction check.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.LoginAccountHelper;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.base.FloatBall;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.db.GameAccountBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.PlusIdVerificationBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.presenter.PlusTextPresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.tools.DeviceIdUtil;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.tools.DialogUtil;
import com.dc.angry.plugin_lp_dianchu.widget.CheckBoxView;
import com.dc.angry.plugin_lp_dianchu.widget.DCEditIconView;

/**
 * @Description: 实名认证弹窗
 */

public class IdVerificationDialog extends BaseMvpDialog<PlusTextPresenter, String> {
    /**
     * One of the TYPE_ constants below, set once per instance and read by dismiss, the close
     * button and handleResponse.
     */
    public final int tipsType;
    public ImageView closeButton;
    public DCEditIconView realNameView, idCardView;
    public TextView verifyButton;
    public CheckBoxView agreementCheckBox;
    public TextView agreementText, privacyText, userAgreementText, helpText;
    /**
     * Stays empty when initView finds no current account, and is passed unchanged as the third
     * argument of verifyIdentity.
     */
    public String longeToken = "";
    public static final int TYPE_ACCOUNT_LOGIN = 0;
    public static final int TYPE_FIRST_LOGIN = 1;
    public static final int TYPE_FORCED_LOGIN = 2;
    public static final int TYPE_RETURN_DIALOG = 3;
    public static final int TYPE_SUCCESS_CALLBACK = 4;
    public static final int TYPE_LOGOUT = 5;
    /**
     * Called only for TYPE_SUCCESS_CALLBACK after a reply; it may be null, which handleResponse
     * checks before calling it.
     */
    public Action0 successCallback;

    public IdVerificationDialog(int tipsType) {
        this.tipsType = tipsType;
    }
    public IdVerificationDialog(Context context, int tipsType) {
        super(context);
        this.tipsType = tipsType;
    }
    /**
     * Only this constructor sets successCallback; the other constructors leave it null.
     */
    public IdVerificationDialog(Context context, int tipsType, int theme, Action0 callback) {
        super(context, theme);
        this.tipsType = tipsType;
        this.successCallback = callback;
    }
    @Override
    public void dismiss() {
        // Closing from the return flow restores the floating ball, and the isShowing check keeps
        // it from being shown a second time.
        super.dismiss();
        if (tipsType == TYPE_RETURN_DIALOG && !FloatBall.getInstance().isShowing()) {
            FloatBall.getInstance().showBall();
        }
    }
    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_id_verification;
    }
    @Override
    public int getDialogType() {
        return TYPE_LARGE;
    }
    @Override
    public void initView() {
        // The token is read once at setup, so an account change after this point is not reflected
        // in the request.
        GameAccountBean account = DianchuSdkManager.getInstance().getCurrentAccount();
        if (account != null) {
            longeToken = account.getLonge_token();
        }
    }
    @Override
    public void initListener() {
        closeButton.setOnClickListener(new SafeClickListener(pageId, "behavior_6026") {
            @Override
            public void onSafeClick(View v) {
                BehaviorBean behaviorBean = new BehaviorBean();
                // Account, first and forced login close either by confirming (quick login) or by
                // signing out with exitAccount(1) and going back to the primary dialog; first and
                // forced login also end the page and start the login behavior first. The return
                // flow pops only this dialog, and the callback and logout types end the page and
                // dismiss it.
                switch (tipsType) {
                    case TYPE_ACCOUNT_LOGIN:
                        if (DianchuSdkManager.getInstance().isQuickLogin()) {
                            // Quick login keeps this dialog open and stacks the exit confirmation
                            // on top of it.
                            DialogManager.getInstance().postShowDialog(new InterceptBackDialog());
                        } else {
                            DianchuSdkManager.getInstance().exitAccount(1);
                            hide();
                            DialogUtil.showPrimaryDialog();
                        }
                        break;
                    case TYPE_FIRST_LOGIN:
                    case TYPE_FORCED_LOGIN:
                        BehaviorReporter.endPage(pageId);
                        BehaviorReporter.currentEvent = "login";
                        behaviorBean.behavior_id = "behavior_0000";
                        BehaviorReporter.startBehavior(behaviorBean);
                        if (DianchuSdkManager.getInstance().isQuickLogin()) {
                            DialogManager.getInstance().postShowDialog(new InterceptBackDialog());
                        } else {
                            DianchuSdkManager.getInstance().exitAccount(1);
                            hide();
                            DialogUtil.showPrimaryDialog();
                        }
                        break;
                    case TYPE_RETURN_DIALOG:
                        DialogManager.getInstance().dismissAndShowTop(IdVerificationDialog.this);
                        break;
                    case TYPE_SUCCESS_CALLBACK:
                    case TYPE_LOGOUT:
                        BehaviorReporter.endPage(pageId);
                        dismiss();
                        break;
                }
            }
        });
        agreementText.setOnClickListener(new SafeClickListener("", null) {
            @Override
            public void onSafeClick(View v) {
                // Tapping the label flips the box, so an unchecked box becomes checked and a
                // checked one becomes unchecked.
                agreementCheckBox.setCheckStatus(!agreementCheckBox.isChecked());
            }
        });
        privacyText.setOnClickListener(new SafeClickListener(pageId, "") {
            @Override
            public void onSafeClick(View v) {
                LoginAccountHelper.showUserAgreement(DianchuSdkManager.getInstance().getActivity());
            }
        });
        userAgreementText.setOnClickListener(new SafeClickListener(pageId, "") {
            @Override
            public void onSafeClick(View v) {
                LoginAccountHelper.showPrivacyPolicy(DianchuSdkManager.getInstance().getActivity());
            }
        });
        verifyButton.setOnClickListener(new SafeClickListener(pageId, "behavior_6025") {
            @Override
            public void onSafeClick(View v) {
                // The checks run in order and stop at the first failure with a toast: agreement
                // (skipped when flag is set), non-empty name, non-empty ID, then ID format. An
                // empty ID and a malformed one show the same message. Example: a name with an
                // empty ID field shows sdk_id_num_error and sends nothing.
                if (!agreementCheckBox.isChecked() && !flag) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.dc_account_register_tips4);
                    return;
                }
                if (TextUtils.isEmpty(realNameView.getEditTextString())) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_real_name);
                    return;
                }
                if (TextUtils.isEmpty(idCardView.getEditTextString())) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_id_num_error);
                    return;
                }
                if (!DeviceIdUtil.isValidIdNumber(idCardView.getEditTextString())) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_id_num_error);
                    return;
                }
                // Loading is shown and the request is reported under this page before the model
                // sends the name, ID and token.
                showLoadingSafely();
                BehaviorReporter.reportRequest(pageId, "usercenter/client/IdentityBingLimitAge", "behavior_0100");
                presenter.getModel().verifyIdentity(realNameView.getEditTextString(), idCardView.getEditTextString(), longeToken);
            }
        });

        helpText.setOnClickListener(new SafeClickListener(pageId, "behavior_01203") {
            @Override
            public void onSafeClick(View v) {
                DianchuSdkManager.getInstance().showCustomerService();
            }
        });
    }
    @Override
    public void initData() {
        closeButton = findViewById(R.id.dc_dialog_id_verification_close);
        realNameView = findViewById(R.id.dc_dialog_id_verification_realname);
        idCardView = (DCEditIconView) findViewById(R.id.dc_dialog_id_verification_idcard);
        verifyButton = findViewById(R.id.dc_dialog_id_verification_verfiy);
        agreementCheckBox = findViewById(R.id.dc_dialog_id_verification_box1);
        agreementText = findViewById(R.id.dc_dialog_id_verification_tv1);
        privacyText = findViewById(R.id.dc_dialog_id_verification_tv2);
        SpannableStringBuilder spannable = new SpannableStringBuilder(privacyText.getText());
        // The underline covers the whole label, and SPAN_EXCLUSIVE_INCLUSIVE would also underline
        // any text appended at its end.
        spannable.setSpan(new UnderlineSpan(), 0, privacyText.getText().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        privacyText.setText(spannable);
        userAgreementText = findViewById(R.id.dc_dialog_id_verification_tv4);
        SpannableStringBuilder userAgreementBuilder = new SpannableStringBuilder(userAgreementText.getText());
        userAgreementBuilder.setSpan(new UnderlineSpan(), 0, userAgreementText.getText().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        userAgreementText.setText(userAgreementBuilder);
        helpText = findViewById(R.id.dc_dialog_id_verification_help);
        DianchuSdkManager.getInstance().underlineText(helpText);
        // With flag set, the agreement group is hidden and the box is pre-checked, so the verify
        // button's agreement check also passes.
        if (flag) {
            findViewById(R.id.dc_dialog_id_verification_group).setVisibility(View.GONE);
            agreementCheckBox.setCheckStatus(true);
        }

    }
    @Override
    public PlusTextPresenter createPresenter() {
        return new PlusTextPresenter();
    }
    @Override
    public String createPageId() {
        return "page_012";
    }
    @Override
    public void handleResponse(ResponseBean<String> responseBean) {
        // Pending main-handler callbacks are cancelled before the dialogs change.
        DianchuSdkManager.getInstance().cancelMainHandlerCallbacks();
        // The callback type runs its callback and closes only this dialog. Every other type clears
        // the whole dialog stack and shows the floating ball if it is hidden.
        if (tipsType == TYPE_SUCCESS_CALLBACK) {
            if (successCallback != null) {
                successCallback.call();
            }
            DialogManager.getInstance().dismissDialog(this);

        } else {
            DialogManager.getInstance().dismissAll();
            if (!FloatBall.getInstance().isShowing()) {
                FloatBall.getInstance().showBall();
            }
        }
        // The ball is shown again 15 ms later on the main handler, whatever tipsType is.
        DianchuSdkManager.getInstance().getMainHandler().postDelayed(() -> FloatBall.getInstance().showBall(), 15);
        // The body is parsed as JSON, and any is_adult other than 1, such as 0, starts the
        // addiction check.
        PlusIdVerificationBean bean = JSON.parseObject(responseBean.body, PlusIdVerificationBean.class);
        PlusIdVerificationBean.DataEntity data = bean.getData();
        if (data.is_adult != 1) {
            DianchuSdkManager.getInstance().checkUserAddiction();
        }
    }
}
