/*
 * Runs several login flows against the user center: verifying a saved game account, account and
 * password, device ID, guest with random credentials, and third-party social or phone login. Most
 * flows clear the shared inherited cache map, fill it with request fields, call requestUserCenter
 * and await a ResultSubscriber bound to contract. When the response parses with a data object, the
 * flow saves the tokens through DianchuSdkManager, deletes superseded local account rows, and
 * calls contract.onSuccess with a ResponseBean whose flag or requestPath identifies the flow.
 * Otherwise it reports error 889 through contract.accessError. Social login runs in two steps,
 * service.login and then requestSocialLogin, and device login runs registerDeviceId and then
 * requestDeviceLogin.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.model;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.abstraction.impl.log.operator.LoginEventDelegate;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks;
import com.dc.angry.plugin_lp_dianchu.base.BaseModel;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.bean.SocialLoginBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.ResultSubscriber;
import com.dc.angry.plugin_lp_dianchu.db.AppDatabase;
import com.dc.angry.plugin_lp_dianchu.db.GameAccountBean;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.GameAccountCallback;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.QuickGameBean;
import com.dc.angry.utils.common.EncryptUtils;

import java.security.SecureRandom;
import java.util.Map;

/**
 * 登录请求Model
 */
public class LoginModel2 extends BaseModel<GameAccountBean> implements GameAccountCallback {

    /**
     * Page identifier passed to the BehaviorReporter calls in these flows; requestDeviceLogin
     * receives it as a parameter instead of reading the field.
     */
    public String pageId3;

    /**
     * The callback given here is kept by BaseModel as contract and receives every success and
     * error produced below.
     */
    public LoginModel2(ApiCallbacks.SuccessCallback<GameAccountBean> contract, String pageId) {
        super(contract);
        this.pageId3 = pageId;
    }

    /**
     * 游戏账号登录
     *
     * @param gameAccountBean
     */
    @Override
    public void onAccountRemoved(final GameAccountBean gameAccountBean) {
        // Reports the request with type "-3" before verification starts, so the event is sent even
        // if verification fails.
        BehaviorReporter.reportRequestWithType(pageId3, "usercenter/client/FastLogin", "behavior_0100", "-3");

        // The lambda reads longe_token and refresh_token from the data object of the response
        // body, then saves the tokens under the stored bean's uid, name and type.
        DianchuSdkManager.getInstance().verifyAccount(gameAccountBean, resultBean -> {
            DianchuSdkManager.getInstance().setAccountName(gameAccountBean.getAccount(), gameAccountBean.getType());
            JSONObject userData = JSON.parseObject(resultBean.getBody()).getJSONObject("data");
            String longe_token = userData.getString("longe_token");
            String refresh_token = userData.getString("refresh_token");
            // Flag 1 marks a saved-account login, and the verified bean itself is returned as the
            // payload.
            ResponseBean<GameAccountBean> responseBean = new ResponseBean<GameAccountBean>(gameAccountBean, 1);
            responseBean.requestPath = resultBean.httpPath;
            // An empty string is passed in the password slot because this flow never has a plain
            // password.
            DianchuSdkManager.getInstance().saveAccount(gameAccountBean.getUid(), longe_token, refresh_token, gameAccountBean.getUser_name(), gameAccountBean.getType(), gameAccountBean.getAccount(), "");
            contract.onSuccess(responseBean);
        }, contract);
    }

