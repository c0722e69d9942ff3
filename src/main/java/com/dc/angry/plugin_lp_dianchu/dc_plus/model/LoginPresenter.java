/*
 * Runs the SDK's login and account-lookup requests and sends each result to the success/error
 * contract held by BaseModel. Every request flow clears the inherited `cache` map, fills it with
 * request fields, reports a behavior event tagged with `pageId4`, calls
 * `DianchuSdkManager.requestUserCenter` and waits on the reply with a `ResultSubscriber`. When a
 * reply's body parses to a `QuickGameBean` with non-null data, the flow usually saves the account
 * through `saveAccount` and passes a `ResponseBean` to `contract.onSuccess`. When the body or its
 * data is missing, the flow passes a code-889 `ResponseErrBean` to `contract.accessError` instead.
 * Method names do not describe the work: for example, `onLoginFailed` requests a captcha and
 * `onLogout` starts a phone login.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.model;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.abstraction.impl.log.operator.LoginEventDelegate;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks;
import com.dc.angry.plugin_lp_dianchu.base.BaseModel;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.bean.SocialLoginBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.ResultSubscriber;
import com.dc.angry.plugin_lp_dianchu.db.AppDatabase;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.SocialLoginCallback;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;
import com.dc.angry.plugin_lp_dianchu.tools.RsaEncryptor;
import com.dc.angry.utils.common.EncryptUtils;

import java.util.Map;

/**
 * The callbacks here set `ResponseBean.flag` to tell the caller what finished. Flag 4 marks
 * third-party authorization done before the server call, 1 a device or phone-token login, 2 an
 * account/password login, and 101 a captcha request. Flows that set no flag leave it at whatever
 * `ResponseBean` starts with.
 */
public class LoginPresenter extends BaseModel<QuickGameBean> implements SocialLoginCallback {

    /**
     * Page id passed as the first argument of every behavior report this presenter sends.
     */
    public final String pageId4;

    public LoginPresenter(ApiCallbacks.SuccessCallback<QuickGameBean> contract, String pageId4) {
        super(contract);
        this.pageId4 = pageId4;
    }

    /**
     * Exits without a report when no service is given. Otherwise it resets the account name to an
     * empty string for this login type, reports the authorization start, then runs the third-party
     * login on the SDK's activity. The token and uid it returns go to `submitSocialLogin`.
     */
    @Override
    public void onSocialLoginSuccess(final SocialLoginBean socialLoginBean, final ISocialLoginService iSocialLoginService) {
        //先将Sdk的账户名设置
        if (iSocialLoginService == null) {
            return;
        }
        DianchuSdkManager.getInstance().setAccountName("",socialLoginBean.loginType);

        //上报 获取授权信息开始
        BehaviorBean behaviorBean = new BehaviorBean(pageId4, "Authorization Start", "business_jump", "behavior_1012");
        behaviorBean.loginAndPayType = socialLoginBean.loginType;
        BehaviorReporter.processBehavior(behaviorBean);
        iSocialLoginService.login(DianchuSdkManager.getInstance().getActivity()).await(new ResultSubscriber<ISocialLoginService.UidAndToken>(contract) {
            @Override
            public void onResult(ISocialLoginService.UidAndToken responseToken) {
                ISocialLoginService.UserInfo userInfo = responseToken.getUserInfo();

                // A null attach from the provider keeps whatever attach the bean already carried.
                if (responseToken.attach != null) {
                    socialLoginBean.attach = responseToken.attach;
                }
                socialLoginBean.email = userInfo.getUserEmail();
                DianchuSdkManager.getInstance().setAccountName(userInfo.getUserEmail(), socialLoginBean.loginType);
                cache.clear();
                cache.put("social_token", responseToken.token);
                cache.put("social_uid", responseToken.uid);

                // The remap touches only the `login_type_id` sent to the server. For example,
                // "132" with `isGame104()` false sends "161", but behavior reports and
                // `saveAccount` still use the bean's original "132".
                String loginType = socialLoginBean.loginType;
                if ("132".equals(loginType) && !DianchuSdkManager.getInstance().isGame104()) {
                    loginType = "161";
                }

                cache.put("login_type_id", loginType);
                cache.put("device_id", DianchuSdkManager.getInstance().getDeviceId());
                cache.put("device_type", Build.MODEL);
                cache.put("device_os", "android");

                // For type "159" the attach string must be a JSON object. It gets an extra
                // `sub_login_id` of "1` before being sent, so `{"a":1}` goes out as
                // `{"a":1,"sub_login_id":"1"}`.
                if ("159".equals(loginType)) {
                    JSONObject jsonObject = JSONObject.parseObject(socialLoginBean.attach);
                    jsonObject.put("sub_login_id", "1");
                    cache.put("attach", jsonObject.toJSONString());
                } else {
                    cache.put("attach", socialLoginBean.attach);
                }

                //上报 自身后台交互开始
                BehaviorReporter.reportRequestWithType(pageId4, "usercenter/client/SocialLogin", "behavior_0100", socialLoginBean.loginType);
                // The filled `cache` map is handed to `submitSocialLogin` as the request
                // parameters.
                submitSocialLogin(cache, socialLoginBean, iSocialLoginService);
            }

            @Override
            public void onErrorBean(ResponseErrBean errBean) {
                errBean.extraMessage = socialLoginBean.loginType;
                errBean.requestPath = "Authorization Failed";
                LoginEventDelegate.logLoginThirdError(errBean.detail, "dc_login_error", socialLoginBean.sociaType);
            }
        });
    }

