package com.dc.angry.plugin_lp_dianchu.dc_plus.model;

import android.os.Build;

import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.SdkManager;
import com.dc.angry.plugin_lp_dianchu.base.BaseContract;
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

    public EmailRegisterModel(BaseContract.SuccessCallback<QuickGameBean> callback) {
        super(callback);
    }

    @Override
    public void onExitConfirm(String email, String captcha, String password) {
        mCache.clear();
        mCache.put("email", RsaEncryptor.encryptString(email));
        mCache.put("device_id", SdkManager.getInstance().getDeviceId());
        mCache.put("password", EncryptUtils.encryptMD5ToString(password));
        mCache.put("captcha", captcha);
        mCache.put("device_type", Build.MODEL);
        mCache.put("device_os", "android");
        SdkManager.getInstance().setAccountName(email, "1008");
        SdkManager.getInstance()
                .requestUserCenter(mCache, "usercenter/dcsdk/RegisterEmail")
                .await(new ResultSubscriber<ResultBean>(mCallback) {
                    @Override
                    public void onResult(ResultBean result) {
                        ResponseBean<QuickGameBean> response = new ResponseBean<>();
                        QuickGameBean bean = parseJson(result.getBody(), QuickGameBean.class);
                        response.body = bean;
                        response.requestPath = "usercenter/dcsdk/RegisterEmail";
                        if (null == bean || null == bean.getData()) {
                            ResponseErrBean responseErrBean = new ResponseErrBean(889, result.getInfo(), R.string.sdk_getdata_empty);
                            responseErrBean.requestPath = "usercenter/dcsdk/RegisterEmail";
                            EmailRegisterModel.this.mCallback.accessError(responseErrBean);
                        } else {
                            QuickGameBean.DataEntity dataEntity = bean.getData();
                            if (null != dataEntity) {
                                SdkManager.getInstance().saveAccount(dataEntity.getUid(), dataEntity.getLonge_token(), dataEntity.getRefresh_token(), email, "1008", email, "");
                                EmailRegisterModel.this.mCallback.onSuccess(response);
                            } else {
                                ResponseErrBean responseErrBean = new ResponseErrBean(889, result.getInfo(), R.string.sdk_getdata_empty);
                                responseErrBean.requestPath = "usercenter/dcsdk/RegisterEmail";
                                EmailRegisterModel.this.mCallback.accessError(responseErrBean);
                            }
                        }
                    }
                });
    }

    @Override
    public void onExit(String email) {
        mCache.clear();
        mCache.put("source", RsaEncryptor.encryptString(email));
        mCache.put("captcha_type", 7);
        mCache.put("captcha_email_lang", LocaleUtil.getSavedLocaleTag());
        SdkManager.getInstance()
                .requestUserCenter(mCache, "usercenter/client/GenerateEmailCaptcha")
                .await(new ResultSubscriber<ResultBean>(mCallback) {
                    @Override
                    public void onResult(ResultBean result) {
                        ResponseBean<QuickGameBean> response = new ResponseBean<>();
                        response.requestPath = "usercenter/client/GenerateEmailCaptcha";
                        response.flag = 101;
                        EmailRegisterModel.this.mCallback.onSuccess(response);
                    }
                });
    }
}
