/*
 * Links the account-password login dialog to AccountLoginModel. onCodeVerified forwards the
 * account name, password and page id to the model. The model reports back through the
 * SuccessCallback from getContract, which passes a QuickGameBean response or an error to the
 * dialog's response callback.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.presenter;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks.SuccessCallback;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.PasswordLoginDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.CodeCallback;
import com.dc.angry.plugin_lp_dianchu.dc_plus.model.AccountLoginModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;

public class PlusAccountPasswordPresenter extends BasePresenter<PasswordLoginDialog, AccountLoginModel, QuickGameBean> implements CodeCallback {

    @Override
    public SuccessCallback<QuickGameBean> getContract() {
        return new SuccessCallback<QuickGameBean>() {
            @Override
            public void onSuccess(ResponseBean<QuickGameBean> responseBean) {
                if (getView() != null) {
                    getView().getResponseCallback().onSuccess(responseBean);
                }
            }

            @Override
            public void accessError(ResponseErrBean errBean) {
                // Errors reach the dialog only while a view is attached; otherwise they are
                // discarded.
                if (getView() != null) {
                    getView().getResponseCallback().onError(errBean);
                }
            }
        };
    }

    @Override
    public AccountLoginModel createModel() {
        // This builds a new model with a new contract on every call and does not check for an
        // existing model first.
        return new AccountLoginModel(getContract());
    }

    @Override
    public void onCodeVerified(String accountName, String password, String pageId) {
        getModel().onCodeVerified(accountName, password, pageId);
    }
}
