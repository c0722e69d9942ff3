/*
 * Backs the cancellation-tips dialog with CancellationTipsModel. No request methods are added
 * here. The presenter just supplies a callback that forwards each PlusCancellationTipsBean result
 * or error to the view's response callback. That callback is handed to the model when it is built.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.presenter;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks.SuccessCallback;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.PlusCancellationTipsBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.CancellationTipsDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.ExitMarker;
import com.dc.angry.plugin_lp_dianchu.dc_plus.model.CancellationTipsModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;

public class CancellationTipsPresenter extends BasePresenter<CancellationTipsDialog, CancellationTipsModel,
        PlusCancellationTipsBean> implements ExitMarker {

    /**
     * Results are relayed only while getView() is non-null, so a closed dialog gets no callbacks.
     */
    @Override
    public SuccessCallback<PlusCancellationTipsBean> getContract() {
        return new SuccessCallback<PlusCancellationTipsBean>() {
            @Override
            public void onSuccess(ResponseBean<PlusCancellationTipsBean> responseBean) {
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
     * The model keeps the callback passed here as its only route back to the view.
     */
    @Override
    public CancellationTipsModel createModel() {
        return new CancellationTipsModel(getContract());
    }
}
