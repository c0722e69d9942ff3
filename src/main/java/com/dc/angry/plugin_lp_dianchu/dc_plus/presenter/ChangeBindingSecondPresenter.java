/*
 * Connects the second change-binding dialog to its model. Phone login and registration actions
 * from the dialog are passed straight to the model. The model's results come back through the
 * contract built in getContract. On success or failure, the contract hands the response or the
 * error to the dialog's response callback, so the presenter keeps no state of its own beyond what
 * the base class holds.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.presenter;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks.SuccessCallback;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.PlusChangeBindingSecondBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.ChangeBindingSecondDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.PhoneLoginCallback;
import com.dc.angry.plugin_lp_dianchu.dc_plus.model.ChangeBindingSecondModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;

public class ChangeBindingSecondPresenter extends BasePresenter<ChangeBindingSecondDialog, ChangeBindingSecondModel, PlusChangeBindingSecondBean> implements PhoneLoginCallback{
    @Override
    public SuccessCallback<PlusChangeBindingSecondBean> getContract() {
        return new SuccessCallback<PlusChangeBindingSecondBean>() {
            @Override
            public void onSuccess(ResponseBean<PlusChangeBindingSecondBean> responseBean) {
                // When no view is attached, the result is dropped without any call, so a response
                // arriving after the dialog is gone does nothing.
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

    // Reuses the model already attached to this presenter, if any.
    @Override
    public ChangeBindingSecondModel createModel() {
        // When no model exists yet, a new one is wired to a fresh contract. Otherwise the stored
        // model is cast back to ChangeBindingSecondModel and no new contract is made.
        return null == model ? new ChangeBindingSecondModel(getContract()) : (ChangeBindingSecondModel) model;
    }

    @Override
    public void onPhoneLogin(String phone) {
        getModel().onPhoneLogin(phone);
    }

    @Override
    public void onPhoneRegister(String newPhone, String newCaptcha, String oldPhone, String oldCaptcha) {
        // The new phone and captcha come before the old ones, and the arguments reach the model in
        // exactly this order.
        getModel().onPhoneRegister(newPhone, newCaptcha, oldPhone, oldCaptcha);
    }
}
