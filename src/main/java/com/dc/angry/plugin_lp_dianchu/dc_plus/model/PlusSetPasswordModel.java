/*
 * Model with no behavior of its own: it hands its success callback to BaseModel, carries the
 * BindMarker interface and uses PlusSetPasswordBean as its result type.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.model;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks;
import com.dc.angry.plugin_lp_dianchu.base.BaseModel;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.PlusSetPasswordBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.BindMarker;

public class PlusSetPasswordModel extends BaseModel<PlusSetPasswordBean> implements BindMarker {

    public PlusSetPasswordModel(ApiCallbacks.SuccessCallback<PlusSetPasswordBean> contract) {
        super(contract);
    }
}
