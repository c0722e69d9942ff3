/*
 * Pairs the ID verification dialog with IdentityVerifyModel and only relays results. The model
 * reports through the contract from getContract, which passes a String response or an error to the
 * dialog's response callback while a view is attached.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.presenter;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks.SuccessCallback;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.IdVerificationDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.RegisterMarker;
import com.dc.angry.plugin_lp_dianchu.dc_plus.model.IdentityVerifyModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;

/**
 * No RegisterMarker method is overridden and there are no forwarding methods, so the class only
 * builds the model and its contract.
 */
public class PlusTextPresenter extends BasePresenter<IdVerificationDialog, IdentityVerifyModel, String> implements RegisterMarker{

    @Override
    public SuccessCallback<String> getContract() {
        return new SuccessCallback<String>() {
            @Override
            public void onSuccess(ResponseBean<String> responseBean) {
                if (getView() != null) {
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
    public IdentityVerifyModel createModel() {
        // Each call creates a new model with a new contract.
        return  new IdentityVerifyModel(getContract());
    }
}
