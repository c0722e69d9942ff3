package com.dc.angry.plugin_lp_dianchu.dc_plus.presenter;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks.SuccessCallback;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.AccountRegisterDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.CaptchaCallback;
import com.dc.angry.plugin_lp_dianchu.dc_plus.model.RegisterModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;

/**
 * Links AccountRegisterDialog to RegisterModel for sending a captcha with an account and password.
 * The request goes straight to the model. Its QuickGameBean result or error returns through the
 * getContract callback to the view's response callback, but only while a view is attached.
 */
public class PasswordLoginPresenter extends BasePresenter<AccountRegisterDialog,
        RegisterModel, QuickGameBean> implements CaptchaCallback {

    /**
     * Account and password pass through unchecked. The result arrives later rather than as a
     * return value.
     */
    @Override
    public void sendCaptcha(String account, String password) {
        getModel().sendCaptcha(account, password);
    }

    /**
     * A null view means the reply is discarded rather than delivered.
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
     * The callback given here is the model's only way to report back to the dialog.
     */
    @Override
    public RegisterModel createModel() {
        return new RegisterModel(getContract());
    }


}
