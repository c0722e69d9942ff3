/*
 * Declares no behaviour of its own: the constructor passes the PlusCancellationTipsBean success
 * callback to BaseModel, and the class implements ExitMarker without adding any members.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.model;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks;
import com.dc.angry.plugin_lp_dianchu.base.BaseModel;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.PlusCancellationTipsBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.ExitMarker;

public class CancellationTipsModel extends BaseModel<PlusCancellationTipsBean> implements ExitMarker {

    //<editor-fold desc="构造函数">

    public CancellationTipsModel(ApiCallbacks.SuccessCallback<PlusCancellationTipsBean> contract) {
        super(contract);
    }

    //</editor-fold>
}
