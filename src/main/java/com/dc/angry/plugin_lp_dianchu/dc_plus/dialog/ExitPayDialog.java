/*
 * Asks the user to confirm leaving payment, in a small dialog that leaves other dialogs open when
 * shown. initData binds the two buttons, initView reports a page_029 UI event, and initListener
 * wires them. Continue reports a page_026 event with behavior_0600 and closes only this dialog.
 * Exit ends the page_029 behavior, closes this dialog and then asks DialogManager to close every
 * dialog.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.BaseDialog2;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;

public class ExitPayDialog extends BaseDialog2 {
    public TextView exitButton;
    public TextView continueButton;

    public ExitPayDialog(Activity mActivity) {
        super(mActivity, R.style.MyDialog);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_exit_pay;
    }

    @Override
    public void initView() {
        BehaviorBean bean = new BehaviorBean("page_029");
        bean.behaviorType = "ui";
        BehaviorReporter.processingEvent(BehaviorReporter.currentEvent, bean);
    }

    @Override
    public int getDialogType() {
        return TYPE_SMALL;
    }

    @Override
    public boolean shouldDismissOtherDialogs() {
        return false;
    }

    @Override
    public void initListener() {
        continueButton.setOnClickListener(new SafeClickListener("page_029", "behavior_6065") {
            @Override
            public void onSafeClick(View v) {
                BehaviorBean bean = new BehaviorBean("page_026");
                bean.behaviorType = "ui";
                bean.behavior_id = "behavior_0600";
                BehaviorReporter.processingEvent(BehaviorReporter.currentEvent, bean);
                // Only this confirmation closes, so the pay dialog beneath stays open and the user
                // can still pick a channel and pay.
                dismiss();
            }
        });
        exitButton.setOnClickListener(new SafeClickListener("page_029", "behavior_6064") {
            @Override
            public void onSafeClick(View v) {
                BehaviorBean bean = new BehaviorBean();
                bean.behavior_id = "behavior_9999";
                bean.page_id = "page_029";
                BehaviorReporter.endBehavior(bean);
                dismiss();
                // Runs after this dialog's own dismiss, so any dialog still open beneath is closed
                // as well, such as the PayDialog that opens this confirmation.
                DialogManager.getInstance().dismissAll();
            }
        });
    }

    @Override
    public void initData() {
        exitButton = findViewById(R.id.dc_dialog_pay_exit);
        continueButton = findViewById(R.id.dc_dialog_paying);
    }

    /**
     * Left empty, so the back action does nothing while this confirmation is shown.
     */
    @Override
    public void onBackAction() {

    }
}
