/*
 * Sends a real name and ID card number, each RSA-encrypted, together with the login token and
 * device id, to the user center. The server's reply body goes to the contract as an unparsed
 * string. The model is typed on String because no bean is parsed here, and only the success path
 * is handled in this class; anything else is left to the ResultSubscriber.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.model;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks;
import com.dc.angry.plugin_lp_dianchu.base.BaseModel;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.comm.ResultSubscriber;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.RegisterMarker;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.tools.RsaEncryptor;

public class IdentityVerifyModel extends BaseModel<String>
        implements RegisterMarker {

    public IdentityVerifyModel(ApiCallbacks.SuccessCallback<String> callback) {
        super(callback);
    }

    public void verifyIdentity(String realName, String idCardNo, String longeToken) {
        cache.clear();
        cache.put("longe_token", longeToken);
        cache.put("name", RsaEncryptor.encryptString(realName));
        cache.put("id_card", RsaEncryptor.encryptString(idCardNo));
        cache.put("device_id", DianchuSdkManager.getInstance().getDeviceId());
        DianchuSdkManager.getInstance()
                .requestUserCenter(cache, "usercenter/client/IdentityBingLimitAge")
                .await(new ResultSubscriber<ResultBean>(contract) {
                    @Override
                    public void onResult(ResultBean result) {
                        ResponseBean<String> responseBean = new ResponseBean<>();
                        // The body is forwarded as received, so any check of its content is left
                        // to the listener.
                        responseBean.body = result.getBody();
                        responseBean.requestPath = "usercenter/client/IdentityBingLimitAge";
                        IdentityVerifyModel.this.contract.onSuccess(responseBean);
                    }
                });
    }
}
