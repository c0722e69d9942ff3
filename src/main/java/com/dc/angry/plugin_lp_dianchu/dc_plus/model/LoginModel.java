/*
 * Runs the user-center requests behind the social-bind callbacks: a login-type lookup, a
 * phone/password login and an account/password login. Each method resets the inherited cache map,
 * fills it with request fields and sends it to an endpoint. Its result subscriber parses a
 * QuickGameBean. A missing body or data section goes to contract.accessError with code 889, and
 * anything else goes to contract.onSuccess. The two login methods also record the account name and
 * a behavior event before the request, save the returned uid and tokens on success, and log a
 * login error event when the subscriber receives an error bean.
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
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.SocialBindCallback;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;
import com.dc.angry.plugin_lp_dianchu.tools.RsaEncryptor;
import com.dc.angry.utils.common.EncryptUtils;

public class LoginModel extends BaseModel<QuickGameBean> implements SocialBindCallback {

    public LoginModel(ApiCallbacks.SuccessCallback<QuickGameBean> contract) {
        super(contract);
    }

    @Override
    public void bindAccount(String token, String spaceName) {
        cache.clear();
        // The account is RSA-encrypted for the request, while the behavior report below receives
        // the plain token.
        cache.put("account", RsaEncryptor.encryptString(token));

        BehaviorReporter.reportRequest(spaceName,
                "usercenter/dcsdk/GetAccountLoginType",
                "behavior_0100",
                token);

        DianchuSdkManager.getInstance().requestUserCenter(cache,
                "usercenter/dcsdk/GetAccountLoginType")
                .await(new ResultSubscriber<ResultBean>(contract) {
                    @Override
                    public void onResult(ResultBean resultBean) {
                        QuickGameBean bean = parseJson(resultBean.getBody(), QuickGameBean.class);
                        // Code 889 with the empty-data string marks a response without a usable
                        // data section, and the error is tagged with the path the result reports.
                        if (null == bean || null == bean.getData()) {
                            ResponseErrBean errBean = new ResponseErrBean(889, resultBean.getInfo(), R.string.sdk_getdata_empty);
                            errBean.requestPath = resultBean.httpPath;
                            contract.accessError(errBean);
                            return;
                        }
                        // This success response carries the bean and the reported path and sets no
                        // flag, unlike bindAccountWithToken.
                        contract.onSuccess(new ResponseBean<>(bean, resultBean.httpPath));
                    }
                });
    }

    @Override
    public void unbindAccount(String phone, String psw, String spaceName) {
        cache.clear();
        cache.put("phone", RsaEncryptor.encryptString(phone));
        // The phone is RSA-encrypted and the password leaves only as an MD5 hash string.
        cache.put("password", EncryptUtils.encryptMD5ToString(psw));
        cache.put("device_id", DianchuSdkManager.getInstance().getDeviceId());

        // The account name is recorded with type "100" before the request, matching the type given
        // to the behavior report and to saveAccount below. It is therefore set even if the login
        // fails.
        DianchuSdkManager.getInstance().setAccountName(phone, "100");
        BehaviorReporter.reportRequestWithLogin(spaceName,
                "usercenter/dcsdk/LoginKowloonPavilion",
                "behavior_0100",
                "100",
                phone);

        DianchuSdkManager.getInstance().requestUserCenter(cache,
                "usercenter/dcsdk/LoginKowloonPavilion")
                .await(new ResultSubscriber<ResultBean>(contract) {
                    @Override
                    public void onResult(ResultBean resultBean) {
                        ResponseBean<QuickGameBean> result = new ResponseBean<>();
                        QuickGameBean bean = parseJson(resultBean.getBody(), QuickGameBean.class);
                        // The body is assigned before the check, but on the error path this result
                        // is dropped and never delivered.
                        result.body = bean;
                        if (null == bean || null == bean.getData()) {
                            ResponseErrBean errBean = new ResponseErrBean(889, resultBean.getInfo(), R.string.sdk_getdata_empty);
                            // The error path uses the fixed endpoint string rather than
                            // resultBean.httpPath, as does the success path below.
                            errBean.requestPath = "usercenter/dcsdk/LoginKowloonPavilion";
                            contract.accessError(errBean);
                            return;
                        }

                        QuickGameBean.DataEntity data = bean.getData();
                        // Saves the uid, long token and refresh token under the plain phone and
                        // type "100". No password is passed here, unlike the account/password
                        // login.
                        DianchuSdkManager.getInstance().saveAccount(data.getUid(),
                                data.getLonge_token(), data.getRefresh_token(),
                                phone, "100");

                        result.requestPath = "usercenter/dcsdk/LoginKowloonPavilion";
                        contract.onSuccess(result);
                    }

                    @Override
                    public void onErrorBean(ResponseErrBean errBean) {
                        // This override logs the error detail as a login error tagged "phone_psw",
                        // which distinguishes it from the "9longe" tag used by the
                        // account/password login.
                        LoginEventDelegate.logLoginThirdError(errBean.detail, "dc_login_error", "phone_psw");
                    }
                });
    }

    @Override
    public void bindAccountWithToken(String account, String password, String pageId) {
        cache.clear();
        // Unlike the phone login, the account goes in plain text, not RSA-encrypted. The password
        // is still hashed with MD5.
        cache.put("account", account);
        cache.put("password", EncryptUtils.encryptMD5ToString(password));
        cache.put("device_id", DianchuSdkManager.getInstance().getDeviceId());

        DianchuSdkManager.getInstance().setAccountName(account, "1002");
        BehaviorReporter.reportRequestWithLogin(pageId,
                "usercenter/client/LoginKowloonPavilion",
                "behavior_0100",
                "1002",
                account);

        DianchuSdkManager.getInstance().requestUserCenter(cache,
                "usercenter/client/LoginKowloonPavilion")
                .await(new ResultSubscriber<ResultBean>(contract) {
                    @Override
                    public void onResult(ResultBean resultBean) {
                        ResponseBean<QuickGameBean> result = new ResponseBean<>();
                        QuickGameBean bean = parseJson(resultBean.getBody(), QuickGameBean.class);
                        if (null == bean || null == bean.getData()) {
                            ResponseErrBean errBean = new ResponseErrBean(889, resultBean.getInfo(), R.string.sdk_getdata_empty);
                            errBean.requestPath = "usercenter/client/LoginKowloonPavilion";
                            contract.accessError(errBean);
                            return;
                        }

                        QuickGameBean.DataEntity data = bean.getData();
                        result.body = bean;
                        // Flag 2 is set only on this success path, because the other two methods
                        // leave the flag unset.
                        result.flag = 2;

                        // This saveAccount overload also receives the account a second time and
                        // the raw password as the caller passed it, not the MD5 hash sent to the
                        // server.
                        DianchuSdkManager.getInstance().saveAccount(data.getUid(),
                                data.getLonge_token(), data.getRefresh_token(),
                                account, "1002", account, password);

                        // drop locally stored records of the same account saved under type "1003"
                        for (String uid : AppDatabase.getInstance().getAccountDao().getGameAccountBeanByAccountAndType(
                                account, "1003")) {
                            // Each uid returned for this account under type "1003" is deleted in
                            // turn, so an empty list deletes nothing. This runs before onSuccess,
                            // so the contract is notified only after the cleanup.
                            AppDatabase.getInstance().getAccountDao().deleteAccountByUid(uid);
                        }

                        result.requestPath = "usercenter/client/LoginKowloonPavilion";
                        contract.onSuccess(result);
                    }

                    @Override
                    public void onErrorBean(ResponseErrBean errBean) {
                        // Logs the error detail as a login error tagged "9longe".
                        LoginEventDelegate.logLoginThirdError(errBean.detail, "dc_login_error", "9longe");
                    }
                });
    }
}
