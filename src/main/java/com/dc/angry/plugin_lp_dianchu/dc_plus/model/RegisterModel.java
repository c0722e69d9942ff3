/*
 * Registers a new account with an account name and password, then stores the returned credentials.
 * sendCaptcha resets the inherited cache and fills in the account, device id, MD5 password, device
 * model and OS. It records the account name as type "1002" and posts to RegisterNormal. The
 * subscriber parses a QuickGameBean and reports error 889 when the body or its data is missing.
 * Otherwise it saves the uid and tokens, then calls onSuccess.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.model;

import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks;
import com.dc.angry.plugin_lp_dianchu.base.BaseModel;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.comm.ResultSubscriber;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.CaptchaCallback;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;
import com.dc.angry.utils.common.EncryptUtils;

public class RegisterModel extends BaseModel<QuickGameBean> implements CaptchaCallback {

    public RegisterModel(ApiCallbacks.SuccessCallback<QuickGameBean> contract) {
        super(contract);
    }

    @Override
    public void sendCaptcha(String token, String psw) {
        cache.clear();
        cache.put("account", token);
        cache.put("device_id", DianchuSdkManager.getInstance().getDeviceId());
        // Only the MD5 hash is sent, and the raw psw stays in scope for saveAccount below.
        cache.put("password", EncryptUtils.encryptMD5ToString(psw));
        // Build.MODEL is the device model name reported by Android.
        cache.put("device_type", android.os.Build.MODEL);
        cache.put("device_os", "android");

        // The account name is set before the request with type "1002", so it stays recorded even
        // if registration fails.
        DianchuSdkManager.getInstance().setAccountName(token, "1002");
        DianchuSdkManager.getInstance().requestUserCenter(cache,
                "usercenter/client/RegisterNormal")
                .await(new ResultSubscriber<ResultBean>(contract) {
                    @Override
                    public void onResult(ResultBean resultBean) {
                        ResponseBean<QuickGameBean> result = new ResponseBean<>();
                        QuickGameBean bean = parseJson(resultBean.getBody(), QuickGameBean.class);
                        result.body = bean;
                        // The path is the fixed endpoint string, set before the check, and the
                        // error branch repeats it on the error bean.
                        result.requestPath = "usercenter/client/RegisterNormal";
                        if (null == bean || null == bean.getData()) {
                            ResponseErrBean errBean = new ResponseErrBean(889, resultBean.getInfo(), R.string.sdk_getdata_empty);
                            errBean.requestPath = "usercenter/client/RegisterNormal";
                            contract.accessError(errBean);
                            return;
                        }

                        QuickGameBean.DataEntity data = bean.getData();

                        // Saves the uid, long token and refresh token under type "1002" with the
                        // account and raw password, the same overload the account/password login
                        // uses. This happens before onSuccess.
                        DianchuSdkManager.getInstance().saveAccount(data.getUid(),
                                data.getLonge_token(), data.getRefresh_token(),
                                token, "1002", token, psw);

                        contract.onSuccess(result);
                    }
                });
    }
}
