/*
 * Links the overseas login dialog to PlusSocialLoginModel for social authorization. onSocialAuth
 * forwards the social login data and the service, and onCancelled forwards a cancellation, both to
 * a model created with the page id fixed at construction. The model reports through the contract
 * from getContract, which hands a QuickGameBean response or an error to the dialog's response
 * callback, or drops it when no view is attached.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.presenter;

import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks.SuccessCallback;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.bean.SocialLoginBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.OverseasLoginDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.SocialAuthCallback;
import com.dc.angry.plugin_lp_dianchu.dc_plus.model.PlusSocialLoginModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;

public class PlusSocialBindPresenter extends BasePresenter<OverseasLoginDialog, PlusSocialLoginModel, QuickGameBean> implements SocialAuthCallback{
    /**
     * Final and set once in the constructor, and createModel passes it to every model it builds.
     */
    public final String pageId;

    public PlusSocialBindPresenter(String pageId) {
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
    public PlusSocialLoginModel createModel() {
        // Each call builds a new model and contract rather than reusing an existing one.
        return new PlusSocialLoginModel(getContract(), pageId);
    }

    @Override
    public void onSocialAuth(SocialLoginBean socialLoginBean, ISocialLoginService socialService) {
        getModel().onSocialAuth(socialLoginBean, socialService);
    }

    @Override
    public void onCancelled() {
        // No data comes with a cancellation; it is forwarded as a bare call to the model.
        getModel().onCancelled();
    }
}
