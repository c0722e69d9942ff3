/*
 * Connects the social-binding dialog to SocialBindModel. A bind request carries the bind bean,
 * long token, social login service, the current Activity and the pageId to the model unchanged.
 * The bind result is passed on through onBindResult. The model reports String results through the
 * getContract callback, which forwards them to the view's response callback when a view exists.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.presenter;

import android.app.Activity;

import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks.SuccessCallback;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.bean.BindSocialBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.BindSocialDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.BindSocialCallback;
import com.dc.angry.plugin_lp_dianchu.dc_plus.model.SocialBindModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;

public class SocialBindPresenter extends BasePresenter<BindSocialDialog,
        SocialBindModel, String> implements BindSocialCallback {

    /**
     * The Activity is passed to the model as given. The presenter keeps no reference to it.
     */
    @Override
    public void bindSocialAccount(BindSocialBean socialLoginBean, String longeToken,
                                  ISocialLoginService socialService, Activity activity,
                                  String pageId) {
        getModel().bindSocialAccount(socialLoginBean, longeToken, socialService, activity, pageId);
    }

    /**
     * If getView() is null when a reply comes back, it is dropped.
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
     * Forwards the token and page id of a finished bind to the model. Any reply again goes through
     * the contract callback.
     */
    @Override
    public void onBindResult(String longeToken, String pageId) {
        getModel().onBindResult(longeToken, pageId);
    }

    /**
     * The model is built with the view-forwarding callback, so every bind outcome reaches the
     * dialog through it.
     */
    @Override
    public SocialBindModel createModel() {
        return new SocialBindModel(getContract());
    }


}
