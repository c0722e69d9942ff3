/*
 * Links the email bind dialog to MailLoginModel. onUserInfo sends the email, password and page id
 * to the model, and the model's QuickGameBean result or error comes back through the contract from
 * getContract to the dialog's response callback.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.presenter;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks.SuccessCallback;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.EmailLoginDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.UserInfoCallback;
import com.dc.angry.plugin_lp_dianchu.dc_plus.model.MailLoginModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;

public class PlusEmailBindPresenter extends BasePresenter<EmailLoginDialog, MailLoginModel, QuickGameBean> implements UserInfoCallback {

    @Override
    public SuccessCallback<QuickGameBean> getContract() {
        return new SuccessCallback<QuickGameBean>() {
            @Override
            public void onSuccess(ResponseBean<QuickGameBean> responseBean) {
                if (getView() != null) {
                    // Both branches check for a view first, so a result that arrives after the
                    // dialog is detached is silently ignored.
                    getView().getResponseCallback().onSuccess(responseBean);
                }
            }

            @Override
            public void accessError(ResponseErrBean errBean) {
                if (getView() != null) {
                    getView().getResponseCallback().onError(errBean);
                }
            }
        };
    }

    @Override
    public MailLoginModel createModel() {
        // Each call makes a new model and a new contract instance.
        return new MailLoginModel(getContract());
    }

    @Override
    public void onUserInfo(String email, String password, String pageId) {
        // The page id comes from the caller on each call rather than from presenter state.
        getModel().onUserInfo(email, password, pageId);
    }
}
