package com.dc.angry.plugin_lp_dianchu.dc_plus.model;

import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.SdkManager;
import com.dc.angry.plugin_lp_dianchu.base.BaseContract;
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

    public PhoneAccountModel(BaseContract.SuccessCallback<QuickGameBean> callback, String pageTag) {
        super(callback, pageTag);
    }

    @Override
    public void onProgress(String phoneNumber) {
        mCache.clear();
        mCache.put("source", RsaEncryptor.encryptString(phoneNumber));
        mCache.put("captcha_type", 5);
        SdkManager.getInstance()
                .requestUserCenter(mCache, "usercenter/client/GeneratePhoneCaptcha")
                .await(new ResultSubscriber<ResultBean>(mCallback) {
                    @Override
                    public void onResult(ResultBean result) {
                        ResponseBean<QuickGameBean> responseBean = new ResponseBean<>();
                        responseBean.requestPath = "usercenter/client/GeneratePhoneCaptcha";
                        responseBean.flag = 101;
                        PhoneAccountModel.this.mCallback.onSuccess(responseBean);
                    }
                });
    }

    @Override
    public void onSubmit(String phone, String pwd, String captcha, String accountName) {
        mCache.clear();
        mCache.put("phone", RsaEncryptor.encryptString(phone));
        mCache.put("captcha", captcha);
        mCache.put("new_password", EncryptUtils.encryptMD5ToString(pwd));
        mCache.put("account", accountName);
        BehaviorReporter.reportRequest(mPageName, "usercenter/client/ResetPassword", "behavior_0100", accountName);
        SdkManager.getInstance()
                .requestUserCenter(mCache, "usercenter/client/ResetPassword")
                .await(new ResultSubscriber<ResultBean>(mCallback) {
                    @Override
                    public void onResult(ResultBean result) {
                        ResponseBean<QuickGameBean> responseBean = new ResponseBean<>();
                        QuickGameBean bean = parseJson(result.getBody(), QuickGameBean.class);
                        if (null != bean && null != bean.getData()) {
                            QuickGameBean.DataEntity data = bean.getData();
                            responseBean.body = bean;
                            SdkManager.getInstance()
                                    .saveAccount(data.getUid(), data.getLonge_token(), data.getRefresh_token(),
                                            SdkManager.getInstance().getCurrentAccountName(),
                                            "1002",
                                            SdkManager.getInstance().getCurrentAccountName()
                                            , pwd);
                            responseBean.requestPath = "usercenter/client/ResetPassword";
                            PhoneAccountModel.this.mCallback.onSuccess(responseBean);
                        } else {
                            ResponseErrBean responseErrBean = new ResponseErrBean(889, result.getInfo(), R.string.sdk_getdata_empty);
                            responseErrBean.requestPath = "usercenter/client/ResetPassword";
                            PhoneAccountModel.this.mCallback.accessError(responseErrBean);
                        }
                    }
                });
    }

    /**
     * Resets the password, then logs in with the phone and the new password.
     */
    @Override
    public void onResult(String phone, String pwd, String captcha) {
        mCache.clear();
        mCache.put("phone", RsaEncryptor.encryptString(phone));
        mCache.put("captcha", captcha);
        mCache.put("password", EncryptUtils.encryptMD5ToString(pwd));
        BehaviorReporter.reportRequest(mPageName, "usercenter/dcsdk/ResetPassword", "behavior_0100", phone);
        SdkManager.getInstance()
                .requestUserCenter(mCache, "usercenter/dcsdk/ResetPassword")
                .await(new ResultSubscriber<ResultBean>(mCallback) {
                    @Override
                    public void onResult(ResultBean result) {
                        loginByPhone(phone, pwd);
                    }
                });
    }

    public final void loginByPhone(String phone, String pwd) {
        mCache.clear();
        mCache.put("phone", RsaEncryptor.encryptString(phone));
        mCache.put("password", EncryptUtils.encryptMD5ToString(pwd));
        mCache.put("device_id", SdkManager.getInstance().getDeviceId());
        SdkManager.getInstance().setAccountName(phone, "100");
        BehaviorReporter.reportRequest(mPageName, "usercenter/dcsdk/LoginKowloonPavilion", "behavior_0100", phone);
        SdkManager.getInstance()
                .requestUserCenter(mCache, "usercenter/dcsdk/LoginKowloonPavilion")
                .await(new ResultSubscriber<ResultBean>(mCallback) {
                    @Override
                    public void onResult(ResultBean result) {
                        ResponseBean<QuickGameBean> response = new ResponseBean<>();
                        QuickGameBean bean = parseJson(result.getBody(), QuickGameBean.class);
                        if (null != bean && null != bean.getData()) {
                            QuickGameBean.DataEntity data = bean.getData();
                            bean.phone = phone;
                            response.body = bean;
                            SdkManager.getInstance()
                                    .loginWithToken(data.getUid(), data.getLonge_token(), data.getRefresh_token(), phone, "100");
                            response.requestPath = "usercenter/dcsdk/LoginKowloonPavilion";
                            PhoneAccountModel.this.mCallback.onSuccess(response);
                        } else {
                            ResponseErrBean responseErrBean = new ResponseErrBean(889, result.getInfo(), R.string.sdk_getdata_empty);
                            responseErrBean.requestPath = "usercenter/dcsdk/LoginKowloonPavilion";
                            PhoneAccountModel.this.mCallback.accessError(responseErrBean);
                        }
                    }
                });
    }
}
