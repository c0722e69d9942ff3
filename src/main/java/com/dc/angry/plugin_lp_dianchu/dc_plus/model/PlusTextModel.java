/*
 * Bare model that hands a String success callback to BaseModel and adds nothing else.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.model;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks;
import com.dc.angry.plugin_lp_dianchu.base.BaseModel;

public class PlusTextModel extends BaseModel<String> {

    public PlusTextModel(ApiCallbacks.SuccessCallback<String> contract) {
        super(contract);
    }
}
