/*
 * A BaseModel typed to String whose only member is a constructor that hands the request callback
 * to BaseModel.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.model;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks;
import com.dc.angry.plugin_lp_dianchu.base.BaseModel;

public class StringLoginModel extends BaseModel<String> {
    /**
     *
     * @param contract 请求回调
     */
    public StringLoginModel(ApiCallbacks.SuccessCallback<String> contract) {
        super(contract);
    }
}
