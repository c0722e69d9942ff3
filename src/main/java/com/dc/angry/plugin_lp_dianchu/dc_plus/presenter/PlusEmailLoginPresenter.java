/*
 * Connects the overseas email dialog to PlusAccountLoginModel. Email login, social login and start
 * signals from the dialog are handed to the model, which is created with the page id fixed at
 * construction. Results come back through the contract from getContract, which passes a
 * QuickGameBean response or an error to the dialog's response callback while a view is attached.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.presenter;

import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks.SuccessCallback;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.bean.SocialLoginBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.OverseaEmailDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.EmailLoginCallback;
import com.dc.angry.plugin_lp_dianchu.dc_plus.model.PlusAccountLoginModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;

public class PlusEmailLoginPresenter extends BasePresenter<OverseaEmailDialog, PlusAccountLoginModel, QuickGameBean> implements EmailLoginCallback {
    /**
     * Final and set only in the constructor, so every model this presenter creates gets the same
     * page id.
     */
    public final String pageId;

    public PlusEmailLoginPresenter(String pageId) {
        this.pageId = pageId;
    }

    @Override
    public SuccessCallback<QuickGameBean> getContract() {
        return new SuccessCallback<QuickGameBean>() {
            @Override
            public void onSuccess(ResponseBean<QuickGameBean> responseBean) {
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

    @Override
    public PlusAccountLoginModel createModel() {
        return new PlusAccountLoginModel(getContract(), pageId);
    }

    @Override
    public void onSocialLogin(SocialLoginBean socialLoginBean, ISocialLoginService socialService) {
        // Only the login data and the service are passed on here; no Activity goes with them.
        getModel().onSocialLogin(socialLoginBean, socialService);
    }

    @Override
    public void emailLogin(String email, String password) {
        getModel().emailLogin(email, password);
    }

    @Override
    public void onStart() {
        // onStart takes no arguments and only forwards to the model, so what it starts is decided
        // there.
        getModel().onStart();
    }
}