    /**
     * Phone/password login under type "100". The phone is sent RSA-encrypted and the password as
     * an MD5 digest. The plain phone number is used both as the account name and as the saved
     * account.
     */
    @Override
    public void onBindSuccess(final String phone, String password) {
        cache.clear();
        cache.put("phone", RsaEncryptor.encryptString(phone));
        cache.put("password", EncryptUtils.encryptMD5ToString(password));
        cache.put("device_id", DianchuSdkManager.getInstance().getDeviceId());
        DianchuSdkManager.getInstance().setAccountName(phone, "100");
        BehaviorReporter.reportRequestWithLogin(pageId4, "usercenter/dcsdk/LoginKowloonPavilion", "behavior_0100", "100", phone);
        DianchuSdkManager.getInstance().requestUserCenter(cache, "usercenter/dcsdk/LoginKowloonPavilion").await(new ResultSubscriber<ResultBean>(contract) {
            @Override
            public void onResult(ResultBean value) {
                ResponseBean<QuickGameBean> responseBean = new ResponseBean<>();
                QuickGameBean body = parseJson(value.getBody(), QuickGameBean.class);
                responseBean.body = body;
                // An unparsable body and a body without data are both reported as error 889,
                // carrying the server's info text and the empty-data string resource.
                if (body == null || body.getData() == null) {
                    ResponseErrBean responseErrBean = new ResponseErrBean(889, value.getInfo(), R.string.sdk_getdata_empty);
                    responseErrBean.requestPath = "usercenter/dcsdk/LoginKowloonPavilion";
                    contract.accessError(responseErrBean);
                    return;
                }

                QuickGameBean.DataEntity dataEntity = responseBean.body.getData();
                // Stores uid, long token and refresh token against the plain phone number with
                // type "100" before the caller is told of success.
                DianchuSdkManager.getInstance().saveAccount(dataEntity.getUid(), dataEntity.getLonge_token(), dataEntity.getRefresh_token(), phone, "100");
                responseBean.requestPath = "usercenter/dcsdk/LoginKowloonPavilion";
                contract.onSuccess(responseBean);
            }

            @Override
            public void onErrorBean(ResponseErrBean errBean) {
                LoginEventDelegate.logLoginThirdError(errBean.detail, "dc_login_error", "phone_psw");
            }
        });
    }

