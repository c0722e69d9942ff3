/*
 * Binds a String success callback to BaseModel under the ShareMarker interface, and declares
 * nothing beyond its constructor.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.model;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks;
import com.dc.angry.plugin_lp_dianchu.base.BaseModel;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.ShareMarker;

public class StringModel extends BaseModel<String> implements ShareMarker {
    public StringModel(ApiCallbacks.SuccessCallback<String> contract) {
        super(contract);
    }
}
