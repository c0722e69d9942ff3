/*
 * Carries a plain String result from PlusTextModel to RealnameConfirmDialog. The callback returned
 * by getContract is handed to the model in createModel. It forwards success and error to the
 * view's response callback only while a view is present.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.presenter;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.RealnameConfirmDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.model.PlusTextModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;

public class PlusStringPresenter extends BasePresenter<RealnameConfirmDialog, PlusTextModel, String> {
    @Override
    public ApiCallbacks.SuccessCallback<String> getContract() {

        return new ApiCallbacks.SuccessCallback<String>() {
            @Override
            public void onSuccess(ResponseBean<String> response) {
                if(getView()!=null){
                    getView().getResponseCallback().onSuccess(response);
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

    @Override
    public PlusTextModel createModel() {
        // The model gets a fresh callback from getContract and answers only through it.
        return new PlusTextModel(getContract());
    }

}
