/*
 * Backs the account-type check dialog with UserNameCheckModel. When an SMS has been sent, the
 * account name goes to the model. The model answers with a UserNameCheckBean, or an error, through
 * the callback from getContract. That callback relays it to the view's response callback.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.presenter;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks.SuccessCallback;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.AccountTypeCheckDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.SmsCallback;
import com.dc.angry.plugin_lp_dianchu.dc_plus.model.UserNameCheckModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.UserNameCheckBean;

public class UserNameCheckPresenter extends BasePresenter<AccountTypeCheckDialog,
        UserNameCheckModel, UserNameCheckBean> implements SmsCallback {

    /**
     * Passes the account name unchanged; the presenter itself stores nothing.
     */
    @Override
    public void onSmsSent(String accountName) {
        getModel().onSmsSent(accountName);
    }

    /**
     * Both paths check getView() first, so replies after the dialog is detached are ignored.
     */
    @Override
    public SuccessCallback<UserNameCheckBean> getContract() {
        return new SuccessCallback<UserNameCheckBean>() {
            @Override
            public void onSuccess(ResponseBean<UserNameCheckBean> responseBean) {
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
     * Hands the contract callback to the model so its check results can reach the view.
     */
    @Override
    public UserNameCheckModel createModel() {
        return new UserNameCheckModel(getContract());
    }


}
