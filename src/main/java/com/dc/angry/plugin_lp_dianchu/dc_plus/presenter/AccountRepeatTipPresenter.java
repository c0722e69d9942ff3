package com.dc.angry.plugin_lp_dianchu.dc_plus.presenter;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks.SuccessCallback;
import com.dc.angry.plugin_lp_dianchu.base.BasePresenter;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.PlusAccountRepeatTipBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.dialog.AccountRepeatTipDialog;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.LoginMarker;
import com.dc.angry.plugin_lp_dianchu.dc_plus.model.PlusAccountRepeatTipModel;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;

/**
 * Backs the repeat-account tip dialog with PlusAccountRepeatTipModel. It adds no request methods
 * of its own. It only supplies the result callback and builds the model with it, so whatever the
 * model fetches comes back as a PlusAccountRepeatTipBean to the view's response callback.
 */
public class AccountRepeatTipPresenter extends BasePresenter<AccountRepeatTipDialog,
        PlusAccountRepeatTipModel, PlusAccountRepeatTipBean> implements LoginMarker {

    /**
     * Success goes to onSuccess and failure to onError on the view's response callback. Both are
     * ignored when getView() is null.
     */
    @Override
    public SuccessCallback<PlusAccountRepeatTipBean> getContract() {
        return new SuccessCallback<PlusAccountRepeatTipBean>() {
            @Override
            public void onSuccess(ResponseBean<PlusAccountRepeatTipBean> responseBean) {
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
     * Handing getContract's callback to the constructor is what routes the model's replies back to
     * this dialog.
     */
    @Override
    public PlusAccountRepeatTipModel createModel() {
        return new PlusAccountRepeatTipModel(getContract());
    }


}
