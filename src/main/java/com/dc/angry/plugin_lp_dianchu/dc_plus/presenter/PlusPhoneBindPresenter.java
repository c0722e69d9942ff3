/*
 * Links a phone bind dialog to PhoneAccountModel. Progress, submit and result calls from the
 * dialog go straight to the model with their phone, password, captcha and account values. The
 * model replies through the contract from getContract, which sends each QuickGameBean response or
 * error to the view's response callback while a view is attached.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.presenter;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks.SuccessCallback;
import com.dc.angry.plugin_lp_dianchu.base.BaseMvpDialog;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.BindCallback;
import com.dc.angry.plugin_lp_dianchu.dc_plus.model.PhoneAccountModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;

/**
 * The view type is the general BaseMvpDialog, so any dialog of that base type can host this
 * presenter.
 */
public class PlusPhoneBindPresenter extends BasePresenter<BaseMvpDialog, PhoneAccountModel, QuickGameBean> implements BindCallback {

    public PlusPhoneBindPresenter(String pageId) {
        // The page id goes to the base constructor rather than to a field here, and createModel
        // reads it back through the inherited pageId.
        super(pageId);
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
    public PhoneAccountModel createModel() {
        return new PhoneAccountModel(getContract(), pageId);
    }

    @Override
    public void onProgress(String phone) {
        getModel().onProgress(phone);
    }

    @Override
    public void onSubmit(String phone, String password, String captcha, String account) {
        // Submit carries an account value in addition to the phone, password and captcha, while
        // onResult passes a code instead of a captcha and no account.
        getModel().onSubmit(phone, password, captcha, account);
    }

    @Override
    public void onResult(String phone,String password, String code) {
        getModel().onResult(phone,password, code);
    }
}
