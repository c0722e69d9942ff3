/*
 * Relays the social quick-login result to SocialQuickLoginDialog. createModel builds a
 * QuickLoginPresenter model around the callback from getContract. That callback forwards success
 * responses to the view's response callback and error beans to its onError, and does nothing for
 * either when no view is attached.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.presenter;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.PlusSocialQuickLoginBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.SocialQuickLoginDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.QuickLoginContract;
import com.dc.angry.plugin_lp_dianchu.dc_plus.model.QuickLoginPresenter;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;

public class PlusSocialQuickLoginPresenter extends BasePresenter<SocialQuickLoginDialog, QuickLoginPresenter, PlusSocialQuickLoginBean> implements QuickLoginContract {
    @Override
    public ApiCallbacks.SuccessCallback<PlusSocialQuickLoginBean> getContract() {
        return new ApiCallbacks.SuccessCallback<PlusSocialQuickLoginBean>() {
            @Override
            public void onSuccess(ResponseBean<PlusSocialQuickLoginBean> response) {
                if(getView()!=null){
                    getView().getResponseCallback().onSuccess(response);
                }
            }

            @Override
            public void accessError(ResponseErrBean errBean) {
                // The callback's accessError is delivered to the view as onError, so a change to
                // the error path has to keep these two names paired.
                if(getView()!=null){
                    getView().getResponseCallback().onError(errBean);
                }
            }
        };
    }

    @Override
    public QuickLoginPresenter createModel() {
        // The model receives its own new callback here and reports back only through it.
        return new QuickLoginPresenter(getContract());
    }

}
