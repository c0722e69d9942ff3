/*
 * Binds a third-party social account to the current user-center account and loads the user's
 * profile. bindSocial records a behavior event, then runs the social SDK login. The returned uid
 * and token, together with device id, login type and longe token, flow into
 * socialLoginWithUserCenter. That method posts a flag-4 event, sends the bind request and logs the
 * social service out once the reply arrives. getUserInfo is independent: it fetches the profile,
 * stores the parsed data through setRealNameInfo and posts either a data event or an error event.
 * Endpoints switch on DianchuSdkManager.isGame104().
 */
package com.dc.angry.plugin_lp_dianchu.model;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.R;
import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;
import com.dc.angry.plugin_lp_dianchu.bean.UsercenterRvBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorBean;
import com.dc.angry.plugin_lp_dianchu.behavior.BehaviorReporter;
import com.dc.angry.plugin_lp_dianchu.comm.ResultSubscriber;
import com.dc.angry.plugin_lp_dianchu.mvvm.Model;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseBean;
import com.dc.angry.plugin_lp_dianchu.mvvm.ResponseErrBean;
import com.dc.angry.plugin_lp_dianchu.response.UserNriclinfoBean;
import com.dc.angry.plugin_lp_dianchu.viewmodel.StringViewModel;
import com.dc.angry.utils.log.Agl;

import java.lang.ref.WeakReference;
import java.util.Map;

public class BindSocialModel extends Model<String> {


    public BindSocialModel(Fragment fragment) {
        super(fragment);
    }

    @Override
    public Class<StringViewModel> getVMClass() {
        return StringViewModel.class;
    }

    public void bindSocial(final UsercenterRvBean rBean, String longeToken, ISocialLoginService socialLoginService,
                           Activity activity, String pageId, String dataJson) {

        // Without a login service the method returns silently: no behavior report is made and no
        // event is posted.
        if (socialLoginService == null) {
            return;
        }

        BehaviorBean behaviorBean = new BehaviorBean(pageId, "", "business_jump", "behavior_1012");
        behaviorBean.loginAndPayType = dataJson;
        // The behavior is reported before the social login starts, so it is recorded whatever the
        // login outcome.
        BehaviorReporter.processBehavior(behaviorBean);

        socialLoginService.login(activity).await(new ResultSubscriber<ISocialLoginService.UidAndToken>(this) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onResult(ISocialLoginService.UidAndToken uidAndToken) {
                // params is cleared inside the login callback, not at method entry, because the
                // map can only be filled once the social uid and token exist.
                params.clear();

                params.put("social_token", uidAndToken.token);
                params.put("social_uid", uidAndToken.uid);
                // attach is optional and sent only when the social SDK returned one.
                if (uidAndToken.attach != null)
                    params.put("attach", uidAndToken.attach);
                params.put("device_id", DianchuSdkManager.getInstance().getDeviceId());

                String logingTypeID = rBean.clickType;
                // Click type 132 is rewritten to 161 unless isGame104() is true; every other type
                // is passed through unchanged.
                if ("132".equals(logingTypeID) && !DianchuSdkManager.getInstance().isGame104()) {
                    logingTypeID = "161";
                }
                params.put("login_type_id", logingTypeID);
                params.put("longe_token", longeToken);

                // Reports the request, with rBean.loginType as its type, before the bind call is
                // made.
                BehaviorReporter.reportRequestWithType(pageId,
                        "usercenter/client/WSYSocialBind", "behavior_0100", rBean.loginType);
                // Only a weak reference to the activity is handed on, so the pending request does
                // not keep it alive; if it has been collected by the time the reply arrives,
                // logout is skipped.
                WeakReference<Activity> finalActivity = new WeakReference<>(activity);
                socialLoginWithUserCenter(params, rBean, socialLoginService, finalActivity);


            }

        });
    }

    /**
     * Sends the bind request with the already-filled params and ends the social session in both
     * onResult and onBizError, so the social login does not outlive the bind attempt.
     */
    private void socialLoginWithUserCenter(Map<String, Object> params, final UsercenterRvBean rvBean,
                                           final ISocialLoginService socialLoginService,
                                           final WeakReference<Activity> finalActivity) {

        String httpPath = DianchuSdkManager.getInstance().isGame104() ?
                "usercenter/client/WSYSocialBind" :
                "usercenter/client/SocialBind";

        // A flag-4 bean with no body is posted before the request is sent, so observers receive it
        // ahead of the reply.
        getBaseViewModel().getDataEvent().postValue(new ResponseBean<>(null, 4));
        DianchuSdkManager.getInstance().requestUserCenter(params, httpPath)
                .await(new ResultSubscriber<ResultBean>(this) {
            @Override
            public void onResult(ResultBean result) {

                Activity owner = finalActivity.get();
                if (null != owner) {
                    socialLoginService.logout(owner);
                }

                // Here the bean is built from the click type and the response path, so observers
                // can tell which social type was bound.
                ResponseBean<String> stringResponseBean = new ResponseBean<String>(rvBean.clickType, result.httpPath);
                getBaseViewModel().getDataEvent().postValue(stringResponseBean);
            }

            @Override
            public void onBizError() {
                Activity owner = finalActivity.get();
                if (null != owner) {
                    socialLoginService.logout(owner);
                }
            }
        });

    }

    public void getUserInfo(String longeToken, String pageId) {

        // With no token the call is logged and dropped; no event of any kind is posted, so an
        // observer waiting on this call receives nothing.
        if (TextUtils.isEmpty(longeToken)) {
            Agl.i("UserCenterModel", "longe_token is  null ...");
            return;
        }
        params.clear();
        params.put("longe_token", longeToken);

        String httpPath = "usercenter/dcsdk/GetUserInfo";
        if (DianchuSdkManager.getInstance().isGame104()) {
            httpPath = "usercenter/dcsdk/GetWSYUserInfo";
        }

        BehaviorReporter.reportRequest(pageId, httpPath, "behavior_0100");
        DianchuSdkManager.getInstance().requestUserCenter(params, httpPath).await(new ResultSubscriber<ResultBean>(this) {
            @Override
            public void onResult(ResultBean result) {

                ResponseBean<String> stringResponseBean = new ResponseBean<>();
                stringResponseBean.body = result.getBody();

                // A null parse result and a null data entity both lead to the error branch below.
                UserNriclinfoBean baseResponseBean =  fromJson(result.getBody(),UserNriclinfoBean.class);
                UserNriclinfoBean.DataEntity dataEntity = null;
                if (baseResponseBean != null) {
                    dataEntity = baseResponseBean.getData();
                }

                if (dataEntity != null) {
                    // The real-name data is stored in the SDK manager before the flag-2 success
                    // event is posted, so an observer reacting to it can already read the new
                    // data.
                    DianchuSdkManager.getInstance().setRealNameInfo(dataEntity);
                    stringResponseBean.requestPath = result.httpPath;
                    stringResponseBean.flag = 2;
                    getBaseViewModel().getDataEvent().postValue(stringResponseBean);

                } else {
                    // Code 889 with the sdk_getdata_empty resource reports a reply whose data
                    // could not be read, carrying the server's info text.
                    ResponseErrBean errBean = new ResponseErrBean(889, result.getInfo(), R.string.sdk_getdata_empty);
                    errBean.requestPath = result.httpPath;
                    getBaseViewModel().getErrorEvent().postValue(errBean);
                }

            }
        });

    }

}
