/*
 * Drives the email password-reset dialog, using EmailResetPresenter as its model. Captcha and
 * reset requests go straight to that model. The model reports through the QuickGameBean callback
 * built in getContract and handed over in createModel. Replies go to the view's response callback
 * as onSuccess or onError, and are skipped when no view is attached.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.presenter;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks.SuccessCallback;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.ForgetPasswordEmailDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.EmailPasswordCallback;
import com.dc.angry.plugin_lp_dianchu.dc_plus.model.EmailResetPresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;

public class AccountRegisterPresenter extends BasePresenter<ForgetPasswordEmailDialog,
        EmailResetPresenter, QuickGameBean> implements EmailPasswordCallback {

    @Override
    public void sendEmailCaptcha(String email) {
        getModel().sendEmailCaptcha(email);
    }

    /**
     * All four strings pass through unchecked. Any validation of code, password or email is left
     * to the model or the dialog.
     */
    @Override
    public void resetPasswordByEmail(String account, String code, String password, String email) {
        getModel().resetPasswordByEmail(account, code, password, email);
    }

    /**
     * Both branches check getView() first, so a dialog closed before the reply arrives receives
     * nothing.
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

    @Override
    public EmailResetPresenter createModel() {
        return new EmailResetPresenter(getContract());
    }


}
