/*
 * Links EmailRegisterDialog to EmailRegisterModel through two calls. onExit passes only the email,
 * and onExitConfirm passes the email together with a captcha and a password. The model reports
 * back through the contract from getContract, which hands a QuickGameBean response or an error to
 * the dialog's response callback when a view is attached.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.presenter;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks.SuccessCallback;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.EmailRegisterDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.ExitCallback;
import com.dc.angry.plugin_lp_dianchu.dc_plus.model.EmailRegisterModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;

public class PlusEmailResetPresenter extends BasePresenter<EmailRegisterDialog, EmailRegisterModel, QuickGameBean> implements ExitCallback {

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
    public EmailRegisterModel createModel() {
        // A new model with a new contract is made on each call, and nothing is reused.
        return new EmailRegisterModel(getContract());
    }

    @Override
    public void onExit(String email) {
        getModel().onExit(email);
    }

    @Override
    public void onExitConfirm(String email, String captcha, String password) {
        // Arguments are forwarded in the order email, captcha, password, so callers must keep that
        // order.
        getModel().onExitConfirm(email, captcha, password);
    }
}
