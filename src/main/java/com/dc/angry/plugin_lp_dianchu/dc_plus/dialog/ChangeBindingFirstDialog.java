/*
 * Handles the first step of changing a bound phone: the old phone is shown read-only and the
 * captcha button asks the presenter for a code. Next opens ChangeBindingSecondDialog with the old
 * phone, the typed captcha and the new phone. A flag-101 response starts the captcha countdown;
 * other flags are ignored here. Back dismisses only the top dialog, while close dismisses all
 * dialogs held by DialogManager.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.PlusChangeBindingFirstBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.presenter.BindingChangePresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.widget.DCEditIconView;

public class ChangeBindingFirstDialog extends BaseMvpDialog<BindingChangePresenter, PlusChangeBindingFirstBean> {
    public ImageView backButton;
    public ImageView closeButton;
    public DCEditIconView phoneView;
    public DCEditIconView captchaView;
    public TextView nextButton;
    public final String oldPhone;
    public final String newPhone;

    public ChangeBindingFirstDialog(Context context, String oldPhone, String newPhone) {
        // Both phone numbers are fixed at construction and carried unchanged into the second
        // dialog.
        super(context);
        this.oldPhone = oldPhone;
        this.newPhone = newPhone;
    }

    @Override
    public BindingChangePresenter createPresenter() {
        // Reuses a presenter already set on the dialog, cast to BindingChangePresenter, and
        // creates one only when none exists.
        return presenter == null ? new BindingChangePresenter() : (BindingChangePresenter) presenter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_change_binding_first;
    }

    @Override
    public void initView() {
        // The old phone is shown but cannot be edited; newPhone is never displayed here, only
        // passed on.
        phoneView.setEditTextStr(oldPhone);
        phoneView.setEditTextEditable(false);
    }

    @Override
    public void initListener() {
        // These three listeners call createPageId() directly, which gives page_058, while the
        // captcha button below uses the pageId field.
        backButton.setOnClickListener(new SafeClickListener(createPageId(), "behavior_0500") {
            @Override
            public void onSafeClick(View v) {
                DialogManager.getInstance().dismissTop();
            }
        });
        closeButton.setOnClickListener(new SafeClickListener(createPageId(), "behavior_0501") {
            @Override
            public void onSafeClick(View v) {
                DialogManager.getInstance().dismissAll();
            }
        });

        nextButton.setOnClickListener(new SafeClickListener(createPageId(), "BEHAVIOR_05902") {
            @Override
            public void onSafeClick(View v) {
                // The captcha is only checked for emptiness here before the second dialog is
                // posted with it.
                if (TextUtils.isEmpty(captchaView.getEditTextString())) {
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_code_tips);
                    return;
                }
                // The new dialog is posted through DialogManager without dismissing this one
                // first.
                DialogManager.getInstance().postShowDialog(new ChangeBindingSecondDialog(
                        ChangeBindingFirstDialog.this.getContext(), oldPhone, captchaView.getEditTextString(), newPhone));
            }
        });
        // The captcha button reports the request, shows the spinner and calls onLogout with the
        // long token. getCurrentAccount() must be non-null at this point.
        captchaView.getRightBtn().setOnClickListener(new SafeClickListener(pageId, "BEHAVIOR_05902") {
            @Override
            public void onSafeClick(View v) {
                BehaviorReporter.reportRequest(pageId, "usercenter/client/GenerateTokenCaptcha",
                        "behavior_0100");
                showLoadingSafely();
                presenter.onLogout(DianchuSdkManager.getInstance().getCurrentAccount().getLonge_token());
            }
        });
    }

    @Override
    public void initData() {
        backButton = findViewById(R.id.dc_dialog_change_binding_first_back);
        closeButton = findViewById(R.id.dc_dialog_change_binding_first_close);
        nextButton = findViewById(R.id.dc_dialog_change_binding_first_next);
        phoneView = findViewById(R.id.dc_dialog_change_binding_first_phone);
        captchaView = findViewById(R.id.dc_dialog_change_binding_first_captcha);
    }

    @Override
    public String createPageId() {
        return "page_058";
    }

    @Override
    public void handleResponse(ResponseBean<PlusChangeBindingFirstBean> responseBean) {
        // Example: a flag 101 response calls startCountDown(60) on the captcha field; any other
        // flag leaves the field untouched.
        if (responseBean.flag == 101) {
            captchaView.startCountDown(60);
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
