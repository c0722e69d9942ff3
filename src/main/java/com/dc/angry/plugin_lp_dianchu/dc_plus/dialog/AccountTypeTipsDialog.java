/*
 * Shows a small account-type tips page with two actions: back closes it and the help text opens
 * customer service. initData binds both views and underlines the help text; there is no presenter,
 * and handleResponse ignores its data.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;

/**
 * 账号类型提示页面
 */
public class AccountTypeTipsDialog extends BaseMvpDialog<BasePresenter, String> {

    public ImageView backButton;
    public TextView helpView;

    /**
     * No presenter. This dialog sends no requests and its handleResponse does nothing.
     */
    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_account_type_check_tips;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(new SafeClickListener(pageId, "behavior_0500") {
            @Override
            public void onSafeClick(View v) {
                // Unlike the back buttons in the other dialogs here, which call dismissTop(), this
                // one passes the dialog itself to dismissAndShowTop.
                DialogManager.getInstance().dismissAndShowTop(AccountTypeTipsDialog.this);
            }
        });
        helpView.setOnClickListener(new SafeClickListener(pageId, "BEHAVIOR_05101") {
            @Override
            public void onSafeClick(View v) {
                DianchuSdkManager.getInstance().showCustomerService();
            }
        });
    }

    @Override
    public String createPageId() {
        return "page_051";
    }

    @Override
    public void initData() {
        backButton = findViewById(R.id.dc_dialog_account_type_tips_back);
        helpView = findViewById(R.id.dc_dialog_account_type_tips_help);
        DianchuSdkManager.getInstance().underlineText(helpView, false);
    }

    @Override
    public void handleResponse(ResponseBean<String> data) {

    }

    @Override
    public boolean shouldDismissOtherDialogs() {
        return false;
    }

    @Override
    public int getDialogType() {
        // TYPE_SMALL, while the other dialogs here use TYPE_MEDIUM.
        return TYPE_SMALL;
    }
}
