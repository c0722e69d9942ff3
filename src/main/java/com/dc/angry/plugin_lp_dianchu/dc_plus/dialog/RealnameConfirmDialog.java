/*
 * Shows a small real-name confirmation with one button, leaving other dialogs open when shown. The
 * button closes this dialog and has DialogManager show the dialog now on top again. A presenter is
 * created, but this dialog sends no request, and its handleResponse and initView are empty.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import android.view.View;
import android.widget.TextView;

import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.dc_plus.presenter.PlusStringPresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;

public class RealnameConfirmDialog extends BaseMvpDialog<PlusStringPresenter, String> {
    public TextView confirmButton;

    @Override
    public PlusStringPresenter createPresenter() {
        return new PlusStringPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_realname_confirm;
    }

    @Override
    public void initListener() {
        // The click is reported under page_048 with an empty behavior id.
        confirmButton.setOnClickListener(new SafeClickListener(pageId, "") {
            @Override
            public void onSafeClick(View v) {
                DialogManager.getInstance().dismissAndShowTop(RealnameConfirmDialog.this);
            }
        });
    }

    @Override
    public void initData() {
        confirmButton = findViewById(R.id.dc_realname_confirm_btn);
    }

    @Override
    public String createPageId() {
        return "page_048";
    }

    @Override
    public void handleResponse(ResponseBean<String> bean) {

    }

    @Override
    public void initView() {

    }

    @Override
    public boolean shouldDismissOtherDialogs() {
        return false;
    }

    @Override
    public int getDialogType() {
        return TYPE_SMALL;
    }
}
