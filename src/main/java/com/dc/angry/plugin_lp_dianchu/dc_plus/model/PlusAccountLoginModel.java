/*
 * Runs the account screen's logins (email and password, device, and social provider) and reports
 * each outcome to one success callback. Each login clears the inherited cache map and fills it
 * with request fields. It then records the account name and a behavior event, sends the map to a
 * user-center path through DianchuSdkManager, and awaits a ResultSubscriber. When the parsed
 * QuickGameBean carries data, the tokens are saved with saveAccount before onSuccess; otherwise an
 * error bean with code 889 goes to accessError. Device login starts from onStart once a device id
 * is supplied, and social login goes through the social service before requestSocialLogin.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.abstraction.impl.log.operator.LoginEventDelegate;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks;
import com.dc.angry.plugin_lp_dianchu.base.BaseModel;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.bean.SocialLoginBean;
import com.dc.angry.plugin_lp_dianchu.comm.ResultSubscriber;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.EmailLoginCallback;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;
import com.dc.angry.plugin_lp_dianchu.tools.RsaEncryptor;
import com.dc.angry.utils.common.EncryptUtils;

import java.util.Map;

public class PlusAccountLoginModel extends BaseModel<QuickGameBean> implements EmailLoginCallback {
    /**
     * Page id passed as the first value of every behavior report this model makes, for email,
     * device and social logins alike.
     */
    public final String pageId5;

    public PlusAccountLoginModel(ApiCallbacks.SuccessCallback<QuickGameBean> callback, String pg) {
        super(callback);
        this.pageId5 = pg;
    }

    /**
     * All six static getters return the same contract field, so the success and error paths of
     * every login type reach one callback object.
     */
    public static ApiCallbacks.SuccessCallback getEmailLoginErrorContract(PlusAccountLoginModel model) {
        return model.contract;
    }

    public static ApiCallbacks.SuccessCallback getEmailLoginContract(PlusAccountLoginModel model) {
        return model.contract;
    }

    public static ApiCallbacks.SuccessCallback getDeviceLoginErrorContract(PlusAccountLoginModel model) {
        return model.contract;
    }

    public static ApiCallbacks.SuccessCallback getDeviceLoginContract(PlusAccountLoginModel model) {
        return model.contract;
    }

    public static ApiCallbacks.SuccessCallback getSocialLoginErrorContract(PlusAccountLoginModel model) {
        return model.contract;
    }

    public static ApiCallbacks.SuccessCallback getSocialLoginContract(PlusAccountLoginModel model) {
        return model.contract;
    }

    @Override
    public void emailLogin(String email, String password) {
        // Cleared first because the cache is shared by every login on this instance; keys from an
        // earlier attempt, such as social_token, would otherwise be sent with this request.
        this.cache.clear();
        // The email is sent RSA-encrypted and the password only as its MD5 digest string.
        this.cache.put("mail", RsaEncryptor.encryptString(email));
        this.cache.put("password", EncryptUtils.encryptMD5ToString(password));
        this.cache.put("device_id", DianchuSdkManager.getInstance().getDeviceId());
        final String reqPath = "usercenter/dcsdk/LoginKowloonPavilionByMail";
        final String loginType = "1008";
        // The name is recorded before the request goes out; saveAccount repeats the email with the
        // returned tokens only when the reply carries data.
        DianchuSdkManager.getInstance().setAccountName(email, loginType);
        BehaviorReporter.reportRequestWithLogin(pageId5, reqPath, "behavior_0100", loginType, email);
        // requestUserCenter posts the cache to reqPath, and the subscriber receives the contract;
        // onResult decides success only from the parsed body.
        DianchuSdkManager.getInstance().requestUserCenter(cache, reqPath).await(new ResultSubscriber<ResultBean>(contract) {
            @Override
            public void onResult(ResultBean result) {
                ResponseBean<QuickGameBean> responseBean = new ResponseBean<>();
                responseBean.body = parseJson(result.getBody(), QuickGameBean.class);
                // Success needs both a parsed body and its data entry; a body that fails to parse
                // or lacks data falls through to the 889 error, which carries the reply's info
                // text and the empty-data string resource.
                if (responseBean.body != null && responseBean.body.getData() != null) {
                    QuickGameBean.DataEntity data = responseBean.body.getData();
                    DianchuSdkManager.getInstance().saveAccount(data.getUid(), data.getLonge_token(), data.getRefresh_token(), email, loginType);
                    responseBean.requestPath = reqPath;
                    getEmailLoginContract(PlusAccountLoginModel.this).onSuccess(responseBean);
                } else {
                    ResponseErrBean errBean = new ResponseErrBean(889, result.getInfo(), R.string.sdk_getdata_empty);
                    errBean.requestPath = reqPath;
                    getEmailLoginErrorContract(PlusAccountLoginModel.this).accessError(errBean);
                }
            }

            @Override
            public void onErrorBean(ResponseErrBean errBean) {
                // This override only logs the failure detail under the email_psw tag; it makes no
                // contract call of its own.
                LoginEventDelegate.logLoginThirdError(errBean.detail, "dc_login_error", "email_psw");
            }
        });
    }

    @Override
    public void onSocialLogin(SocialLoginBean loginBean, ISocialLoginService socialLoginService) {
        // With no social service nothing happens at all: no behavior event and no callback.
        if (socialLoginService == null) {
            return;
        }
        // The name is blanked here, and the provider's email replaces it once login returns.
        DianchuSdkManager.getInstance().setAccountName("", loginBean.loginType);
        BehaviorBean bean = new BehaviorBean(pageId5, "Authorization Start", "business_jump", "behavior_1012");
        bean.loginAndPayType = loginBean.loginType;
        BehaviorReporter.processBehavior(bean);
        // The provider login runs on the manager's current Activity, and the user-center request
        // only starts after it yields a uid and token.
        socialLoginService.login(DianchuSdkManager.getInstance().getActivity()).await(new ResultSubscriber<ISocialLoginService.UidAndToken>(contract) {
            @Override
            public void onResult(ISocialLoginService.UidAndToken responseToken) {
                // Get user info and update need param
                ISocialLoginService.UserInfo userInfo = responseToken.getUserInfo();
                String attach = responseToken.attach;
                // A null attach keeps the attach the bean already carried, and that value is sent
                // as the attach field.
                if (attach != null) {
                    loginBean.attach = attach;
                }
                loginBean.email = userInfo.getUserEmail();
                DianchuSdkManager.getInstance().setAccountName(userInfo.getUserEmail(), loginBean.loginType);

                cache.clear();
                cache.put("social_token", responseToken.token);
                cache.put("social_uid", responseToken.uid);
                cache.put("attach", loginBean.attach);
                String loginType = loginBean.loginType;
                // Map facebook login type
                if ("132".equals(loginType) && !DianchuSdkManager.getInstance().isGame104()) {
                    loginType = "161";
                }
                cache.put("login_type_id", loginType);
                cache.put("device_id", DianchuSdkManager.getInstance().getDeviceId());
                cache.put("device_type", android.os.Build.MODEL);
                cache.put("device_os", "android");
                BehaviorReporter.reportRequestWithType(pageId5, "usercenter/client/SocialLogin", "behavior_0100", loginBean.loginType);
                // The field map filled above is passed along, and requestSocialLogin posts it
                // unchanged.
                requestSocialLogin(cache, loginBean, socialLoginService);
            }

            @Override
            public void onErrorBean(ResponseErrBean errBean) {
                // Tags the error with the login type and a fixed path label, then logs its detail
                // under the bean's sociaType.
                errBean.extraMessage = loginBean.loginType;
                errBean.requestPath = "Authorization Failed";
                LoginEventDelegate.logLoginThirdError(errBean.detail, "dc_login_error", loginBean.sociaType);
            }
        });
    }


    @Override
    public void onStart() {
        // Device login waits for the manager to produce a device id, then it calls loginWithDevice
        // with that id and the ResultBean of obtaining it.
        DianchuSdkManager.getInstance().registerDeviceId(this::loginWithDevice);
    }

    private void loginWithDevice(String deviceId, ResultBean resultBean) {
        // An empty or null id ends here: the error is built from the supplied ResultBean, sent to
        // the contract and logged, and no request is made.
        if (TextUtils.isEmpty(deviceId)) {
            ResponseErrBean errBean = new ResponseErrBean(resultBean);
            this.contract.accessError(errBean);
            LoginEventDelegate.logLoginThirdError(errBean.detail,
                    "dc_login_error", "device");
            return;
        }
        this.cache.clear();
        this.cache.put("device_id", deviceId);
        this.cache.put("device_type", android.os.Build.MODEL);
        this.cache.put("device_os", "android");

        final String reqPath;
        final String loginType = "-2";
        DianchuSdkManager.getInstance().setAccountName(deviceId, loginType);
        // Region picks the endpoint, tourist registration on the mainland and device login
        // elsewhere, while fields, parsing and callbacks stay the same.
        if (DianchuSdkManager.getInstance().isChineseMainland()) {
            reqPath = "usercenter/client/RegisterTourist";
        } else {
            reqPath = "usercenter/client/LoginDevice";
        }
        BehaviorReporter.reportRequestWithAccount(pageId5, reqPath, "behavior_0100", loginType, deviceId);
        DianchuSdkManager.getInstance().requestUserCenter(cache, reqPath).await(new ResultSubscriber<ResultBean>(contract) {
            @Override
            public void onResult(final ResultBean result) {
                ResponseBean<QuickGameBean> responseBean = new ResponseBean<>();
                QuickGameBean body = parseJson(result.getBody(), QuickGameBean.class);

                if (body != null && body.getData() != null) {
                    body.loginType = loginType;
                    responseBean.body = body;
                    // Flag 1 marks a device login for the contract; email login sets no flag, and
                    // social login sets 4 only on its interim bean.
                    responseBean.flag = 1;
                    // The device id is then written as the data's account, so saveAccount stores
                    // it as the account while the user name comes from the server.
                    QuickGameBean.DataEntity data = body.getData();
                    // Save device id
                    data.setAccount(deviceId);
                    responseBean.requestPath = reqPath;
                    //最后save一次账户信息
                    DianchuSdkManager.getInstance().saveAccount(data.getUid(), data.getLonge_token(),
                            data.getRefresh_token(), data.getUserName(), responseBean.body.loginType, data.getAccount(), "");
                    getDeviceLoginContract(PlusAccountLoginModel.this).onSuccess(responseBean);
                } else {
                    ResponseErrBean errBean = new ResponseErrBean(889, result.getInfo(), R.string.sdk_getdata_empty);
                    getDeviceLoginErrorContract(PlusAccountLoginModel.this).accessError(errBean);
                    errBean.requestPath = reqPath;
                }
            }

            @Override
            public void onErrorBean(ResponseErrBean errBean) {
                LoginEventDelegate.logLoginThirdError(errBean.detail, "dc_login_error", "device");
            }
        });
    }

    /**
     * Before the request, the contract gets an interim bean with flag 4 and no body, so one social
     * login produces two onSuccess calls when the reply has data.
     */
    private void requestSocialLogin(Map<String, Object> cache, final SocialLoginBean loginBean, final ISocialLoginService socialService) {
        // 发起其他登录前, 更新UI
        ResponseBean<QuickGameBean> authStartBean = new ResponseBean<>();
        authStartBean.requestPath = "Authorization Success";
        authStartBean.flag = 4;
        this.contract.onSuccess(authStartBean);
        DianchuSdkManager.getInstance().requestUserCenter(cache, "usercenter/client/SocialLogin").await(new ResultSubscriber<ResultBean>(contract) {
            @Override
            public void onResult(final ResultBean result) {
                // The social session is logged out as soon as the user-center replies, whether or
                // not the data parses, and also on business error below.
                socialService.logout(DianchuSdkManager.getInstance().getActivity());
                ResponseBean<QuickGameBean> responseBean = new ResponseBean<>();
                QuickGameBean body = parseJson(result.getBody(), QuickGameBean.class);
                if (body != null && body.getData() != null) {
                    body.loginType = loginBean.loginType;
                    responseBean.body = body;
                    QuickGameBean.DataEntity data = body.getData();
                    // The name defaults to the provider email, or to an empty string when there
                    // was none.
                    data.setUserName(TextUtils.isEmpty(loginBean.email) ? "" : loginBean.email);
                    // Facebook logins take the nickname from the returned attach data
                    if(loginBean.loginType.equals("132") ||
                            loginBean.loginType.equals("161")){
                        // For types 132 and 161 the raw body is parsed again: data.attach is
                        // itself a JSON string whose nickname becomes the user name. If any step
                        // throws, the trace is printed and the email-based name stays.
                        try{
                            JSONObject obj = JSONObject.parseObject(result.getBody());
                            data.setUserName(JSONObject.parseObject(obj.getJSONObject("data").getString("attach")).getString("nickname"));
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Saves the uid, both tokens, the chosen name and the unmapped login type; the
                    // account comes from the server's data and the last value is empty.
                    DianchuSdkManager.getInstance().saveAccount(data.getUid(), data.getLonge_token(),
                            data.getRefresh_token(), data.getUserName(), loginBean.loginType, data.getAccount(), "");
                    // The path is taken from the reply itself, whereas email and device login use
                    // their local path string.
                    responseBean.requestPath = result.httpPath;
                    getSocialLoginContract(PlusAccountLoginModel.this).onSuccess(responseBean);
                } else {
                    ResponseErrBean errBean = new ResponseErrBean(889, result.getInfo(), R.string.sdk_getdata_empty);
                    errBean.requestPath = result.httpPath;
                    getSocialLoginErrorContract(PlusAccountLoginModel.this).accessError(errBean);
                }
            }

            @Override
            public void onBizError() {
                // Logging out here as well means the provider session is closed whether or not the
                // server accepts the login.
                socialService.logout(DianchuSdkManager.getInstance().getActivity());
            }

            @Override
            public void onErrorBean(ResponseErrBean errBean) {
                errBean.extraMessage = loginBean.loginType;
                LoginEventDelegate.logLoginThirdError(errBean.detail, "dc_login_error", loginBean.sociaType);
            }
        });
    }
}
