/*
 * Passes the set-password request's result to the SetPasswordDialog view. createModel builds the
 * model around the callback from getContract, and that callback sends a success to the view's
 * response callback and an error to its onError. When no view is attached, the result is dropped.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.presenter;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.PlusSetPasswordBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.SetPasswordDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.BindMarker;
import com.dc.angry.plugin_lp_dianchu.dc_plus.model.PlusSetPasswordModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;

public class PlusSetPasswordPresenter extends BasePresenter<SetPasswordDialog, PlusSetPasswordModel, PlusSetPasswordBean> implements BindMarker {

    @Override
    public ApiCallbacks.SuccessCallback<PlusSetPasswordBean> getContract() {
        return new ApiCallbacks.SuccessCallback<PlusSetPasswordBean>() {
            @Override
            public void onSuccess(ResponseBean<PlusSetPasswordBean> response) {
                // The view can be null by the time the model reports. Checking getView() here
                // means a late result is ignored rather than forwarded.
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
    public PlusSetPasswordModel createModel() {
        // getContract makes a new callback on each call, so the model keeps the instance created
        // here.
        return new PlusSetPasswordModel(getContract());
    }

}
