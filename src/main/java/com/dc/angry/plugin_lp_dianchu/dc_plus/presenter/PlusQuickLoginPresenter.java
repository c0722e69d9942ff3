/*
 * Drives the quick login dialog. Social login results, account switches, phone verification, token
 * refresh, binding, logout and the other dialog events are each forwarded unchanged to a
 * LoginPresenter instance, which this class uses as its model. That model is built with the page
 * id fixed at construction. It reports through the contract from getContract, which passes a
 * QuickGameBean response or an error to the dialog's response callback while a view is attached.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.presenter;

import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks.SuccessCallback;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.bean.SocialLoginBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.QuickLoginDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.SocialLoginCallback;
import com.dc.angry.plugin_lp_dianchu.dc_plus.model.LoginPresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;

public class PlusQuickLoginPresenter extends BasePresenter<QuickLoginDialog, LoginPresenter, QuickGameBean> implements SocialLoginCallback {
    /**
     * Final, so all models created by this presenter share the page id given to the constructor.
     */
    public final String pageId;

    public PlusQuickLoginPresenter(String pageId) {
        this.pageId = pageId;
    }

    @Override
    public void onSocialLoginSuccess(SocialLoginBean socialLoginBean, ISocialLoginService socialService) {
        getModel().onSocialLoginSuccess(socialLoginBean, socialService);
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
    public LoginPresenter createModel() {
        // A new model and contract are made on each call; the existing model is not checked first.
        return new LoginPresenter(getContract(), pageId);
    }

    @Override
    public void onSwitchAccount(String accountName, String password) {
        getModel().onSwitchAccount(accountName, password);
    }

    @Override
    public void onVerify(String phone, String captcha) {
        getModel().onVerify(phone, captcha);
    }

    @Override
    public void onCancel(String phone) {
        // onCancel and onLoginFailed both take only a phone number and forward it as is.
        getModel().onCancel(phone);
    }

    @Override
    public void onTokenRefresh(String accountName) {
        getModel().onTokenRefresh(accountName);
    }

    @Override
    public void onLoginFailed(String phone) {
        getModel().onLoginFailed(phone);
    }

    @Override
    public void onLoginStart() {
        // onLoginStart and onLogout carry no data; they only signal the model.
        getModel().onLoginStart();
    }

    @Override
    public void onBindSuccess(String phoneNum, String password) {
        getModel().onBindSuccess(phoneNum, password);
    }

    @Override
    public void onLogout() {
        getModel().onLogout();
    }
}
