/*
 * Shows a tips dialog that, on opening, sets the reported event to pay and starts a behavior
 * record for its page. Its only button opens the user center and closes every dialog. initData
 * must run before initListener, because the listener is attached to the button that initData looks
 * up.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import android.view.View;
import android.widget.TextView;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.SafeClickListener;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;
import com.dc.angry.plugin_lp_dianchu.ui.UserCenterActivity;

public class ConsumptionTipsDialog extends BaseMvpDialog<BasePresenter, String> {

    public TextView okButton;

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_consumption_tips;
    }

    @Override
    public void initView() {
        // currentEvent is a static field on BehaviorReporter, so the value stays set for other
        // code after this dialog closes, until something reassigns it.
        BehaviorReporter.currentEvent = "pay";
        BehaviorBean bean = new BehaviorBean();
        bean.behavior_id = "behavior_0001";
        bean.page_id = pageId;
        // The same pageId is passed to the button's SafeClickListener, so both records belong to
        // this dialog's page.
        BehaviorReporter.startBehavior(bean);
    }

    @Override
    public void initListener() {
        okButton.setOnClickListener(new SafeClickListener(pageId, "behavior_6033") {
            @Override
            public void onSafeClick(View v) {
                // Opens the user center from the SDK manager's current activity with navigation
                // type 22, then asks DialogManager to dismiss all its dialogs.
                UserCenterActivity.startWithNavigationType(DianchuSdkManager.getInstance().getActivity(), 22);
                DialogManager.getInstance().dismissAll();
            }
        });
    }

    @Override
    public void initData() {
        okButton = findViewById(R.id.dc_dialog_consumption_tip_ok);
    }

    @Override
    public String createPageId() {
        return "page_014";
    }

    @Override
    public BasePresenter createPresenter() {
        // This dialog sends no requests, so no presenter is created and handleResponse has nothing to
        // handle.
        return null;
    }

    @Override
    public void handleResponse(ResponseBean<String> responseBean) {

    }

    @Override
    public int getDialogType() {
        return TYPE_MEDIUM;
    }
}
