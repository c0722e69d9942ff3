/*
 * First screen of the phone rebinding flow: it takes a new phone number and checks it with
 * DeviceIdUtil.isValidPhone. On success it queues a ChangeBindingFirstDialog carrying the current
 * phone from the constructor and the typed number; an invalid number only shows a tip. Views are
 * looked up in initData, which must run before initListener attaches handlers to them. Back closes
 * only this dialog.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.PlusChangeBindingTipsBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.presenter.PlusChangeBindingTipsPresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.tools.DeviceIdUtil;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.widget.DCEditIconView;

public class ChangeBindingTipsDialog extends BaseMvpDialog<PlusChangeBindingTipsPresenter, PlusChangeBindingTipsBean> {

    public ImageView backButton;
    public DCEditIconView phoneEdit;
    public TextView nextButton;
    /**
     * currentPhone is the number given to the constructor and is handed on to the next step
     * unchanged.
     */
    public String currentPhone,pendingPhone;
    public ChangeBindingTipsDialog(Context context, String currentPhone) {
        super(context);
        this.currentPhone = currentPhone;
    }

    @Override
    public PlusChangeBindingTipsPresenter createPresenter() {
        // Hands back an existing presenter when there is one, otherwise builds a new one.
        if (presenter == null) {
            return new PlusChangeBindingTipsPresenter();
        } else {
            return presenter;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_change_binding_tips;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(new SafeClickListener(createPageId(), "behavior_0500") {
            @Override
            public void onSafeClick(View v) {
                // Closes only the top dialog, leaving whatever lies beneath it.
                DialogManager.getInstance().dismissTop();
            }
        });
        nextButton.setOnClickListener(new SafeClickListener(createPageId(), "BEHAVIOR_05801") {
            @Override
            public void onSafeClick(View v) {
                // The field text is read once to validate and again to pass on; both reads happen
                // in the same click, so they see the same text.
                if(DeviceIdUtil.isValidPhone(phoneEdit.getEditTextString())){
                    // Queues the next step with the current number first and the newly typed
                    // number second.
                    DialogManager.getInstance().postShowDialog(new ChangeBindingFirstDialog(getContext(),currentPhone,phoneEdit.getEditTextString()));
                }else{
                    DianchuSdkManager.getInstance().showToastRes(R.string.sdk_phone_tips);
                }
            }
        });
    }

    @Override
    public void initData() {
        backButton = findViewById(R.id.dc_dialog_change_binding_bottom_tips_back);
        nextButton = findViewById(R.id.dc_dialog_change_binding_tips_next);
        phoneEdit = findViewById(R.id.dc_dialog_change_binding_tips_phone);
    }

    @Override
    public boolean shouldDismissOtherDialogs() {
        // Keeps dialogs already on screen open when this one appears.
        return false;
    }

    @Override
    public String createPageId() {
        // Page id given to each SafeClickListener built in initListener, together with that
        // listener's behavior code.
        return "page_060";
    }

    @Override
    public void handleResponse(ResponseBean<PlusChangeBindingTipsBean> responseBean) {
    }

    @Override
    public int getDialogType() {
        return TYPE_MEDIUM;
    }
}
