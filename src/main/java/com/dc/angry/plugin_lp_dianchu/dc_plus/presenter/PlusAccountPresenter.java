/*
 * Drives the account-check dialog. Account choices, edits, removals, errors and social logins made
 * in the dialog are forwarded one-to-one to LoginModel2, which is built with the page id given to
 * the constructor. The model's GameAccountBean results travel back through the contract from
 * getContract to the dialog's response callback, and they are dropped if no view is attached.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.presenter;

import android.app.Activity;

import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks.SuccessCallback;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.bean.SocialLoginBean;
import com.dc.angry.plugin_lp_dianchu.db.GameAccountBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.CheckAccountDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.GameAccountCallback;
import com.dc.angry.plugin_lp_dianchu.dc_plus.model.LoginModel2;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;

public class PlusAccountPresenter extends BasePresenter<CheckAccountDialog, LoginModel2, GameAccountBean> implements GameAccountCallback {
    /**
     * Public and not final, so it can be reassigned after construction. createModel reads it at
     * the moment it runs, so the model gets whatever value the field holds then.
     */
    public String pageId;

    public PlusAccountPresenter(String pageId) {
        this.pageId = pageId;
    }

    @Override
    public SuccessCallback<GameAccountBean> getContract() {
        return new SuccessCallback<GameAccountBean>() {
            @Override
            public void onSuccess(ResponseBean<GameAccountBean> responseBean) {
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
    public LoginModel2 createModel() {
        return new LoginModel2(getContract(), pageId);
    }

    @Override
    public void onSocialLogin(SocialLoginBean socialLoginBean, ISocialLoginService socialService, Activity activity) {
        getModel().onSocialLogin(socialLoginBean, socialService, activity);
    }

    @Override
    public void onAccountSelected(GameAccountBean gameAccount) {
        getModel().onAccountSelected(gameAccount);
    }

    @Override
    public void onAccountUpdated(String account, String password) {
        getModel().onAccountUpdated(account, password);
    }

    @Override
    public void onAccountRemoved(GameAccountBean accountBean) {
        getModel().onAccountRemoved(accountBean);
    }

    @Override
    public void onAccountError(String uid) {
        // Only the uid identifies the failing account here, while selection and removal pass the
        // whole GameAccountBean.
        getModel().onAccountError(uid);
    }
}
