/*
 * Links a social account through a third-party login and loads user info for a token.
 * bindSocialAccount runs the social SDK login, fills the inherited cache with social token, uid,
 * login type, device id, longe_token and attach data, then calls submitSocialBind. That method
 * first reports an authorization step (flag 4) and then posts the bind request, logging out of the
 * social SDK afterwards. onBindResult separately fetches user info and stores its real-name data.
 * Progress goes to the BaseModel contract and behaviour events to BehaviorReporter.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.model;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.abstraction.impl.log.operator.LoginEventDelegate;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.base.ApiCallbacks;
import com.dc.angry.plugin_lp_dianchu.base.BaseModel;
import com.dc.angry.plugin_lp_dianchu.bean.BindSocialBean;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.ResultSubscriber;
import com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces.BindSocialCallback;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.UserNriclinfoBean;

import java.lang.ref.WeakReference;
import java.util.Map;

public class SocialBindModel extends BaseModel<String> implements BindSocialCallback {

    public SocialBindModel(ApiCallbacks.SuccessCallback<String> contract) {
        super(contract);
    }

    @Override
    public void onBindResult(String token, String logPageId) {

        // The cache is cleared so that entries left from earlier requests are not sent along with
        // longe_token.
        cache.clear();
        cache.put("longe_token", token);
        // Game 104 uses the WSY variant of the user info endpoint; every other game uses
        // GetUserInfo.
        String httpPath = DianchuSdkManager.getInstance().isGame104() ? "usercenter/dcsdk/GetWSYUserInfo" : "usercenter/dcsdk/GetUserInfo";

        // The request is logged as behavior_0100 under the page id before it is sent.
        BehaviorReporter.reportRequest(logPageId, httpPath, "behavior_0100");

        DianchuSdkManager.getInstance().requestUserCenter(cache, httpPath).await(new ResultSubscriber<ResultBean>(contract) {
            @Override
            public void onResult(ResultBean result) {

                ResponseBean<String> personInfos = new ResponseBean<>();
                personInfos.body = result.getBody();

                // Success needs both a parseable body and a non-null data entry; if either is
                // missing, control falls through to the 889 error below.
                UserNriclinfoBean userInfo = parseJson(result.getBody(), UserNriclinfoBean.class);
                if (userInfo != null) {
                    UserNriclinfoBean.DataEntity userNriclinfo = userInfo.getData();
                    if (userNriclinfo != null) {
                        DianchuSdkManager.getInstance().setRealNameInfo(userNriclinfo);
                        personInfos.requestPath = result.httpPath;
                        // Flag 2 marks the user-info reply, apart from flag 4 for the
                        // authorization step sent by submitSocialBind.
                        personInfos.flag = 2;
                        contract.onSuccess(personInfos);
                        return;
                    }
                }

                // Code 889 pairs the server's info text with the sdk_getdata_empty string
                // resource.
                ResponseErrBean errBean = new ResponseErrBean(889, result.getInfo(), R.string.sdk_getdata_empty);
                errBean.requestPath = result.httpPath;
                contract.accessError(errBean);
            }
        });
    }

    @Override
    public void bindSocialAccount(
            final BindSocialBean socialBean,
            final String longeToken,
            final ISocialLoginService handler,
            final Activity context,
            String logPageId) {
        // With no social handler the method returns silently, so neither success nor error reaches
        // the contract.
        if (handler == null) {
            return;
        }

        // The account name is reset to empty for this social type before login and set to the
        // user's email only once login succeeds.
        DianchuSdkManager.getInstance().setAccountName("", socialBean.socialType);

        BehaviorBean bean = new BehaviorBean(logPageId, "Authorization Start", "business_jump", "behavior_1012");
        bean.loginAndPayType = socialBean.socialType;
        BehaviorReporter.processBehavior(bean);

        handler.login(context).await(new ResultSubscriber<ISocialLoginService.UidAndToken>(contract){
            @Override
            public void onResult(ISocialLoginService.UidAndToken token) {
                ISocialLoginService.UserInfo userInfo = token.getUserInfo();
                DianchuSdkManager.getInstance().setAccountName(userInfo.getUserEmail(), socialBean.socialType);

                // Clearing here keeps entries from earlier requests out of the bind request body.
                cache.clear();
                cache.put("social_token", token.token);
                cache.put("social_uid", token.uid);
                cache.put("login_type_id", String.valueOf(socialBean.socialType));
                cache.put("device_id", DianchuSdkManager.getInstance().getDeviceId());
                cache.put("longe_token", longeToken);
                // login type 159 needs "sub_login_id" added to the attach JSON
                if("159".equals(String.valueOf(socialBean.socialType))){
                    // If token.attach cannot be parsed into a JSON object, the catch sends a new
                    // object holding only sub_login_id, so any original attach content is dropped.
                    try {
                        JSONObject attachObj = JSONObject.parseObject(token.attach);
                        attachObj.put("sub_login_id", "1");
                        cache.put("attach", attachObj.toJSONString());
                    }catch (Throwable e){
                        JSONObject attachObj = new JSONObject();
                        attachObj.put("sub_login_id", "1");
                        cache.put("attach", attachObj.toJSONString());
                    }
                }else {
                    cache.put("attach", token.attach);
                }

                BehaviorReporter.reportRequestWithType(logPageId, "usercenter/client/SocialLogin", "behavior_0100", socialBean.socialType);

                // A weak reference lets the activity be collected while the bind request is
                // pending; the callbacks in submitSocialBind check for null before logging out of
                // the social SDK.
                WeakReference<Activity> ref = new WeakReference<Activity>(context);
                submitSocialBind(cache, socialBean, handler, ref);
            }

            @Override
            public void onErrorBean(ResponseErrBean errBean) {
                // Login failure is tagged with the social type and "Authorization Failed" and
                // logged as a third-party login error; this override makes no contract call
                // itself.
                errBean.extraMessage = socialBean.socialType;
                errBean.requestPath = "Authorization Failed";
                LoginEventDelegate.logLoginThirdError(errBean.detail, "dc_login_error",
                        errBean.extraMessage);
            }
        });

    }

    /**
     * The cache argument must already hold the bind fields; it is sent unchanged as the request
     * body.
     */
    public final void submitSocialBind(
            Map<String, Object> cache,
            final BindSocialBean socialBean,
            final ISocialLoginService handler,
            final WeakReference<Activity> ref) {
        // The contract hears the authorization step as flag 4 before the bind request starts, so
        // it arrives whether or not the bind later succeeds.
        ResponseBean<String> forAuthorizationSuccess = new ResponseBean<>();
        forAuthorizationSuccess.flag = 4;
        forAuthorizationSuccess.requestPath = "Authorization Success";
        contract.onSuccess(forAuthorizationSuccess);

        String httpPath = DianchuSdkManager.getInstance().isGame104() ?
                "usercenter/client/WSYSocialBind" : "usercenter/client/SocialBind";
        DianchuSdkManager.getInstance().requestUserCenter(cache, httpPath).await(new ResultSubscriber<ResultBean>(super.contract) {
            @Override
            public void onResult(ResultBean result) {
                final Activity context = ref.get();
                // The social SDK session is logged out after a bind result only if the activity
                // still exists.
                if (context != null) {
                    handler.logout(context);
                }
                // The final success carries the social type and the path the server answered on.
                contract.onSuccess(new ResponseBean<>(socialBean.socialType, result.httpPath));
            }

            @Override
            public void onBizError() {
                // A business error also logs out of the social SDK, while the onErrorBean path
                // below does not.
                final Activity context = ref.get();
                if (context != null) {
                    handler.logout(context);
                }
            }

            @Override
            public void onErrorBean(ResponseErrBean errBean) {
                // Bind errors are logged with the social type as extra message, the same way as
                // login failures above.
                errBean.extraMessage = socialBean.socialType;
                LoginEventDelegate.logLoginThirdError(errBean.detail, "dc_login_error",
                        errBean.extraMessage);
            }
        });
    }
}
