/*
 * TapTap channel login that adds compliance handling on top of BaseChannelLoginService. After a
 * third-party login succeeds, afterThirdLogin starts the compliance SDK for that uid and remembers
 * the login info. registerChannelCompliance, which TaptapV4ThirdSdkService calls after SDK init,
 * then reacts to compliance codes. Depending on the code, it uploads real-name state through the
 * login helper, notifies user-state listeners of a logout, or restarts compliance for the
 * remembered uid.
 */
package com.dc.angry.plugin_lsr_taptap_v4.login;

import com.alibaba.fastjson.JSON;
import com.dc.angry.abstraction.impl.log.operator.LoginEventDelegate;
import com.dc.angry.abstraction.impl.login.BaseChannelLoginService;
import com.dc.angry.api.service.external.IAuthenticateService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.proxy.IUserStateListener;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.taptap.sdk.compliance.TapTapCompliance;

@ServiceProvider(extra = "taptap", value = ILoginService.class)

public class TaptapV4ChannelLoginService extends BaseChannelLoginService implements ChannelComplianceRegistrar {
    IAuthenticateService mAuthenticateService;

    ISocialLoginService mTaptapV4lSocialLoginService;

    /**
     * This is written in afterThirdLogin and read by the compliance callback. The 500 and 9002
     * branches rely on a login having completed first.
     */
    private ILoginHelper.LoginResultInfo mLatestLoginInfo;

    @Override
    public String getServiceProvider() {
        return "taptap";
    }

    @Override
    public String getSender() {
        return "TAPTAP";
    }

    @Override
    public ISocialLoginService getSocialLoginService() {
        return mTaptapV4lSocialLoginService;
    }

    @Override
    public ITask<ILoginHelper.LoginResultInfo> afterThirdLogin(ILoginHelper.LoginResultInfo loginResultInfo) {
        // Tasker.just wraps the same object, so info and loginResultInfo are identical here.
        // Startup runs before the info is stored.
        return Tasker.just(loginResultInfo).map((info) -> {
            LoginEventDelegate.logLoginAntiStart();
            TapTapCompliance.startup(mAndroidService.getActivity(), loginResultInfo.getUid());
            mLatestLoginInfo = info;
            return info;
        }).toTask();
    }

    @Override
    public void registerChannelCompliance() {

        // Each code below selects a fixed action. Codes that are not listed fall through to the
        // empty default and are ignored.
        TapTapCompliance.registerComplianceCallback((code, extra) -> {
            switch (code) {
                case 500:
                    // This fetches the current authenticate state and then uploads it with the
                    // remembered login info. The outcome is only logged and never propagated.
                    Tasker.from(mAuthenticateService.queryAuthenticateState())
                            .taskMap((authenticateInfo) -> {
                                int age = authenticateInfo.age;
                                try {
                                    // The age from the login attach JSON overrides the SDK age.
                                    // For example, an attach of {"age":16} gives 16. If the attach
                                    // is not valid JSON, or the key is missing, an exception is
                                    // thrown (the null Integer fails to unbox). In that case the
                                    // age falls back to authenticateInfo.age.
                                    age = JSON.parseObject(mLatestLoginInfo.getAttach()).getInteger("age");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return mLoginHelper.uploadAuthInfo(authenticateInfo.isVerify, authenticateInfo.realNameType, age, mLatestLoginInfo);
                            }).await(new Tasker.StubAwait<Void>() {
                                @Override
                                public void onSuccess(Void value) {
                                    LoginEventDelegate.logLoginAntiSuccess();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    LoginEventDelegate.logLoginAntiErr(e);
                                }
                            });
                    break;
                case 1000:
                case 1030:
                case 1050:
                    // These three codes notify every registered listener with logout code 0.
                    for (IUserStateListener listener : getListeners()) {
                        listener.onLogout(0);
                    }
                    break;
                case 1001:
                    // This code differs only in passing 1 to onLogout.
                    for (IUserStateListener listener : getListeners()) {
                        listener.onLogout(1);
                    }
                    break;
                case 9002: {
                    // Compliance is started again for the last logged-in uid, repeating what
                    // afterThirdLogin did.
                    TapTapCompliance.startup(mAndroidService.getActivity(), mLatestLoginInfo.getUid());
                }
                break;
                default: {
                }
            }

        });
    }


}
