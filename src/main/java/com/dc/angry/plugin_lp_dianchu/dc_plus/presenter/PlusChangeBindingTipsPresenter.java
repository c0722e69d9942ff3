/*
 * Pairs the change-binding tips dialog with ChangeBindingTipsModel and only relays results. The
 * model reports through the contract from getContract, which passes each success response or error
 * to the dialog's response callback when a view is attached.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.presenter;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks.SuccessCallback;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.PlusChangeBindingTipsBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.ChangeBindingTipsDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.CancelMarker;
import com.dc.angry.plugin_lp_dianchu.dc_plus.model.ChangeBindingTipsModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;

public class PlusChangeBindingTipsPresenter extends BasePresenter<ChangeBindingTipsDialog, ChangeBindingTipsModel, PlusChangeBindingTipsBean> implements CancelMarker{

    @Override
    public SuccessCallback<PlusChangeBindingTipsBean> getContract() {
        return new SuccessCallback<PlusChangeBindingTipsBean>() {
            @Override
            public void onSuccess(ResponseBean<PlusChangeBindingTipsBean> responseBean) {
                if (getView() != null) {
                    // The whole ResponseBean, not just its payload, is passed on to the dialog.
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
    public ChangeBindingTipsModel createModel() {
        // When no model is attached yet, a new one is created with a fresh contract. Otherwise the
        // stored model is cast back to ChangeBindingTipsModel and getContract is not called.
        return null == model ? new ChangeBindingTipsModel(getContract()) : (ChangeBindingTipsModel) model;
    }
}
