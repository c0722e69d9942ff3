/*
 * Logs in with an account name and password through the user center. onCodeVerified fills the
 * model's shared cache with the request fields, records the account name and a behavior event,
 * then sends the request through DianchuSdkManager. The ResultSubscriber callback parses the reply
 * into a QuickGameBean. If the reply has data, the callback saves the account locally, removes
 * stored entries of type "1003" under the same name, and reports success to the contract;
 * otherwise it reports an error built from the server's info.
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
import com.dc.angry.plugin_lp_dianchu.db.AppDatabase;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.CodeCallback;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;
import com.dc.angry.utils.common.EncryptUtils;

import java.util.List;

public class AccountLoginModel extends BaseModel<QuickGameBean>
        implements CodeCallback {

    public AccountLoginModel(ApiCallbacks.SuccessCallback<QuickGameBean> callback) {
        super(callback);
    }

    @Override
    public void onCodeVerified(String code, String captcha, String pageTag) {
        // This model reuses the same cache for each request it makes, so the cache is cleared
        // first; otherwise keys from an earlier call would be sent again.
        cache.clear();
        cache.put("account", code);
        // The captcha argument is sent as the password, hashed with MD5; on success, saveAccount
        // receives the unhashed value.
        cache.put("password", EncryptUtils.encryptMD5ToString(captcha));
        cache.put("device_id", DianchuSdkManager.getInstance().getDeviceId());
        // The account name is recorded before the request goes out, so it stays set even if the
        // login then fails.
        DianchuSdkManager.getInstance().setAccountName(code, "1002");
        BehaviorReporter.reportRequestWithLogin(pageTag, "usercenter/client/LoginKowloonPavilion", "behavior_0100", "1002", code);
        DianchuSdkManager.getInstance()
                .requestUserCenter(cache, "usercenter/client/LoginKowloonPavilion")
                .await(new ResultSubscriber<ResultBean>(contract) {
                    @Override
                    public void onResult(ResultBean result) {
                        ResponseBean<QuickGameBean> response = new ResponseBean<>();
                        QuickGameBean bean = parseJson(result.getBody(), QuickGameBean.class);
                        // A reply whose body fails to parse or has no data counts as a failure
                        // even though the server answered, and it goes to accessError with code
                        // 889.
                        if (null != bean && null != bean.getData()) {
                            QuickGameBean.DataEntity data = bean.getData();
                            response.body = bean;
                            DianchuSdkManager.getInstance()
                                    .saveAccount(data.getUid(), data.getLonge_token(), data.getRefresh_token(), code, "1002", code, captcha);
                            // Drop stored entries of type 1003 under the same account name
                            List<String> accountBeans = AppDatabase.getInstance().getAccountDao().getGameAccountBeanByAccountAndType(code, "1003");
                            for (String account : accountBeans) {
                                AppDatabase.getInstance().getAccountDao().deleteAccountByUid(account);
                            }
                            response.requestPath = "usercenter/client/LoginKowloonPavilion";
                            // onSuccess is called only after the account is saved and the matching
                            // entries are deleted, so a listener that reads the local store sees
                            // the new state.
                            AccountLoginModel.this.contract.onSuccess(response);
                        } else {
                            ResponseErrBean responseErrBean = new ResponseErrBean(889, result.getInfo(), R.string.sdk_getdata_empty);
                            responseErrBean.requestPath = "usercenter/client/LoginKowloonPavilion";
                            AccountLoginModel.this.contract.accessError(responseErrBean);
                        }
                    }

                    @Override
                    public void onErrorBean(ResponseErrBean responseErrBean) {
                        // This override logs the failure under "dc_login_error" with the tag
                        // "9longe"; it does not call the contract itself.
                        LoginEventDelegate.logLoginThirdError(responseErrBean.detail, "dc_login_error", "9longe");
                    }
                });
    }
}
