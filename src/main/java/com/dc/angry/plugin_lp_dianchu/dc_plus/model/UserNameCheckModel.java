/*
 * Queries the user center's GetAccountLoginType endpoint for an account once an SMS has been sent,
 * and delivers the reply as a UserNameCheckBean. onSmsSent resets the shared cache, puts in the
 * RSA-encrypted account and sends the request. It then parses the body. A missing body or data
 * section goes to accessError with code 889, and anything else goes to onSuccess with the reported
 * path.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.model;

import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks;
import com.dc.angry.plugin_lp_dianchu.base.BaseModel;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.comm.ResultSubscriber;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.SmsCallback;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.UserNameCheckBean;
import com.dc.angry.plugin_lp_dianchu.tools.RsaEncryptor;

public class UserNameCheckModel extends BaseModel<UserNameCheckBean> implements SmsCallback {

    public UserNameCheckModel(ApiCallbacks.SuccessCallback<UserNameCheckBean> contract) {
        super(contract);
    }

    @Override
    public void onSmsSent(String token) {
        cache.clear();
        // The account is RSA-encrypted before sending, as in LoginModel.bindAccount, which calls
        // the same endpoint.
        cache.put("account", RsaEncryptor.encryptString(token));

        DianchuSdkManager.getInstance().requestUserCenter(cache,
                "usercenter/dcsdk/GetAccountLoginType")
                .await(new ResultSubscriber<ResultBean>(contract) {
                    @Override
                    public void onResult(ResultBean resultBean) {
                        UserNameCheckBean bean = parseJson(resultBean.getBody(), UserNameCheckBean.class);
                        if (null == bean || null == bean.getData()) {
                            ResponseErrBean errBean = new ResponseErrBean(889, resultBean.getInfo(), R.string.sdk_getdata_empty);
                            // The error is tagged with the fixed endpoint string, while the
                            // success response below takes resultBean.httpPath.
                            errBean.requestPath = "usercenter/dcsdk/GetAccountLoginType";
                            contract.accessError(errBean);
                            return;
                        }
                        contract.onSuccess(new ResponseBean<>(bean, resultBean.httpPath));
                    }
                });
    }
}
