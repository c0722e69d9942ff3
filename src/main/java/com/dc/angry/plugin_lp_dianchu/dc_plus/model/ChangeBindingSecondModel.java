/*
 * Sends an RSA-encrypted phone number to the phone captcha endpoint when onPhoneLogin is called,
 * and on a result tells the BaseModel success callback with flag 101 and that request path. The
 * inherited cache is reused as the request body, so it is cleared on each call. Only onResult is
 * overridden, so error cases stay with ResultSubscriber, which is built with the same contract.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.model;

import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks;
import com.dc.angry.plugin_lp_dianchu.base.BaseModel;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.comm.ResultSubscriber;
import com.dc.angry.plugin_lp_dianchu.dc_plus.bean.PlusChangeBindingSecondBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.PhoneLoginCallback;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.tools.RsaEncryptor;

/**
 * 修改绑定接口类
 */
public class ChangeBindingSecondModel extends BaseModel<PlusChangeBindingSecondBean> implements PhoneLoginCallback {

    public ChangeBindingSecondModel(ApiCallbacks.SuccessCallback<PlusChangeBindingSecondBean> contract) {
        super(contract);
    }

    @Override
    public void onPhoneLogin(String phone) {
        cache.clear();
        // The phone number is not put into the map in plain form; RsaEncryptor.encryptString
        // produces the value sent as source.
        cache.put("source", RsaEncryptor.encryptString(phone));
        cache.put("captcha_type", 5);
        DianchuSdkManager.getInstance().requestUserCenter(cache, "usercenter/client/GeneratePhoneCaptcha").await(new ResultSubscriber<ResultBean>(super.contract) {
            @Override
            public void onResult(ResultBean result) {
                ResponseBean<PlusChangeBindingSecondBean> personInfos = new ResponseBean<>();
                personInfos.requestPath = "usercenter/client/GeneratePhoneCaptcha";
                // Flag 101 and this path are the same values ChangeBindingFirstModel sets after
                // its token captcha, so both replies reach their receivers under an identical tag.
                personInfos.flag = 101;
                contract.onSuccess(personInfos);
            }
        });
    }

    @Override
    public void onPhoneRegister(String newPhoneNumber, String newCaptcha, String oldPhoneNumber, String oldCaptcha) {

    }


}
