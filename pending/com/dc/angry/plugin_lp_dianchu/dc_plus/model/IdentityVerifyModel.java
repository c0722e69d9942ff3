package com.dc.angry.plugin_lp_dianchu.dc_plus.model;

import com.dc.angry.plugin_lp_dianchu.SdkManager;
import com.dc.angry.plugin_lp_dianchu.base.BaseContract;
import com.dc.angry.plugin_lp_dianchu.base.BaseModel;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.comm.ResultSubscriber;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.RegisterMarker;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.tools.RsaEncryptor;

public class IdentityVerifyModel extends BaseModel<String>
        implements RegisterMarker {

    public IdentityVerifyModel(BaseContract.SuccessCallback<String> callback) {
        super(callback);
    }

    public void verifyIdentity(String realName, String idCardNo, String longeToken) {
        mCache.clear();
        mCache.put("longe_token", longeToken);
        mCache.put("name", RsaEncryptor.encryptString(realName));
        mCache.put("id_card", RsaEncryptor.encryptString(idCardNo));
        mCache.put("device_id", SdkManager.getInstance().getDeviceId());
        SdkManager.getInstance()
                .requestUserCenter(mCache, "usercenter/client/IdentityBingLimitAge")
                .await(new ResultSubscriber<ResultBean>(mCallback) {
                    @Override
                    public void onResult(ResultBean result) {
                        ResponseBean<String> responseBean = new ResponseBean<>();
                        responseBean.body = result.getBody();
                        responseBean.requestPath = "usercenter/client/IdentityBingLimitAge";
                        IdentityVerifyModel.this.mCallback.onSuccess(responseBean);
                    }
                });
    }
}