    /**
     * Asks the server which login type an RSA-encrypted account uses. The parsed bean and request
     * path go straight back to the caller, and no account is saved or renamed.
     */
    @Override
    public void onTokenRefresh(String accounts) {
        cache.clear();
        cache.put("account", RsaEncryptor.encryptString(accounts));
        BehaviorReporter.reportRequest(pageId4, "usercenter/dcsdk/GetAccountLoginType", "behavior_0100");
        DianchuSdkManager.getInstance().requestUserCenter(cache, "usercenter/dcsdk/GetAccountLoginType").await(new ResultSubscriber<ResultBean>(contract) {
            @Override
            public void onResult(ResultBean value) {
                QuickGameBean gameBean = parseJson(value.getBody(), QuickGameBean.class);
                if (gameBean == null || gameBean.getData() == null) {
                    ResponseErrBean errBean = new ResponseErrBean(889, value.getInfo(), R.string.sdk_getdata_empty);
                    errBean.requestPath = "usercenter/dcsdk/GetAccountLoginType";
                    contract.accessError(errBean);
                    return;
                }

                ResponseBean<QuickGameBean> responseBean = new ResponseBean<>(gameBean, value.httpPath);
                contract.onSuccess(responseBean);
            }
        });
    }

    /**
     * SMS-code login under type "100", sending the encrypted phone, the captcha and device
     * details.
     */
    @Override
    public void onSwitchAccount(final String phone, final String smsCode) {
        cache.clear();
        cache.put("phone", RsaEncryptor.encryptString(phone));
        cache.put("device_id", DianchuSdkManager.getInstance().getDeviceId());
        cache.put("captcha", smsCode);
        cache.put("device_type", Build.MODEL);
        cache.put("device_os", "android");

        DianchuSdkManager.getInstance().setAccountName(phone, "100");
        BehaviorReporter.reportRequestWithType(pageId4, "usercenter/dcsdk/LoginPhone", "behavior_0100", "100");
        DianchuSdkManager.getInstance().requestUserCenter(cache, "usercenter/dcsdk/LoginPhone").await(new ResultSubscriber<ResultBean>(contract) {
            @Override
            public void onResult(ResultBean value) {
                ResponseBean<QuickGameBean> responseBean = new ResponseBean<>();
                QuickGameBean gameBean = parseJson(value.getBody(), QuickGameBean.class);
                if (gameBean == null || gameBean.getData() == null) {
                    ResponseErrBean errBean = new ResponseErrBean(889, value.getInfo(), R.string.sdk_getdata_empty);
                    errBean.requestPath = value.httpPath;
                    contract.accessError(errBean);
                    return;
                }

                QuickGameBean.DataEntity dataEntity = gameBean.getData();
                // The captcha and plain phone are copied onto the returned bean so the caller gets
                // them back with the server data.
                gameBean.captcha = smsCode;
                gameBean.phone = phone;
                responseBean.body = gameBean;

                DianchuSdkManager.getInstance().saveAccount(dataEntity.getUid(), dataEntity.getLonge_token(), dataEntity.getRefresh_token(), phone, "100");
                responseBean.requestPath = value.httpPath;
                contract.onSuccess(responseBean);
            }

            @Override
            public void onErrorBean(ResponseErrBean errBean) {
                LoginEventDelegate.logLoginThirdError(errBean.detail, "dc_login_error", "phone_captcha");
            }
        });
    }

