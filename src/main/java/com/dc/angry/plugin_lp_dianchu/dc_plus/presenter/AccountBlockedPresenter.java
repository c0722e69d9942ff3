/*
 * Connects the account-blocked dialog to AccountBlockedModel. The dialog's accept and reject
 * choices pass straight to the model. The model reports back through the callback that createModel
 * builds from getContract. That callback relays a success ResponseBean to the view's response
 * callback as onSuccess, and an error ResponseErrBean as onError.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.presenter;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks.SuccessCallback;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.PlusAccountBlockedBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.AccountBlockedDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.AgreementCallback;
import com.dc.angry.plugin_lp_dianchu.dc_plus.model.AccountBlockedModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;

public class AccountBlockedPresenter extends BasePresenter<AccountBlockedDialog,
        AccountBlockedModel, PlusAccountBlockedBean> implements AgreementCallback {

    /**
     * Each call returns a new callback object. If no view is attached when a reply arrives, the
     * reply is dropped instead of raising a NullPointerException.
     */
    @Override
    public SuccessCallback<PlusAccountBlockedBean> getContract() {
        return new SuccessCallback<PlusAccountBlockedBean>() {
            @Override
            public void onSuccess(ResponseBean<PlusAccountBlockedBean> responseBean) {
                if(getView()!=null){
                    getView().getResponseCallback().onSuccess(responseBean);
                }
            }

            @Override
            public void accessError(ResponseErrBean errBean) {
                if(getView()!=null){
                    getView().getResponseCallback().onError(errBean);
                }
            }
        };
    }

    /**
     * Passes the device id on unchanged; the presenter keeps no state of its own for either
     * choice.
     */
    @Override
    public void onAgreementAccepted(String deviceId) {
        getModel().onAgreementAccepted(deviceId);
    }

    @Override
    public void onAgreementRejected(String longeToken) {
        getModel().onAgreementRejected(longeToken);
    }

    /**
     * The model gets the view-forwarding callback here, so its replies reach the dialog only
     * through this path.
     */
    @Override
    public AccountBlockedModel createModel() {
        return new AccountBlockedModel(getContract());
    }
}
