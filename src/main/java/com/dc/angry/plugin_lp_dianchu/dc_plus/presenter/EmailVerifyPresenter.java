/*
 * Drives the second email password-reset dialog through PasswordResetPresenter, which serves as
 * the model. The constructor's pageId goes to BasePresenter. createModel passes the inherited
 * pageId field to the model along with the contract callback. Captcha and reset requests go
 * unchanged to the model. Replies flow back as QuickGameBean results to the view's response
 * callback.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.presenter;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks.SuccessCallback;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.ForgetPasswordEmailDialog2;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.PasswordResetCallback;
import com.dc.angry.plugin_lp_dianchu.dc_plus.model.PasswordResetPresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;

public class EmailVerifyPresenter extends BasePresenter<ForgetPasswordEmailDialog2,
        PasswordResetPresenter, QuickGameBean> implements PasswordResetCallback {

    /**
     * There is no no-argument constructor, so every creator must supply a pageId.
     */
    public EmailVerifyPresenter(String pageId) {
        super(pageId);
    }

    @Override
    public void sendResetCaptcha(String email) {
        getModel().sendResetCaptcha(email);
    }

    /**
     * Replies are dropped when getView() returns null.
     */
    @Override
    public SuccessCallback<QuickGameBean> getContract() {
        return new SuccessCallback<QuickGameBean>() {
            @Override
            public void onSuccess(ResponseBean<QuickGameBean> responseBean) {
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
     * The email, code and password order here must match PasswordResetPresenter.resetPassword.
     */
    @Override
    public void resetPassword(String email, String code, String password) {
        getModel().resetPassword(email, code, password);
    }

    /**
     * Reads the pageId field, so the model is tied to the same page id as this presenter.
     */
    @Override
    public PasswordResetPresenter createModel() {
        return new PasswordResetPresenter(getContract(), pageId);
    }
}
