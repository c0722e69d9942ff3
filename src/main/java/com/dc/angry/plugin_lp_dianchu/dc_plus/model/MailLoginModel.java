/*
 * Logs in with an email address and password. onUserInfo fills the shared cache with the encrypted
 * address, the hashed password and the device id, records the account name and a behavior event,
 * then sends the request. The reply is parsed into a QuickGameBean. With data, the uid and tokens
 * are saved under the address and success goes to the contract; without data, error 889 is
 * reported with the server's info. Failures passed to onErrorBean are logged under the tag
 * "email_psw".
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.model;

import com.dc.angry.abstraction.impl.log.operator.LoginEventDelegate;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks;
import com.dc.angry.plugin_lp_dianchu.base.BaseModel;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.ResultSubscriber;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.UserInfoCallback;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;
import com.dc.angry.plugin_lp_dianchu.tools.RsaEncryptor;
import com.dc.angry.utils.common.EncryptUtils;

public class MailLoginModel extends BaseModel<QuickGameBean>
        implements UserInfoCallback {

    public MailLoginModel(ApiCallbacks.SuccessCallback<QuickGameBean> callback) {
        super(callback);
    }

    @Override
    public void onUserInfo(String mail, String password, String pageTag) {
        // The cache belongs to the model and is reused by each request, so it is cleared first.
        cache.clear();
        cache.put("mail", RsaEncryptor.encryptString(mail));
        cache.put("password", EncryptUtils.encryptMD5ToString(password));
        cache.put("device_id", DianchuSdkManager.getInstance().getDeviceId());
        // The account name is set before the request goes out, so it holds even when the login
        // fails.
        DianchuSdkManager.getInstance().setAccountName(mail, "1008");
        BehaviorReporter.reportRequestWithLogin(pageTag, "usercenter/dcsdk/LoginKowloonPavilionByMail",
                "behavior_0100", "1008", mail);
        DianchuSdkManager.getInstance()
                .requestUserCenter(cache, "usercenter/dcsdk/LoginKowloonPavilionByMail")
                .await(new ResultSubscriber<ResultBean>(contract) {
                    @Override
                    public void onResult(ResultBean result) {
                        ResponseBean<QuickGameBean> response = new ResponseBean<>();
                        QuickGameBean bean = parseJson(result.getBody(), QuickGameBean.class);
                        // body is assigned before the check, but only the success branch passes
                        // this response on.
                        response.body = bean;
                        if (null == bean || null == bean.getData()) {
                            ResponseErrBean responseErrBean = new ResponseErrBean(889, result.getInfo(), R.string.sdk_getdata_empty);
                            responseErrBean.requestPath = "usercenter/dcsdk/LoginKowloonPavilionByMail";
                            MailLoginModel.this.contract.accessError(responseErrBean);
                        } else {
                            QuickGameBean.DataEntity data = bean.getData();
                            // Unlike AccountLoginModel, this uses the five-argument saveAccount
                            // and deletes no stored entries.
                            DianchuSdkManager.getInstance()
                                    .saveAccount(data.getUid(), data.getLonge_token(), data.getRefresh_token(), mail, "1008");

                            response.requestPath = "usercenter/dcsdk/LoginKowloonPavilionByMail";
                            MailLoginModel.this.contract.onSuccess(response);
                        }
                    }

                    @Override
                    public void onErrorBean(ResponseErrBean responseErrBean) {
                        LoginEventDelegate.logLoginThirdError(responseErrBean.detail, "dc_login_error", "email_psw");
                    }
                });
    }
}
