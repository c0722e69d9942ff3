/*
 * Holds no request logic: the constructor only forwards the PlusChangeBindingTipsBean success
 * callback to BaseModel, and the class implements CancelMarker while declaring no further members.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.model;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks;
import com.dc.angry.plugin_lp_dianchu.base.BaseModel;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.PlusChangeBindingTipsBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.CancelMarker;

public class ChangeBindingTipsModel extends BaseModel<PlusChangeBindingTipsBean> implements CancelMarker {

    //<editor-fold desc="构造函数">

    public ChangeBindingTipsModel(ApiCallbacks.SuccessCallback<PlusChangeBindingTipsBean> contract) {
        super(contract);
    }

    //</editor-fold>
}