    /**
     * Account/password login under type "1002". The account is sent as given, without RSA
     * encryption, and the password as an MD5 digest.
     */
    @Override
    public void onVerify(final String account, final String password) {
        cache.clear();
        cache.put("account", account);
        cache.put("password", EncryptUtils.encryptMD5ToString(password));
        cache.put("device_id", DianchuSdkManager.getInstance().getDeviceId());

        DianchuSdkManager.getInstance().setAccountName(account, "1002");
        BehaviorReporter.reportRequestWithLogin(pageId4, "usercenter/client/LoginKowloonPavilion", "behavior_0100", "1002", account);
        DianchuSdkManager.getInstance().requestUserCenter(cache, "usercenter/client/LoginKowloonPavilion").await(new ResultSubscriber<ResultBean>(contract) {
            @Override
            public void onResult(ResultBean value) {
                ResponseBean<QuickGameBean> responseBean = new ResponseBean<>();
                QuickGameBean quickGameBean = parseJson(value.getBody(), QuickGameBean.class);
                if (quickGameBean == null || quickGameBean.getData() == null) {
                    ResponseErrBean errBean = new ResponseErrBean(889, value.getInfo(), R.string.sdk_getdata_empty);
                    errBean.requestPath = "usercenter/client/LoginKowloonPavilion";
                    contract.accessError(errBean);
                    return;
                }

                QuickGameBean.DataEntity bean = quickGameBean.getData();
                responseBean.body = quickGameBean;
                responseBean.flag = 2;

                // This overload of `saveAccount` gets the account twice and the plain `password`
                // argument, not its digest.
                DianchuSdkManager.getInstance().saveAccount(bean.getUid(), bean.getLonge_token(), bean.getRefresh_token(), account, "1002", account, password);

                //清除该账号下类型为1003的账号数据
                for (String uid : AppDatabase.getInstance().getAccountDao().getGameAccountBeanByAccountAndType(account, "1003")) {
                    AppDatabase.getInstance().getAccountDao().deleteAccountByUid(uid);
                }
                responseBean.requestPath = "usercenter/client/LoginKowloonPavilion";
                contract.onSuccess(responseBean);
            }

            @Override
            public void onErrorBean(ResponseErrBean errBean) {
                LoginEventDelegate.logLoginThirdError(errBean.detail, "dc_login_error", "9longe");
            }
        });
    }

    /**
     * Requests a phone captcha of type 5 for the RSA-encrypted account. Success is reported as
     * flag 101 with only the request path and no body.
     */
    @Override
    public void onLoginFailed(final String account) {
        cache.clear();
        cache.put("source", RsaEncryptor.encryptString(account));
        cache.put("captcha_type", 5);
        BehaviorReporter.reportRequest(pageId4, "usercenter/client/GeneratePhoneCaptcha", "behavior_0100");
        DianchuSdkManager.getInstance().requestUserCenter(cache, "usercenter/client/GeneratePhoneCaptcha").await(new ResultSubscriber<ResultBean>(contract) {
            @Override
            public void onResult(ResultBean value) {
                ResponseBean<QuickGameBean> responseBean = new ResponseBean<>();
                responseBean.requestPath = value.httpPath;
                responseBean.flag = 101;
                contract.onSuccess(responseBean);
            }
        });
    }

    /**
     * Looks up the social login service registered as "ali_phone" and runs its login. A returned
     * token is passed to `registerAliPhone`, and a failure is logged under type "100" with no
     * server request.
     */
    @Override
    public void onLogout() {
        ISocialLoginService aliLoginService = ServiceFinderProxy.findService(ISocialLoginService.class, "ali_phone");
        aliLoginService.login(DianchuSdkManager.getInstance().getActivity()).await(new ResultSubscriber<ISocialLoginService.UidAndToken>(contract) {
            @Override
            public void onResult(ISocialLoginService.UidAndToken responseToken) {
                registerAliPhone(responseToken);
            }

            @Override
            public void onErrorBean(ResponseErrBean errBean) {
                errBean.extraMessage = "100";
                errBean.requestPath = "Authorization Failed";
                LoginEventDelegate.logLoginThirdError(errBean.detail, "dc_login_error", "100");
            }
        });
    }

    /**
     * Looks up the login types for an RSA-encrypted account. The raw response body is returned
     * unparsed in `dataStr`, so the caller must read it.
     */
    @Override
    public void onCancel(String account) {
        cache.clear();
        cache.put("account", RsaEncryptor.encryptString(account));
        BehaviorReporter.reportRequest(pageId4, "usercenter/dcsdk/GetLoginTypeByAccount", "behavior_0100");
        DianchuSdkManager.getInstance().requestUserCenter(cache, "usercenter/dcsdk/GetLoginTypeByAccount").await(new ResultSubscriber<ResultBean>(contract) {
            @Override
            public void onResult(ResultBean value) {
                ResponseBean<QuickGameBean> responseBean = new ResponseBean<>();
                responseBean.requestPath = value.httpPath;
                responseBean.dataStr = value.getBody();
                contract.onSuccess(responseBean);
            }
        });
    }

    /**
     * Device registration calls back with the device id and the API result, and that result goes
     * to `loginWithDeviceId`.
     */
    @Override
    public void onLoginStart() {
        DianchuSdkManager.getInstance().registerDeviceId(this::loginWithDeviceId);
    }

