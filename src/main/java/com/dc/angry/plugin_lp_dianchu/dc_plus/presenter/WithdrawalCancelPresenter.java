/*
 * Drives the withdrawal-cancel dialog through WithdrawalCancelModel. Fetching cancellation info
 * and confirming the cancel each send the long token to the model; confirming also sends the
 * account type. Both return their PlusWithdrawalCancelTipsBean result or error through the
 * getContract callback to the view's response callback.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.presenter;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks.SuccessCallback;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.PlusWithdrawalCancelTipsBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.WithdrawalCancelDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.AccountCancelCallback;
import com.dc.angry.plugin_lp_dianchu.dc_plus.model.WithdrawalCancelModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;

public class WithdrawalCancelPresenter extends BasePresenter<WithdrawalCancelDialog,
        WithdrawalCancelModel, PlusWithdrawalCancelTipsBean> implements AccountCancelCallback {

    /**
     * When no view is attached, the callback discards the reply.
     */
    @Override
    public SuccessCallback<PlusWithdrawalCancelTipsBean> getContract() {
        return new SuccessCallback<PlusWithdrawalCancelTipsBean>() {
            @Override
            public void onSuccess(ResponseBean<PlusWithdrawalCancelTipsBean> responseBean) {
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
    public WithdrawalCancelModel createModel() {
        return new WithdrawalCancelModel(getContract());
    }

    /**
     * The result is delivered asynchronously through the contract callback, not returned here.
     */
    @Override
    public void fetchCancelInfo(String longeToken) {
        getModel().fetchCancelInfo(longeToken);
    }

    /**
     * Token and account type go to the model in that order. The outcome comes back through the
     * same view callback as fetchCancelInfo.
     */
    @Override
    public void confirmCancel(String longeToken, String accountType) {
        getModel().confirmCancel(longeToken, accountType);
    }
}
