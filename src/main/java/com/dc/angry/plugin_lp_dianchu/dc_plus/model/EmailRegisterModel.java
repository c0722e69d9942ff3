/*
 * Handles email sign-up in two requests that share one cache. onExit asks the user center to send
 * a captcha to an address, and onExitConfirm registers that address with a captcha and a password.
 * Each method clears the cache, fills it with its own fields, and waits for the reply through a
 * ResultSubscriber bound to the contract. A registration reply with data saves the new account and
 * reports success, and one without data is reported as error 889. A captcha reply that reaches
 * onResult is reported as success with flag 101 and no body.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.model;

import android.os.Build;

import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks;
import com.dc.angry.plugin_lp_dianchu.base.BaseModel;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.comm.ResultSubscriber;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.ExitCallback;
import com.dc.angry.plugin_lp_dianchu.language.LocaleUtil;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;
import com.dc.angry.plugin_lp_dianchu.tools.RsaEncryptor;
import com.dc.angry.utils.common.EncryptUtils;

public class EmailRegisterModel extends BaseModel<QuickGameBean>
        implements ExitCallback {

    public EmailRegisterModel(ApiCallbacks.SuccessCallback<QuickGameBean> callback) {
        super(callback);
    }

    @Override
    public void onExitConfirm(String email, String captcha, String password) {
        // Clearing drops the "source", "captcha_type" and "captcha_email_lang" keys that onExit
        // leaves behind, which would otherwise be sent with the registration.
        cache.clear();
        // The email is sent RSA-encrypted and the password as an MD5 hash, while the captcha is
        // sent as passed in.
        cache.put("email", RsaEncryptor.encryptString(email));
        cache.put("device_id", DianchuSdkManager.getInstance().getDeviceId());
        cache.put("password", EncryptUtils.encryptMD5ToString(password));
        cache.put("captcha", captcha);
        cache.put("device_type", Build.MODEL);
        cache.put("device_os", "android");
        // The account name is recorded before the request, so it stays set when registration
        // fails.
        DianchuSdkManager.getInstance().setAccountName(email, "1008");
        DianchuSdkManager.getInstance()
                .requestUserCenter(cache, "usercenter/dcsdk/RegisterEmail")
                .await(new ResultSubscriber<ResultBean>(contract) {
                    @Override
                    public void onResult(ResultBean result) {
                        ResponseBean<QuickGameBean> response = new ResponseBean<>();
                        QuickGameBean bean = parseJson(result.getBody(), QuickGameBean.class);
                        // body is set before the check, but on the error branch this response is
                        // not passed on; only the ResponseErrBean reaches the contract.
                        response.body = bean;
                        response.requestPath = "usercenter/dcsdk/RegisterEmail";
                        if (null == bean || null == bean.getData()) {
                            ResponseErrBean responseErrBean = new ResponseErrBean(889, result.getInfo(), R.string.sdk_getdata_empty);
                            responseErrBean.requestPath = "usercenter/dcsdk/RegisterEmail";
                            EmailRegisterModel.this.contract.accessError(responseErrBean);
                        } else {
                            QuickGameBean.DataEntity dataEntity = bean.getData();
                            if (null != dataEntity) {
                                // The last argument is empty here, where AccountLoginModel passes
                                // its captcha argument in the same position.
                                DianchuSdkManager.getInstance().saveAccount(dataEntity.getUid(), dataEntity.getLonge_token(), dataEntity.getRefresh_token(), email, "1008", email, "");
                                EmailRegisterModel.this.contract.onSuccess(response);
                            } else {
                                ResponseErrBean responseErrBean = new ResponseErrBean(889, result.getInfo(), R.string.sdk_getdata_empty);
                                responseErrBean.requestPath = "usercenter/dcsdk/RegisterEmail";
                                EmailRegisterModel.this.contract.accessError(responseErrBean);
                            }
                        }
                    }
                });
    }

    @Override
    public void onExit(String email) {
        cache.clear();
        cache.put("source", RsaEncryptor.encryptString(email));
        // The captcha type 7 and the saved locale tag are sent with the encrypted address under
        // "source".
        cache.put("captcha_type", 7);
        cache.put("captcha_email_lang", LocaleUtil.getSavedLocaleTag());
        DianchuSdkManager.getInstance()
                .requestUserCenter(cache, "usercenter/client/GenerateEmailCaptcha")
                .await(new ResultSubscriber<ResultBean>(contract) {
                    @Override
                    public void onResult(ResultBean result) {
                        ResponseBean<QuickGameBean> response = new ResponseBean<>();
                        response.requestPath = "usercenter/client/GenerateEmailCaptcha";
                        // No body is attached; the request path and flag 101 are what set this
                        // reply apart from a registration result, which reaches the same
                        // onSuccess.
                        response.flag = 101;
                        EmailRegisterModel.this.contract.onSuccess(response);
                    }
                });
    }
}