    /**
     * 账号密码登录
     *
     * @param account
     * @param password
     */
    @Override
    public void onAccountUpdated(final String account, final String password) {
        // The cache map is shared by every flow in this model, so it is cleared first to keep
        // fields from an earlier request out of this one.
        cache.clear();
        cache.put("account", account);
        // Only the MD5 hex of the password is sent; the plain password stays in the closure and is
        // passed to saveAccount on success.
        cache.put("password", EncryptUtils.encryptMD5ToString(password));
        cache.put("device_id", DianchuSdkManager.getInstance().getDeviceId());
        // "1002" is the type used for account and password logins here, both for the account name
        // and for the saved record.
        DianchuSdkManager.getInstance().setAccountName(account, "1002");
        BehaviorReporter.reportRequestWithAccount(pageId3, "usercenter/client/LoginKowloonPavilion", "behavior_0100", "1002", account);

        DianchuSdkManager.getInstance().requestUserCenter(cache, "usercenter/client/LoginKowloonPavilion").await(new ResultSubscriber<ResultBean>(contract) {
            @Override
            public void onResult(ResultBean resultBean) {
                ResponseBean<GameAccountBean> responseBean = new ResponseBean<GameAccountBean>();
                QuickGameBean quickGameBean = parseJson(resultBean.getBody(), QuickGameBean.class);
                QuickGameBean.DataEntity dataEntity;
                if (quickGameBean != null && (dataEntity = quickGameBean.getData()) != null) {
                    // Flag 3 tells the callback that the account and password flow succeeded.
                    responseBean.flag = 3;
                    DianchuSdkManager.getInstance().saveAccount(dataEntity.getUid(), dataEntity.getLonge_token(), dataEntity.getRefresh_token(), account, "1002", account, password);
                    // 删除同账号的1003类型本地记录
                    for (String uid : AppDatabase.getInstance().getAccountDao().getGameAccountBeanByAccountAndType(account, "1003")) {
                        AppDatabase.getInstance().getAccountDao().deleteAccountByUid(uid);
                    }
                    responseBean.requestPath = "usercenter/client/LoginKowloonPavilion";
                    contract.onSuccess(responseBean);
                    return;
                }
                // Used when the body does not parse or has no data: code 889, with the server info
                // text and the empty-data string resource.
                ResponseErrBean errBean = new ResponseErrBean(889, resultBean.getInfo(), R.string.sdk_getdata_empty);
                errBean.requestPath = resultBean.httpPath;
                contract.accessError(errBean);
            }

            @Override
            public void onErrorBean(ResponseErrBean errBean) {
                // Only logs the error detail under the "9longe" tag; it does not call super.
                LoginEventDelegate.logLoginThirdError(errBean.detail, "dc_login_error", "9longe");
            }
        });
    }

    /**
     * 设备ID登录，成功后删除指定uid的本地账号
     */
    @Override
    public void onAccountError(final String removedUid) {
        // 设备ID登录
        DianchuSdkManager.getInstance().registerDeviceId(new Action2<String, ResultBean>() {
            @Override
            public void call(String deviceUUid, ResultBean resultBean) {
                // 走游客注册/登录
                requestDeviceLogin(removedUid, deviceUUid, resultBean, pageId3);
            }
        });
    }

