/*
 * Binds a PlusSocialQuickLoginBean success callback to BaseModel and implements
 * QuickLoginContract, which declares no methods; the class sends no requests of its own.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.model;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks;
import com.dc.angry.plugin_lp_dianchu.base.BaseModel;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.PlusSocialQuickLoginBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.QuickLoginContract;

public class QuickLoginPresenter extends BaseModel<PlusSocialQuickLoginBean> implements QuickLoginContract {

    public QuickLoginPresenter(ApiCallbacks.SuccessCallback<PlusSocialQuickLoginBean> contract) {
        super(contract);
    }
}
