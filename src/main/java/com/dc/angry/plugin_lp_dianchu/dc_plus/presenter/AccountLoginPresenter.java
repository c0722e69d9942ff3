/*
 * Links the account login dialog to LoginModel for binding and unbinding accounts. Each bind or
 * unbind request goes unchanged to the model, together with the caller's pageId. The model answers
 * through the QuickGameBean callback from getContract. That callback forwards success and error
 * results to the view's response callback, and does so only while a view is attached.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.presenter;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks.SuccessCallback;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.AccountLoginDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.SocialBindCallback;
import com.dc.angry.plugin_lp_dianchu.dc_plus.model.LoginModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;

public class AccountLoginPresenter extends BasePresenter<AccountLoginDialog, LoginModel, QuickGameBean>
        implements SocialBindCallback {

    /**
     * A null view means the result is discarded. This keeps late network replies after the dialog
     * is gone from throwing.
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
    public LoginModel createModel() {
        return new LoginModel(getContract());
    }

    /**
     * Token-based binding sends account, password and pageId to the model in that order. The
     * argument order must match LoginModel's signature.
     */
    @Override
    public void bindAccountWithToken(String account, String password, String pageId) {
        getModel().bindAccountWithToken(account, password, pageId);
    }

    @Override
    public void bindAccount(String accountName, String pageId) {
        getModel().bindAccount(accountName, pageId);
    }

    /**
     * Unbinding takes phone and password as well as the pageId. Like the other requests, it
     * returns nothing; the outcome arrives later via the contract callback.
     */
    @Override
    public void unbindAccount(String phone, String password, String pageId) {
        getModel().unbindAccount(phone, password, pageId);
    }
}
