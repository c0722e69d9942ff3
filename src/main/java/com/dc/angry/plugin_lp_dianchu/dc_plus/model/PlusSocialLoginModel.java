/*
 * Runs social-provider login and, from onCancelled, device login, reporting every outcome to one
 * success callback. onSocialAuth signs in through the social service, fills the inherited cache
 * with the provider token, uid, attach and device fields, and passes it to requestSocialLogin.
 * requestSocialLogin posts an interim flag-4 bean and then calls the user-center endpoint.
 * onCancelled registers loginWithDevice, which the manager calls with a device id and which posts
 * to an endpoint chosen by region. On replies that carry data, both paths save the tokens with
 * saveAccount before onSuccess; otherwise an error bean with code 889 goes to accessError.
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
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.SocialAuthCallback;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;

import java.util.Map;

public class PlusSocialLoginModel extends BaseModel<QuickGameBean> implements SocialAuthCallback {
    /**
     * Page id used as the first value of each behavior report from this model.
     */
    public final String pageId6;

    public PlusSocialLoginModel(ApiCallbacks.SuccessCallback<QuickGameBean> callback, String pg) {
        super(callback);
        this.pageId6 = pg;
    }

    /**
     * The four static getters all return the same contract field, so device and social results,
     * success or error, reach one callback.
     */
    public static ApiCallbacks.SuccessCallback getDeviceLoginErrorContract(PlusSocialLoginModel model) {
        return model.contract;
    }

    public static ApiCallbacks.SuccessCallback getDeviceLoginContract(PlusSocialLoginModel model) {
        return model.contract;
    }

    public static ApiCallbacks.SuccessCallback getSocialLoginErrorContract(PlusSocialLoginModel model) {
        return model.contract;
    }

    public static ApiCallbacks.SuccessCallback getSocialLoginContract(PlusSocialLoginModel model) {
        return model.contract;
    }

    @Override
    public void onSocialAuth(SocialLoginBean loginBean, ISocialLoginService socialLoginService) {
        // A null social service returns at once, with no behavior event and no callback.
        if (socialLoginService == null) {
            return;
        }
        // The account name is blanked until the provider returns an email.
        DianchuSdkManager.getInstance().setAccountName("", loginBean.loginType);
        BehaviorBean bean = new BehaviorBean(pageId6, "Authorization Start", "business_jump", "behavior_1012");
        bean.loginAndPayType = loginBean.loginType;
        BehaviorReporter.processBehavior(bean);
        // The provider login runs on the manager's current Activity, and the server request only
        // follows a returned uid and token.
        socialLoginService.login(DianchuSdkManager.getInstance().getActivity()).await(new ResultSubscriber<ISocialLoginService.UidAndToken>(contract) {
            @Override
            public void onResult(ISocialLoginService.UidAndToken responseToken) {
                // Get user info and update need param
                ISocialLoginService.UserInfo userInfo = responseToken.getUserInfo();
                String attach = responseToken.attach;
                // When the provider gives no attach, the bean's existing attach is what gets sent.
                if (attach != null) {
                    loginBean.attach = attach;
                }
                loginBean.email = userInfo.getUserEmail();
                DianchuSdkManager.getInstance().setAccountName(userInfo.getUserEmail(), loginBean.loginType);

                // The shared cache is cleared so fields from a previous device or social attempt
                // are not sent again.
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
                BehaviorReporter.reportRequestWithType(pageId6, "usercenter/client/SocialLogin", "behavior_0100", loginBean.loginType);
                requestSocialLogin(cache, loginBean, socialLoginService);
            }

            @Override
            public void onErrorBean(ResponseErrBean errBean) {
                errBean.extraMessage = loginBean.loginType;
                errBean.requestPath = "Authorization Failed";
                // Logs the detail under sociaType after tagging the error with the type and a
                // fixed path label.
                LoginEventDelegate.logLoginThirdError(errBean.detail, "dc_login_error", loginBean.sociaType);
            }
        });
    }

    @Override
    public void onCancelled() {
        // The device-login fallback waits for the manager to supply a device id before
        // loginWithDevice runs.
        DianchuSdkManager.getInstance().registerDeviceId(this::loginWithDevice);
    }

    public final void loginWithDevice(String deviceId, ResultBean resultBean) {
        // An empty or null id sends an error built from the supplied ResultBean to the contract,
        // logs it, and stops before any request.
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
        // Mainland devices register a tourist and others log in by device; the rest of the flow is
        // shared.
        if (DianchuSdkManager.getInstance().isChineseMainland()) {
            reqPath = "usercenter/client/RegisterTourist";
        } else {
            reqPath = "usercenter/client/LoginDevice";
        }
        BehaviorReporter.reportRequestWithAccount(pageId6, reqPath, "behavior_0100", loginType, deviceId);
        DianchuSdkManager.getInstance().requestUserCenter(cache, reqPath).await(new ResultSubscriber<ResultBean>(contract) {
            @Override
            public void onResult(final ResultBean result) {
                ResponseBean<QuickGameBean> responseBean = new ResponseBean<>();
                QuickGameBean body = parseJson(result.getBody(), QuickGameBean.class);

                if (body != null && body.getData() != null) {
                    body.loginType = loginType;
                    responseBean.body = body;
                    // Flag 1 tells the contract that this result is a device login.
                    responseBean.flag = 1;
                    // The device id is then set as the data's account, so saveAccount records the
                    // device id alongside the server's user name.
                    QuickGameBean.DataEntity data = body.getData();
                    // Save device id
                    data.setAccount(deviceId);
                    responseBean.requestPath = reqPath;
                    //最后save一次账户信息
                    DianchuSdkManager.getInstance().saveAccount(data.getUid(), data.getLonge_token(),
                            data.getRefresh_token(), data.getUserName(), responseBean.body.loginType, data.getAccount(), "");
                    getDeviceLoginContract(PlusSocialLoginModel.this).onSuccess(responseBean);
                } else {
                    ResponseErrBean errBean = new ResponseErrBean(889, result.getInfo(), R.string.sdk_getdata_empty);
                    getDeviceLoginErrorContract(PlusSocialLoginModel.this).accessError(errBean);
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
     * The interim bean with flag 4 reaches the contract before the request, so a successful social
     * login calls onSuccess twice.
     */
    public final void requestSocialLogin(Map<String, Object> cache, final SocialLoginBean loginBean, final ISocialLoginService socialLoginService) {
        // 发起其他登录前, 更新UI
        ResponseBean<QuickGameBean> authStartBean = new ResponseBean<>();
        authStartBean.requestPath = "Authorization Success";
        authStartBean.flag = 4;
        this.contract.onSuccess(authStartBean);
        DianchuSdkManager.getInstance().requestUserCenter(cache, "usercenter/client/SocialLogin").await(new ResultSubscriber<ResultBean>(contract) {
            @Override
            public void onResult(final ResultBean result) {
                // The provider session is logged out on any reply, and on business error too.
                socialLoginService.logout(DianchuSdkManager.getInstance().getActivity());
                ResponseBean<QuickGameBean> responseBean = new ResponseBean<>();
                QuickGameBean body = parseJson(result.getBody(), QuickGameBean.class);
                if (body != null && body.getData() != null) {
                    body.loginType = loginBean.loginType;
                    responseBean.body = body;
                    QuickGameBean.DataEntity data = body.getData();
                    // The provider email becomes the name, or an empty string when absent.
                    data.setUserName(TextUtils.isEmpty(loginBean.email) ? "" : loginBean.email);
                    // Facebook logins take the nickname from the returned attach data
                    if(loginBean.loginType.equals("132") ||
                            loginBean.loginType.equals("161")){
                        // For 132 and 161 the nickname inside the data.attach JSON string replaces
                        // the name; any exception is printed and the email-based name remains.
                        try{
                            JSONObject obj = JSONObject.parseObject(result.getBody());
                            data.setUserName(JSONObject.parseObject(obj.getJSONObject("data").getString("attach")).getString("nickname"));
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Stores the unmapped login type with the tokens; the account comes from the
                    // server's data.
                    DianchuSdkManager.getInstance().saveAccount(data.getUid(), data.getLonge_token(),
                            data.getRefresh_token(), data.getUserName(), loginBean.loginType, data.getAccount(), "");
                    // A fixed path string is used here, not the reply's httpPath.
                    responseBean.requestPath = "usercenter/client/SocialLogin";
                    getSocialLoginContract(PlusSocialLoginModel.this).onSuccess(responseBean);
                } else {
                    ResponseErrBean errBean = new ResponseErrBean(889, result.getInfo(), R.string.sdk_getdata_empty);
                    errBean.requestPath = "usercenter/client/SocialLogin";
                    getSocialLoginErrorContract(PlusSocialLoginModel.this).accessError(errBean);
                }
            }

            @Override
            public void onBizError() {
                // Logs out on business error too, so the provider session ends whatever the server
                // decides.
                socialLoginService.logout(DianchuSdkManager.getInstance().getActivity());
            }

            @Override
            public void onErrorBean(ResponseErrBean errBean) {
                errBean.extraMessage = loginBean.loginType;
                LoginEventDelegate.logLoginThirdError(errBean.detail, "dc_login_error", loginBean.sociaType);
            }
        });
    }
}