    /**
     * 游客登录，生成随机账号和密码
     *
     * @param gameAccountBean
     */
    @Override
    public void onAccountSelected(final GameAccountBean gameAccountBean) {

        BehaviorReporter.reportRequestWithType(pageId3, "usercenter/dcsdk/VikingGuestLogin", "behavior_0100", "1009");

        // nextInt(chars.length - 1) yields indexes 0 to 35, so picks come from the ten digits and
        // the 26 lowercase letters.
        String[] chars = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", "0"};
        StringBuilder account_random = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 4; i++) {
            account_random.append(chars[random.nextInt(chars.length - 1)]);
        }
        StringBuilder password_random = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            password_random.append(chars[random.nextInt(chars.length - 1)]);
        }
        // The account is "wy_", then the current millisecond timestamp digits, then 4 random
        // characters; the password is 7 random characters.
        final String account = "wy_" + System.currentTimeMillis() + account_random;
        final String password = password_random.toString();

        cache.clear();
        // Links the new registration to the selected guest account, whose local row is deleted by
        // uid after success.
        cache.put("viking_guest_uid", gameAccountBean.getUid());
        cache.put("account", account);
        String pwd = EncryptUtils.encryptMD5ToString(password);
        cache.put("password", pwd);
        cache.put("device_type", Build.MODEL);
        cache.put("device_os", "android");

        // 加上游客的前缀
        cache.put("device_id", "wy_" + DianchuSdkManager.getInstance().getDeviceId());

        DianchuSdkManager.getInstance().requestUserCenter(cache, "usercenter/dcsdk/VikingGuestLogin").await(new ResultSubscriber<ResultBean>(contract) {
            @Override
            public void onResult(ResultBean resultBean) {
                ResponseBean<GameAccountBean> responseBean = new ResponseBean<GameAccountBean>();
                QuickGameBean quickGameBean = parseJson(resultBean.getBody(), QuickGameBean.class);
                QuickGameBean.DataEntity dataEntity;
                if (quickGameBean != null && (dataEntity = quickGameBean.getData()) != null) {
                    // Flag 4 marks guest login; the generated account is saved with type "1002"
                    // and its plain password.
                    responseBean.flag = 4;
                    DianchuSdkManager.getInstance().saveAccount(dataEntity.getUid(), dataEntity.getLonge_token(), dataEntity.getRefresh_token(), account, "1002", account, password);
                    AppDatabase.getInstance().getAccountDao().deleteAccountByUid(gameAccountBean.getUid());
                    responseBean.requestPath = "usercenter/dcsdk/VikingGuestLogin";
                    contract.onSuccess(responseBean);
                    return;
                }
                ResponseErrBean errBean = new ResponseErrBean(889, resultBean.getInfo(), R.string.sdk_getdata_empty);
                errBean.requestPath = resultBean.httpPath;
                contract.accessError(errBean);
            }

            @Override
            public void onErrorBean(ResponseErrBean errBean) {
                LoginEventDelegate.logLoginThirdError(errBean.detail, "dc_login_error", "9longe");
            }
        });
    }

    /**
     * 第三方登录，或者手机号快速登录
     *
     * @param socialLogin
     * @param service
     * @param activity
     */
    @Override
    public void onSocialLogin(final SocialLoginBean socialLogin, final ISocialLoginService service, final Activity activity) {

        // The account name is blanked before authorization and replaced with the provider email
        // once authorization returns.
        DianchuSdkManager.getInstance().setAccountName("", socialLogin.loginType);

        BehaviorBean titleAndId = new BehaviorBean(pageId3, "Authorization Start", "business_jump", "behavior_1012");
        titleAndId.loginAndPayType = socialLogin.loginType;
        BehaviorReporter.processBehavior(titleAndId);
        // service.login performs provider authorization in the activity; its result carries uid,
        // token, attach and user info for the user center request.
        service.login(activity).await(new ResultSubscriber<ISocialLoginService.UidAndToken>(contract) {
            @Override
            public void onError(Throwable e) {
                // Adds nothing beyond the base handling.
                super.onError(e);
            }

            @Override
            public void onResult(ISocialLoginService.UidAndToken uidAndToken) {
                String attach = uidAndToken.attach;
                // Overwrites attach only when the provider returns one, so any value already on
                // socialLogin is kept otherwise.
                if (attach != null) {
                    socialLogin.attach = attach;
                }

                socialLogin.email = uidAndToken.getUserInfo().getUserEmail();
                DianchuSdkManager.getInstance().setAccountName(socialLogin.email, socialLogin.loginType);

                cache.clear();
                cache.put("social_token", uidAndToken.token);
                cache.put("social_uid", uidAndToken.uid);
                cache.put("attach", socialLogin.attach);

                //默认为类型
                String temloginType = socialLogin.loginType;

                // 手机号登录在isGame104为false时改用161
                if ("132".equals(socialLogin.loginType) && !DianchuSdkManager.getInstance().isGame104()) {
                    // Only the sent login_type_id changes; socialLogin.loginType stays "132" for
                    // the behavior report and the saved record.
                    temloginType = "161";
                }
                cache.put("login_type_id", temloginType);
                cache.put("device_id", DianchuSdkManager.getInstance().getDeviceId());
                cache.put("device_type", Build.MODEL);
                cache.put("device_os", "android");
                BehaviorReporter.reportRequestWithType(pageId3, "usercenter/client/SocialLogin", "behavior_0100", socialLogin.loginType);
                // Passes the filled shared cache on as the request body.
                requestSocialLogin(service, cache, socialLogin, activity);
            }

            @Override
            public void onErrorBean(ResponseErrBean errBean) {
                // Tags the error with the login type and an "Authorization Failed" path, before
                // the user center request is ever made.
                errBean.extraMessage = socialLogin.loginType;
                errBean.requestPath = "Authorization Failed";
                LoginEventDelegate.logLoginThirdError(errBean.detail, "dc_login_error", socialLogin.sociaType);
            }
        });
    }

    /**
     * Sends the prepared map to the SocialLogin endpoint, and logs out the provider session both
     * after a response and on a business error.
     */
    public final void requestSocialLogin(final ISocialLoginService service, Map<String, Object> cache, final SocialLoginBean socialLogin, final Activity activity) {
        DianchuSdkManager.getInstance().requestUserCenter(cache, "usercenter/client/SocialLogin").await(new ResultSubscriber<ResultBean>(contract) {
            @Override
            public void onResult(ResultBean resultBean) {

                QuickGameBean res = parseJson(resultBean.getBody(), QuickGameBean.class);
                QuickGameBean.DataEntity dataEntity;
                // Logout runs before the data check, so the provider session ends whether or not
                // the body holds data.
                service.logout(activity);
                if (res != null && (dataEntity = res.getData()) != null) {
                    ResponseBean<GameAccountBean> responseBean = new ResponseBean<GameAccountBean>();
                    responseBean.flag = 2;
                    res.loginType = socialLogin.loginType;
                    // Nickname defaults to the provider email, or "" when the email is empty.
                    String nick_name = TextUtils.isEmpty(socialLogin.email)?"":socialLogin.email;
                    // For phone types 132 and 161, the nickname comes from the JSON string in
                    // data.attach. A parse failure is printed and leaves the nickname set to the
                    // email, because nick_name is assigned only after every parse step succeeds.
                    if(socialLogin.loginType.equals("132") || socialLogin.loginType.equals("161")){
                        // 从返回的attach中读取昵称
                        try {
                            JSONObject jsonObject = JSONObject.parseObject(resultBean.getBody());
                            JSONObject queryMobileNumber = jsonObject.getJSONObject("data");
                            String attach = queryMobileNumber.getString("attach");
                            JSONObject jsonObject1 = JSONObject.parseObject(attach);
                            nick_name = jsonObject1.getString("nickname");
                            dataEntity.setUserName(nick_name);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                    // Saved with the resolved nickname and the original login type, which was
                    // copied into res.loginType above.
                    DianchuSdkManager.getInstance().saveAccount(dataEntity.getUid(), dataEntity.getLonge_token(), dataEntity.getRefresh_token(), nick_name, res.loginType);
                    responseBean.requestPath = resultBean.httpPath;
                    // Removes the local row for socialLogin.accountUid now that this login has
                    // replaced it.
                    AppDatabase.getInstance().getAccountDao().deleteAccountByUid(socialLogin.accountUid);
                    contract.onSuccess(responseBean);
                    return;
                }
                ResponseErrBean errBean = new ResponseErrBean(889, resultBean.getInfo(), R.string.sdk_getdata_empty);
                errBean.requestPath = "usercenter/client/SocialLogin";
                contract.accessError(errBean);
            }

            @Override
            public void onBizError() {
                service.logout(activity);
            }

            @Override
            public void onErrorBean(ResponseErrBean errBean) {
                errBean.extraMessage = socialLogin.loginType;
                LoginEventDelegate.logLoginThirdError(errBean.detail, "dc_login_error", socialLogin.sociaType);
            }
        });

    }

    /**
     * An empty deviceUUid means registerDeviceId produced no ID, so its resultBean becomes the
     * error and no request is sent.
     */
    public final void requestDeviceLogin(final String removedUid, String deviceUUid, ResultBean resultBean, String pageId){
        if (TextUtils.isEmpty(deviceUUid)) {
            ResponseErrBean responseErrBean = new ResponseErrBean(resultBean);
            contract.accessError(responseErrBean);
            LoginEventDelegate.logLoginThirdError(responseErrBean.detail, "dc_login_error", "device");
            return;
        }

        cache.clear();
        cache.put("device_id", deviceUUid);
        cache.put("device_type", Build.MODEL);
        cache.put("device_os", "android");

        // 设备登录以设备uuid作为账号名
        DianchuSdkManager.getInstance().setAccountName(deviceUUid, "-2");

        // 大陆走游客注册，其他走设备登录
        final String api;
        if (DianchuSdkManager.getInstance().isChineseMainland()) {
            api = "usercenter/client/RegisterTourist";
        } else {
            api = "usercenter/client/LoginDevice";
        }

        // Reported with type "-2" and the device uuid as the account, matching the account name
        // set above.
        BehaviorReporter.reportRequestWithAccount(pageId, api, "behavior_0100", "-2", deviceUUid);

        DianchuSdkManager.getInstance().requestUserCenter(cache, api).await(new ResultSubscriber<ResultBean>(contract) {
            @Override
            public void onResult(ResultBean resultBean) {
                QuickGameBean quickGameBean = parseJson(resultBean.getBody(), QuickGameBean.class);
                QuickGameBean.DataEntity dataEntity;
                if (quickGameBean != null && quickGameBean.getData() != null) {
                    ResponseBean<GameAccountBean> bean = new ResponseBean<GameAccountBean>();
                    dataEntity = quickGameBean.getData();
                    // The server uid is saved both as the uid and as the display name, with type
                    // "-2".
                    DianchuSdkManager.getInstance().saveAccount(dataEntity.getUid(), dataEntity.getLonge_token(), dataEntity.getRefresh_token(), dataEntity.getUid(), "-2");
                    bean.requestPath = api;
                    // The row for removedUid is deleted only after the device login has succeeded.
                    AppDatabase.getInstance().getAccountDao().deleteAccountByUid(removedUid);
                    contract.onSuccess(bean);
                    return;
                }
                ResponseErrBean errBean = new ResponseErrBean(889, resultBean.getInfo(), R.string.sdk_getdata_empty);
                contract.accessError(errBean);
                errBean.requestPath = api;
            }

            @Override
            public void onErrorBean(ResponseErrBean errBean) {
                // Sets the endpoint chosen above on the error before logging it under the "device"
                // tag.
                errBean.requestPath = api;
                LoginEventDelegate.logLoginThirdError(errBean.detail, "dc_login_error", "device");
            }
        });
    }
}
