/*
 * Shows a tips screen that asks QuickGamePresenter for quick-game account data as soon as its view
 * is set up. A successful response saves the returned account through DianchuSdkManager and then
 * logs out. Failures end in one of four ways: a logout, a silent stop, the caller's callback after
 * every dialog closes, or an account-changed notice. The window cannot be cancelled by touching
 * outside it.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.dialog;

import android.content.Context;

import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.LoginAccountHelper;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.BaseDialog2;
import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.dc_plus.presenter.QuickGamePresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;
import com.dc.angry.plugin_lp_dianchu.tools.DialogManager;

public class QuickLoginTipsDialog extends BaseMvpDialog<QuickGamePresenter, QuickGameBean> {

    /**
     * Optional. When it is null, errors that get past the earlier checks end in
     * LoginAccountHelper.notifyAccountChanged(false).
     */
    public final Action1<ResponseErrBean> callback;

    public QuickLoginTipsDialog(Context context, Action1<ResponseErrBean> callback) {
        super(context, R.style.MyDialog1);
        this.callback = callback;
    }

    @Override
    public QuickGamePresenter createPresenter() {
        return new QuickGamePresenter("");
    }

    @Override
    public void handleResponse(ResponseBean<QuickGameBean> bean) {
        // Nothing is saved and no logout happens when the body or its data is missing.
        if (bean.body != null && bean.body.getData() != null) {
            QuickGameBean.DataEntity entity = bean.body.getData();
            DianchuSdkManager.getInstance().saveAccount(entity.getUid(), entity.getLonge_token(), entity.getRefresh_token(), "", bean.body.loginType, entity.getAccount(), entity.getPassword());
            DianchuSdkManager.getInstance().logout();
        }
    }

    @Override
    public BaseDialog2.Builder buildParams() {
        // Outside touches do not cancel the dialog. The intercept flag follows
        // shouldDismissOtherDialogs(), which returns false here.
        return new BaseDialog2.Builder().setWidth(1).setFixedWidth(1).setTouchOutsideCancelable(false).setIntercept(shouldDismissOtherDialogs()).setWindowAnimations(com.dc.angry.api.R.style.dialog_anim_style);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dc_dialog_quickly_login_tips;
    }

    @Override
    public void initView() {
        // The request goes out during view setup, since this dialog has no buttons or listeners of
        // its own.
        presenter.requestData();
    }

    @Override
    public String createPageId() {
        return "";
    }


    @Override
    public void onRequestError(ResponseErrBean errBean) {
        // Category 2 logs out straight away without reporting the error.
        if (errBean.category == 2) {
            DianchuSdkManager.getInstance().logout();
            return;
        }
        // 上报错误
        BehaviorReporter.reportError(errBean, pageId);
        // Plugin code 389 is reported but otherwise ignored, and nothing here closes the dialog.
        if (errBean.pluginCode == 389) {
            return;
        }

        // The dialogs are closed before the callback runs, so whatever the callback shows is not
        // removed by this cleanup.
        if (callback != null) {
            // 移除所有弹窗
            DialogManager.getInstance().dismissAll();
            callback.call(errBean);
            return;
        }

        LoginAccountHelper.notifyAccountChanged(false);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {

    }

    @Override
    public boolean shouldDismissOtherDialogs() {
        return false;
    }

}
