/*
 * Adds no logic of its own: the constructor hands the PlusCaptchaLoginBean success callback to
 * BaseModel, and the class implements ReportMarker without declaring any methods.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.model;

import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks;
import com.dc.angry.plugin_lp_dianchu.base.BaseModel;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.PlusCaptchaLoginBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.ReportMarker;

public class CaptchaLoginModel extends BaseModel<PlusCaptchaLoginBean> implements ReportMarker {

    public CaptchaLoginModel(ApiCallbacks.SuccessCallback<PlusCaptchaLoginBean> contract) {
        super(contract);
    }

}
