/*
 * Requests a captcha tied to the user's current token when onLogout is called, then reports the
 * outcome through the success callback held by BaseModel. The inherited cache map is rebuilt on
 * each call to form the request body. Only onResult is overridden, so failures go through
 * ResultSubscriber's own handling, which is given the same contract.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.model;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks;
import com.dc.angry.plugin_lp_dianchu.base.BaseModel;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.comm.ResultSubscriber;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.PlusChangeBindingFirstBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.LogoutCallback;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;

/**
 * 修改绑定接口类
 */
public class ChangeBindingFirstModel extends BaseModel<PlusChangeBindingFirstBean> implements LogoutCallback {

    public ChangeBindingFirstModel(ApiCallbacks.SuccessCallback<PlusChangeBindingFirstBean> contract) {
        super(contract);
    }

    @Override
    public void onLogout(String token) {
        // Clearing first means only longe_token and captcha_type 5 are sent, whatever an earlier
        // request left in the shared cache.
        cache.clear();
        cache.put("longe_token", token);
        cache.put("captcha_type", 5);
        DianchuSdkManager.getInstance().requestUserCenter(cache, "usercenter/client/GenerateTokenCaptcha").await(new ResultSubscriber<ResultBean>(super.contract) {
            @Override
            public void onResult(ResultBean result) {
                ResponseBean<PlusChangeBindingFirstBean> personInfos = new ResponseBean<>();
                personInfos.requestPath = "usercenter/client/GeneratePhoneCaptcha";
                personInfos.flag = 101;
                contract.onSuccess(personInfos);
            }
        });
    }

}
