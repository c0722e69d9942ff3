/*
 * Connects the pay dialog to PlusPayModel. onPay hands the pay service, product, role, payloads
 * and consumedOrder flag to the model. The model's String result or error returns through the
 * contract from getContract to the dialog's response callback, or it is dropped when no view is
 * attached.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.presenter;

import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.internal.ISocialPayService;
import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks.SuccessCallback;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.PayDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.PayCallback;
import com.dc.angry.plugin_lp_dianchu.dc_plus.model.PlusPayModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;

import java.util.Map;

/**
 * The result type is a plain String rather than a bean, so the dialog receives a
 * ResponseBean<String>.
 */
public class PlusPayPresenter extends BasePresenter<PayDialog, PlusPayModel, String> implements PayCallback {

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
    public PlusPayModel createModel() {
        return new PlusPayModel(getContract());
    }

    @Override
    public void onPay(ISocialPayService payService, IPayService.ClientProduct clientProduct, IPayService.Role role, String payload, Map<String, Object> bigDataPayload, boolean consumedOrder) {
        // No argument is checked or changed here, including the map and the consumedOrder flag.
        getModel().onPay(payService, clientProduct, role, payload, bigDataPayload, consumedOrder);
    }
}
