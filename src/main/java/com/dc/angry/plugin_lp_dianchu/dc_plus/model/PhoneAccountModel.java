/*
 * Handles phone-based password reset and login against the user center. onProgress asks for a
 * phone captcha, and onSubmit resets the password of a named account with that captcha. onResult
 * resets the password for the phone and, once the server answers, chains into loginByPhone, which
 * signs in with the phone and the new password. Each of the four methods clears the shared cache
 * before filling it, and every success is reported through the same contract.onSuccess, told apart
 * by its request path.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.model;

import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks;
import com.dc.angry.plugin_lp_dianchu.base.BaseModel;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.ResultSubscriber;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.BindCallback;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;
import com.dc.angry.plugin_lp_dianchu.tools.RsaEncryptor;
import com.dc.angry.utils.common.EncryptUtils;

public class PhoneAccountModel extends BaseModel<QuickGameBean>
        implements BindCallback {

    /**
     * The page tag goes to BaseModel, and the behavior reports below read it back through pageId.
     */
    public PhoneAccountModel(ApiCallbacks.SuccessCallback<QuickGameBean> callback, String pageTag) {
        super(callback, pageTag);
    }

    @Override
    public void onProgress(String phoneNumber) {
        cache.clear();
        cache.put("source", RsaEncryptor.encryptString(phoneNumber));
        // captcha_type 5 is sent with the encrypted number under "source"; the reply carries no
        // body, only the request path and flag 101.
        cache.put("captcha_type", 5);
        DianchuSdkManager.getInstance()
                .requestUserCenter(cache, "usercenter/client/GeneratePhoneCaptcha")
                .await(new ResultSubscriber<ResultBean>(contract) {
                    @Override
                    public void onResult(ResultBean result) {
                        ResponseBean<QuickGameBean> responseBean = new ResponseBean<>();
                        responseBean.requestPath = "usercenter/client/GeneratePhoneCaptcha";
                        responseBean.flag = 101;
                        PhoneAccountModel.this.contract.onSuccess(responseBean);
                    }
                });
    }

    @Override
    public void onSubmit(String phone, String pwd, String captcha, String accountName) {
        // This request sends the account name and the key "new_password", whereas the reset in
        // onResult sends "password" and no account name.
        cache.clear();
        cache.put("phone", RsaEncryptor.encryptString(phone));
        cache.put("captcha", captcha);
        cache.put("new_password", EncryptUtils.encryptMD5ToString(pwd));
        cache.put("account", accountName);
        // The report uses the client ResetPassword path, while onResult reports the dcsdk path,
        // matching the request each method actually sends.
        BehaviorReporter.reportRequest(pageId, "usercenter/client/ResetPassword", "behavior_0100", accountName);
        DianchuSdkManager.getInstance()
                .requestUserCenter(cache, "usercenter/client/ResetPassword")
                .await(new ResultSubscriber<ResultBean>(contract) {
                    @Override
                    public void onResult(ResultBean result) {
                        ResponseBean<QuickGameBean> responseBean = new ResponseBean<>();
                        QuickGameBean bean = parseJson(result.getBody(), QuickGameBean.class);
                        if (null != bean && null != bean.getData()) {
                            QuickGameBean.DataEntity data = bean.getData();
                            responseBean.body = bean;
                            // The account is saved under getCurrentAccountName() with type "1002"
                            // rather than under the accountName argument, and pwd is passed as
                            // given while the request carried its MD5 hash.
                            DianchuSdkManager.getInstance()
                                    .saveAccount(data.getUid(), data.getLonge_token(), data.getRefresh_token(),
                                            DianchuSdkManager.getInstance().getCurrentAccountName(),
                                            "1002",
                                            DianchuSdkManager.getInstance().getCurrentAccountName()
                                            , pwd);
                            responseBean.requestPath = "usercenter/client/ResetPassword";
                            PhoneAccountModel.this.contract.onSuccess(responseBean);
                        } else {
                            ResponseErrBean responseErrBean = new ResponseErrBean(889, result.getInfo(), R.string.sdk_getdata_empty);
                            responseErrBean.requestPath = "usercenter/client/ResetPassword";
                            PhoneAccountModel.this.contract.accessError(responseErrBean);
                        }
                    }
                });
    }

    /**
     * Resets the password, then logs in with the phone and the new password.
     */
    @Override
    public void onResult(String phone, String pwd, String captcha) {
        cache.clear();
        cache.put("phone", RsaEncryptor.encryptString(phone));
        cache.put("captcha", captcha);
        cache.put("password", EncryptUtils.encryptMD5ToString(pwd));
        BehaviorReporter.reportRequest(pageId, "usercenter/dcsdk/ResetPassword", "behavior_0100", phone);
        DianchuSdkManager.getInstance()
                .requestUserCenter(cache, "usercenter/dcsdk/ResetPassword")
                .await(new ResultSubscriber<ResultBean>(contract) {
                    @Override
                    public void onResult(ResultBean result) {
                        // The reset reply body is not read; any reply that reaches this callback
                        // starts the login. Inside this anonymous subscriber, onResult is the
                        // subscriber's own method, and the loginByPhone call resolves to the outer
                        // model.
                        loginByPhone(phone, pwd);
                    }
                });
    }

    public final void loginByPhone(String phone, String pwd) {
        // Clearing matters on the chained path: onResult left "captcha" in the cache, and without
        // this step it would be sent with the login request.
        cache.clear();
        cache.put("phone", RsaEncryptor.encryptString(phone));
        cache.put("password", EncryptUtils.encryptMD5ToString(pwd));
        cache.put("device_id", DianchuSdkManager.getInstance().getDeviceId());
        // Type "100" is used here, and the same value is passed to saveAccount on success.
        DianchuSdkManager.getInstance().setAccountName(phone, "100");
        BehaviorReporter.reportRequest(pageId, "usercenter/dcsdk/LoginKowloonPavilion", "behavior_0100", phone);
        DianchuSdkManager.getInstance()
                .requestUserCenter(cache, "usercenter/dcsdk/LoginKowloonPavilion")
                .await(new ResultSubscriber<ResultBean>(contract) {
                    @Override
                    public void onResult(ResultBean result) {
                        ResponseBean<QuickGameBean> response = new ResponseBean<>();
                        QuickGameBean bean = parseJson(result.getBody(), QuickGameBean.class);
                        if (null != bean && null != bean.getData()) {
                            QuickGameBean.DataEntity data = bean.getData();
                            // The phone is copied into the bean before it is handed on, so the
                            // listener receives it together with the login data.
                            bean.phone = phone;
                            response.body = bean;
                            DianchuSdkManager.getInstance()
                                    .saveAccount(data.getUid(), data.getLonge_token(), data.getRefresh_token(), phone, "100");
                            response.requestPath = "usercenter/dcsdk/LoginKowloonPavilion";
                            PhoneAccountModel.this.contract.onSuccess(response);
                        } else {
                            // A reply without data becomes error 889 with the server's info, in
                            // the same form the other models use.
                            ResponseErrBean responseErrBean = new ResponseErrBean(889, result.getInfo(), R.string.sdk_getdata_empty);
                            responseErrBean.requestPath = "usercenter/dcsdk/LoginKowloonPavilion";
                            PhoneAccountModel.this.contract.accessError(responseErrBean);
                        }
                    }
                });
    }
}
