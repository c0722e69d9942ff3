/*
 * Connects the change-binding dialog to ChangeBindingFirstModel. Logout requests carry the long
 * token to the model. Results come back through the callback from getContract, which relays them
 * to the view's response callback. Unlike the sibling presenters, createModel returns the
 * inherited model field when it is already set, rather than always building a new one.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.presenter;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks.SuccessCallback;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.PlusChangeBindingFirstBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.ChangeBindingFirstDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.LogoutCallback;
import com.dc.angry.plugin_lp_dianchu.dc_plus.model.ChangeBindingFirstModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;

public class BindingChangePresenter extends BasePresenter<ChangeBindingFirstDialog,
        ChangeBindingFirstModel, PlusChangeBindingFirstBean> implements LogoutCallback {

    /**
     * The token passes through unchanged; the outcome is delivered asynchronously through the
     * contract callback.
     */
    @Override
    public void onLogout(String longToken) {
        getModel().onLogout(longToken);
    }

    /**
     * A reply that arrives with no view attached is silently dropped.
     */
    @Override
    public SuccessCallback<PlusChangeBindingFirstBean> getContract() {
        return new SuccessCallback<PlusChangeBindingFirstBean>() {
            @Override
            public void onSuccess(ResponseBean<PlusChangeBindingFirstBean> responseBean) {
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

    // Reuses the model already held by the presenter, if any
    @Override
    public ChangeBindingFirstModel createModel() {
        // The cast assumes the field holds a ChangeBindingFirstModel; anything else throws
        // ClassCastException. A new model, wired to a fresh contract callback, is built only when
        // the field is null.
        return (model != null) ? (ChangeBindingFirstModel) model
                : new ChangeBindingFirstModel(getContract());
    }


}
