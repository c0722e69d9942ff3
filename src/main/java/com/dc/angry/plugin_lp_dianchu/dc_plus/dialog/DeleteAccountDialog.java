/*
 * Asks the user to confirm account deletion and reports the answer through the constructor's
 * callback. Confirm sends true; cancel, or any other dismissal, sends false. The answered flag
 * links the buttons to the dismiss override, so a button press stops dismiss from sending an extra
 * false. shouldDismissOtherDialogs returns false, so other dialogs are not cleared when this one
 * shows.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import android.view.View;
import android.widget.TextView;

import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;

public class DeleteAccountDialog extends BaseMvpDialog<BasePresenter, String> {

    /**
     * May be null. Every call site in this class checks it before calling it.
     */
    public final Action1<Boolean> callback;
    public TextView confirmButton;
    public TextView cancelButton;
    /**
     * Set by either button before it dismisses the dialog and never reset. After a button press,
     * dismiss() no longer calls the callback.
     */
    private boolean answered;

    public DeleteAccountDialog(Action1<Boolean> callback) {
        this.callback = callback;
    }

    /**
     * A dismissal not already answered by a button calls the callback with false after the base
     * dismiss.
     */
    @Override
    public void dismiss() {
        // The base dismiss runs first, so the callback runs only after the dialog's own dismissal.
        super.dismiss();
        if (callback != null && !answered){
            callback.call(false);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_delete_account_tips;
    }

    @Override
    public void initListener() {
        confirmButton.setOnClickListener(new SafeClickListener(pageId, "BEHAVIOR_6091") {
            @Override
            public void onSafeClick(View v) {
                // Set before dismissAndShowTop, so that if that path reaches dismiss(), the
                // override sees the answer and does not follow true with a false.
                answered = true;
                if (callback != null){
                    callback.call(true);
                }
                DialogManager.getInstance().dismissAndShowTop(DeleteAccountDialog.this);
            }
        });
        cancelButton.setOnClickListener(new SafeClickListener(pageId, "BEHAVIOR_6092") {
            @Override
            public void onSafeClick(View v) {
                // Same ordering as confirm. Without it, a dismiss() reached through
                // dismissAndShowTop would call the callback with false a second time.
                answered = true;
                if (callback != null){
                    callback.call(false);
                }
                DialogManager.getInstance().dismissAndShowTop(DeleteAccountDialog.this);
            }
        });
    }

    @Override
    public void initData() {
        confirmButton = findViewById(R.id.dc_dialog_delete_account_ok);
        cancelButton = findViewById(R.id.dc_dialog_delete_account_cancel);
    }

    @Override
    public String createPageId() {
        return "page_046";
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void handleResponse(ResponseBean<String> responseBean) {

    }

    @Override
    public void initView() {

    }

    @Override
    public int getDialogType() {
        return TYPE_SMALL;
    }

    @Override
    public boolean shouldDismissOtherDialogs() {
        return false;
    }
}
