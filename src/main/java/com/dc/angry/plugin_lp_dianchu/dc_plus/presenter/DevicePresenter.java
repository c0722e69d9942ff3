/*
 * Backs AddictionTipsDialog2 with StringModel. The result payload is a plain String, relayed
 * through the contract callback to the view's response callback. Nothing else is added beyond
 * building the model with that callback.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.presenter;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks.SuccessCallback;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.AddictionTipsDialog2;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.ShareMarker;
import com.dc.angry.plugin_lp_dianchu.dc_plus.model.StringModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;

public class DevicePresenter extends BasePresenter<AddictionTipsDialog2, StringModel, String>
        implements ShareMarker {

    /**
     * The callback checks getView() on each reply, so it does nothing after the view is gone.
     */
    @Override
    public SuccessCallback<String> getContract() {
        return new SuccessCallback<String>() {
            @Override
            public void onSuccess(ResponseBean<String> responseBean) {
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
     * The model receives the callback here and uses it to deliver its String results.
     */
    @Override
    public StringModel createModel() {
        return new StringModel(getContract());
    }


}