    /**
     * Two `onSuccess` calls reach the contract on a good path. The first is flag 4, sent before
     * the server request, and the second carries the server result.
     */
    private void submitSocialLogin(Map<String, Object> map, final SocialLoginBean socialLoginBean, final ISocialLoginService iSocialLoginService) {
        ResponseBean<QuickGameBean> responseBean = new ResponseBean<>();
        responseBean.flag = 4;
        responseBean.requestPath = "Authorization Success";
        contract.onSuccess(responseBean);

        DianchuSdkManager.getInstance().requestUserCenter(map, "usercenter/client/SocialLogin").await(new ResultSubscriber<ResultBean>(contract) {
            @Override
            public void onResult(ResultBean value) {
                // The third-party session is signed out once the server replies, both here and in
                // `onBizError`. The `onErrorBean` path does not sign it out.
                iSocialLoginService.logout(DianchuSdkManager.getInstance().getActivity());
                ResponseBean<QuickGameBean> responseBean = new ResponseBean<>();
                QuickGameBean body = parseJson(value.getBody(), QuickGameBean.class);
                if (body == null || body.getData() == null) {
                    ResponseErrBean errBean = new ResponseErrBean(889, value.getInfo(), R.string.sdk_getdata_empty);
                    errBean.requestPath = value.httpPath;
                    contract.accessError(errBean);
                    return;
                }
                body.loginType = socialLoginBean.loginType;
                responseBean.body = body;
                QuickGameBean.DataEntity dataEntity = body.getData();
                // The username starts as the provider email, or "" when the email is empty or
                // null.
                dataEntity.setUserName(TextUtils.isEmpty(socialLoginBean.email) ? "" : socialLoginBean.email);
                // This check uses the bean's original type, so a "132" remapped to "161" for the
                // request still matches here through "132". For these types the username is
                // replaced by `nickname` from the JSON in `data.attach` of the raw body. If that
                // parse fails, the stack trace is printed and the email stays as the username.
                if (socialLoginBean.loginType.equals("132")
                        || socialLoginBean.loginType.equals("161") || socialLoginBean.loginType.equals("159")) {
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(JSONObject.parseObject(value.getBody()).getJSONObject("data").getString("attach"));
                        dataEntity.setUserName(jsonObject.getString("nickname"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Social accounts are saved with an empty password, with the server's account
                // field as the account.
                DianchuSdkManager.getInstance().saveAccount(dataEntity.getUid(), dataEntity.getLonge_token(), dataEntity.getRefresh_token(), dataEntity.getUserName(),
                        socialLoginBean.loginType, dataEntity.getAccount(), "");

                responseBean.requestPath = value.httpPath;
                contract.onSuccess(responseBean);
            }

            @Override
            public void onBizError() {
                //注销三方账号的登录态
                iSocialLoginService.logout(DianchuSdkManager.getInstance().getActivity());
            }

            @Override
            public void onErrorBean(ResponseErrBean errBean) {
                errBean.extraMessage = socialLoginBean.loginType;
                LoginEventDelegate.logLoginThirdError(errBean.detail, "dc_login_error", socialLoginBean.sociaType);
            }
        });
    }

    /**
     * When the device id comes back empty, the device API result becomes the error sent to the
     * contract and the flow stops. Otherwise the id is sent with the device model and OS under
     * login type "-2".
     */
    private void loginWithDeviceId(String deviceId, ResultBean deviceApiResult) {
        if (TextUtils.isEmpty(deviceId)) {
            ResponseErrBean errBean = new ResponseErrBean(deviceApiResult);
            contract.accessError(errBean);
            LoginEventDelegate.logLoginThirdError(errBean.detail, "dc_login_error", "device");
            return;
        }
        cache.clear();
        cache.put("device_id", deviceId);
        cache.put("device_type", Build.MODEL);
        cache.put("device_os", "android");

        DianchuSdkManager.getInstance().setAccountName(deviceId, "-2");
        // Mainland-China installs register a tourist, and all others log in by device. The same
        // path is used for the behavior report, the request and the result.
        String requestPath = DianchuSdkManager.getInstance().isChineseMainland() ? "usercenter/client/RegisterTourist" : "usercenter/client/LoginDevice";
        BehaviorReporter.reportRequestWithAccount(pageId4, requestPath, "behavior_0100", "-2", deviceId);
        DianchuSdkManager.getInstance().requestUserCenter(cache, requestPath).await(new ResultSubscriber<ResultBean>(contract) {
            @Override
            public void onResult(ResultBean value) {
                ResponseBean<QuickGameBean> responseBean = new ResponseBean<>();
                QuickGameBean quickGameBean = parseJson(value.getBody(), QuickGameBean.class);
                if (quickGameBean == null || quickGameBean.getData() == null) {
                    ResponseErrBean errBean = new ResponseErrBean(889, value.getInfo(), R.string.sdk_getdata_empty);
                    contract.accessError(errBean);
                    errBean.requestPath = requestPath;
                    return;
                }

                // The device id is written into the account field before saving, so the saved
                // account is the device id itself and the saved type is "-2".
                quickGameBean.loginType = "-2";
                responseBean.body = quickGameBean;
                responseBean.flag = 1;
                QuickGameBean.DataEntity dataEntity = quickGameBean.getData();
                dataEntity.setAccount(deviceId);
                responseBean.requestPath = requestPath;
                DianchuSdkManager.getInstance().saveAccount(dataEntity.getUid(), dataEntity.getLonge_token(), dataEntity.getRefresh_token(), dataEntity.getUserName(),
                        responseBean.body.loginType, dataEntity.getAccount(), "");
                contract.onSuccess(responseBean);
            }

            @Override
            public void onErrorBean(ResponseErrBean errBean) {
                LoginEventDelegate.logLoginThirdError(errBean.detail, "dc_login_error", "device");
            }
        });
    }

    /**
     * Like `submitSocialLogin`, this first tells the contract authorization succeeded with flag 4.
     * It then sends the provider token as `phone_token` with an empty attach, and reports the
     * request under type "128".
     */
    public final void registerAliPhone(ISocialLoginService.UidAndToken responseToken) {
        ResponseBean<QuickGameBean> responseBean = new ResponseBean<>();
        responseBean.flag = 4;
        responseBean.requestPath = "Authorization Success";
        contract.onSuccess(responseBean);

        cache.clear();
        cache.put("phone_token", responseToken.token);
        cache.put("attach", "");
        cache.put("device_id", DianchuSdkManager.getInstance().getDeviceId());
        cache.put("device_type", Build.MODEL);
        cache.put("device_os", "android");

        BehaviorReporter.reportRequestWithType(pageId4, "usercenter/dcsdk/RegisterAliPhone", "behavior_0100", "128");
        DianchuSdkManager.getInstance().requestUserCenter(cache, "usercenter/dcsdk/RegisterAliPhone").await(new ResultSubscriber<ResultBean>(contract) {
            @Override
            public void onResult(ResultBean value) {
                ResponseBean<QuickGameBean> responseBean = new ResponseBean<>();
                QuickGameBean quickGameBean = parseJson(value.getBody(), QuickGameBean.class);
                if (quickGameBean == null || quickGameBean.getData() == null) {
                    ResponseErrBean errBean = new ResponseErrBean(889, value.getInfo(), R.string.sdk_getdata_empty);
                    contract.accessError(errBean);
                    errBean.requestPath = "usercenter/dcsdk/RegisterAliPhone";
                    return;
                }

                // The bean returned to the caller is marked type "3" and flag 1. The stored
                // account uses the phone the server returned, with type "100".
                quickGameBean.loginType = "3";
                responseBean.body = quickGameBean;
                responseBean.flag = 1;
                QuickGameBean.DataEntity dataEntity = quickGameBean.getData();
                responseBean.requestPath = "usercenter/dcsdk/RegisterAliPhone";
                DianchuSdkManager.getInstance().saveAccount(dataEntity.getUid(), dataEntity.getLonge_token(), dataEntity.getRefresh_token(), dataEntity.getPhone(), "100");
                contract.onSuccess(responseBean);
            }
        });
    }
}
