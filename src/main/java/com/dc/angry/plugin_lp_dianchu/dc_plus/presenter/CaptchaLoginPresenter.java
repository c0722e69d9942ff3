/*
 * Ties the captcha login dialog to CaptchaLoginModel. The model's PlusCaptchaLoginBean replies
 * travel through the callback from getContract to the view's response callback. Success goes to
 * onSuccess and errors to onError. No request methods are defined in this class.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.presenter;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks.SuccessCallback;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.PlusCaptchaLoginBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.CaptchaLoginDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.ReportMarker;
import com.dc.angry.plugin_lp_dianchu.dc_plus.model.CaptchaLoginModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;

public class CaptchaLoginPresenter extends BasePresenter<CaptchaLoginDialog,
        CaptchaLoginModel, PlusCaptchaLoginBean>
        implements ReportMarker {

    /**
     * When no view is attached, both success and error replies are discarded.
     */
    @Override
    public SuccessCallback<PlusCaptchaLoginBean> getContract() {
        return new SuccessCallback<PlusCaptchaLoginBean>() {
            @Override
            public void onSuccess(ResponseBean<PlusCaptchaLoginBean> responseBean) {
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
     * Building the model with getContract's callback is what lets its replies reach the dialog.
     */
    @Override
    public CaptchaLoginModel createModel() {
        return new CaptchaLoginModel(getContract());
    }
}
