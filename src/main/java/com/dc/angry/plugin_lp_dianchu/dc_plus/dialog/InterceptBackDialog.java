/*
 * Asks the user to confirm leaving login. Exit clears every managed dialog and quits the app,
 * while cancel removes only this dialog and shows the one beneath. It has no presenter, page id or
 * response handling, and it leaves other dialogs open when shown, so the dialog it interrupted can
 * come back.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import android.content.Context;
import android.widget.TextView;

import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.utils.common.AppUtils;

/**
 * @Description: 登录拦截二次确认
 */

public class InterceptBackDialog extends BaseMvpDialog<BasePresenter, String> {
    public TextView cancelButton, exitButton;
    public InterceptBackDialog() {
    }
    public InterceptBackDialog(Context context) {
        super(context);
    }
    @Override
    public int getLayoutId() {
        return R.layout.dc_dailog_intercept_back;
    }
    @Override
    public int getDialogType() {
        return TYPE_SMALL;
    }
    @Override
    public void initView() {

    }
    @Override
    public void initListener() {
        exitButton.setOnClickListener(v -> {
            DialogManager.getInstance().dismissAll();
            AppUtils.exitApp();
        });
        cancelButton.setOnClickListener(v -> {
            // Cancel removes this instance and shows the dialog now on top, which is the one that
            // opened the confirmation.
            DialogManager.getInstance().dismissAndShowTop(this);
        });
    }
    @Override
    public void initData() {
        cancelButton = findViewById(R.id.dc_dialog_intercept_back_cancel);
        exitButton = (TextView) findViewById(R.id.dc_dialog_intercept_back_exit);
    }
    @Override
    public String createPageId() {
        return "";
    }
    @Override
    public boolean shouldDismissOtherDialogs() {
        return false;
    }
    @Override
    public BasePresenter createPresenter() {
        return null;
    }
    @Override
    public void handleResponse(ResponseBean<String> responseBean) {

    }
}
