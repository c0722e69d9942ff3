/*
 * Runs the quick-game device login. The pageId given to the constructor is handed to the
 * DeviceLoginPresenter model in createModel. requestData starts bindDeviceLogin on that model, and
 * the model answers through the getContract callback. That callback relays success or error to the
 * dialog's response callback while a view is present.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.presenter;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks;
import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.dc_plus.model.DeviceLoginPresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;

public class QuickGamePresenter extends BasePresenter<BaseMvpDialog,DeviceLoginPresenter, QuickGameBean> {
    /**
     * Final and set only by the constructor; createModel reads it when it builds the model.
     */
    public final String pageId;
    public QuickGamePresenter(String pageId){
        this.pageId = pageId;
    }
    /**
     * Uses the model from getModel(); its result comes back later through the getContract
     * callback, not as a return value.
     */
    public void requestData(){
        getModel().bindDeviceLogin();
    }

    @Override
    public ApiCallbacks.SuccessCallback<QuickGameBean> getContract() {
        return new ApiCallbacks.SuccessCallback<QuickGameBean>() {
            @Override
            public void onSuccess(ResponseBean<QuickGameBean> response) {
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
    public  DeviceLoginPresenter createModel() {
        return new  DeviceLoginPresenter(getContract(),pageId);
    }

}
