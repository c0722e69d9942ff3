/*
 * Binds a PlusAccountRepeatTipBean success callback to BaseModel under the LoginMarker interface.
 * It declares nothing beyond its constructor.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.model;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks;
import com.dc.angry.plugin_lp_dianchu.base.BaseModel;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.PlusAccountRepeatTipBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.LoginMarker;

public class PlusAccountRepeatTipModel extends BaseModel<PlusAccountRepeatTipBean> implements LoginMarker {

    public PlusAccountRepeatTipModel(ApiCallbacks.SuccessCallback<PlusAccountRepeatTipBean> contract) {
        super(contract);
    }
}
