/*
 * Serves as the "dianchu" ILoginService and supplies a DianchuSocialLoginService for the base
 * channel login flow. loginState guards against overlapping logins: login() sets it, and both the
 * success and failure hooks clear it. In quick-login mode, a second call while it is set is
 * rejected with a cancel error carrying code 808003. onServiceStart forwards the host activity's
 * lifecycle events to the SDK's lifecycle callback. On a configuration change, it redoes UI
 * adaptation only when adaptMode is 1.
 */
package com.dc.angry.plugin_lp_dianchu.login;

import com.dc.angry.abstraction.helper.NotifyServiceHelper;
import com.dc.angry.abstraction.impl.login.BaseChannelLoginService;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.plugin_lp_dianchu.DianchuSdkManager;
import com.dc.angry.plugin_lp_dianchu.base.FloatBall;
import com.dc.angry.plugin_lp_dianchu.help.AntiAddictionHelper;
import com.dc.angry.plugin_lp_dianchu.service.ServiceState;
import com.dc.angry.utils.common.UIUtils;
import com.dc.angry.utils.log.Agl;

import java.util.concurrent.atomic.AtomicBoolean;

@ServiceProvider(value = ILoginService.class, extra = "dianchu")
public class DianchuLoginService extends BaseChannelLoginService implements IServiceLifecycle<Object> {

    /**
     * Created in onServiceLoad, and also created on demand by getSocialLoginService if it is still
     * null.
     */
    ISocialLoginService mDianchuSocialLoginService;
    /**
     * True from a login() call until one of the after-login hooks runs.
     */
    private final AtomicBoolean loginState = new AtomicBoolean(false);

    @Override
    public void afterLoginFailed(Throwable error) {
        Agl.i("DianchuLoginService 登录失败");
        // Clearing the flag lets the next login() call through the quick-login guard.
        loginState.set(false);
    }

    @Override
    public ITask<ILoginHelper.LoginResultInfo> afterThirdLogin(ILoginHelper.LoginResultInfo result) {
        Agl.i("DianchuLoginService 登录成功");
        loginState.set(false);
        AntiAddictionHelper.onLoginResult(result);
        // Reads typeName from the current account, so the SDK must have an account set by the time
        // the third-party login succeeds.
        NotifyServiceHelper.notifyRegister(result, DianchuSdkManager.getInstance().getCurrentAccount().typeName);
        return Tasker.success(result);
    }

    @Override
    public String getSender() {
        return "DC";
    }

    @Override
    public String getServiceProvider() {
        return "dianchu";
    }

    @Override
    public ISocialLoginService getSocialLoginService() {
        if (mDianchuSocialLoginService == null) {
            mDianchuSocialLoginService = new DianchuSocialLoginService();
        }
        return mDianchuSocialLoginService;
    }

    @Override
    public ITask<ILoginService.UserInfo> login() {
        // Only quick-login mode rejects overlapping calls. In other modes each call sets the flag
        // again and starts a new login, even if an earlier one is still pending.
        if (DianchuSdkManager.getInstance().isQuickLogin() && loginState.get()) {
            {
                Agl.e("DianchuLoginService 第一次登录还没返回，再次调用了登录接口，请规范调用");
                return Tasker.error(ILoginService.LoginExFactory.LOGIN_THIRD_CANCEL.create(808003));
            }
        } else {
            // Set before super.login() so that a repeated call made while this login is pending is
            // seen as overlapping.
            loginState.set(true);
            return super.login();
        }
    }

    @Override
    public void onServiceLoad(Object context) {
        // Replaces any instance that getSocialLoginService created earlier.
        mDianchuSocialLoginService = new DianchuSocialLoginService();
    }

    @Override
    public void onServiceStart() {

        // Each handler looks up the SDK lifecycle callback when the event fires, not when
        // subscribing. This needs mAndroidService to be set before start.
        mAndroidService.getLifeCycle().getOnCreate()
                .subscribe(state -> DianchuSdkManager.getInstance().getLifecycleCallback().onActivityReady(mAndroidService.getActivity()));
        // The three items of the result tuple are forwarded in their original order.
        mAndroidService.getLifeCycle().getOnActivityResult()
                .subscribe(value -> DianchuSdkManager.getInstance().getLifecycleCallback()
                        .onActivityForResult(value.getItem1(), value.getItem2(), value.getItem3()));
        mAndroidService.getLifeCycle().getOnResume()
                .subscribe(() -> DianchuSdkManager.getInstance().getLifecycleCallback().onResume());
        mAndroidService.getLifeCycle().getOnPause()
                .subscribe(() -> DianchuSdkManager.getInstance().getLifecycleCallback().onPause());
        mAndroidService.getLifeCycle().getOnStart()
                .subscribe(() -> DianchuSdkManager.getInstance().getLifecycleCallback().onStart());
        mAndroidService.getLifeCycle().getOnStop()
                .subscribe(() -> DianchuSdkManager.getInstance().getLifecycleCallback().onStop());
        mAndroidService.getLifeCycle().getOnDestroy()
                .subscribe(() -> DianchuSdkManager.getInstance().getLifecycleCallback().onDestroy());
        mAndroidService.getLifeCycle().getOnConfigurationChanged().subscribe((newConfig) -> {
            // Ignores configuration changes while no activity is attached, since the UI reset
            // needs one.
            if (mAndroidService.getActivity() == null) {
                return;
            }
            if (ServiceState.adaptMode != 1) {
                return;
            }
            UIUtils.getUIUtils().resetUiUtils(mAndroidService.getActivity());
            // Marks the SDK as needing a UI adapter reset. A floating ball that is already showing
            // has its display rescheduled under the new configuration.
            DianchuSdkManager.getInstance().setNeedResetUiAdapter(true);
            if (FloatBall.getInstance().isShowing()) {
                FloatBall.getInstance().scheduleShow();
            }
        });
    }

    /**
     * Nothing is unsubscribed or released on unload.
     */
    @Override
    public void onServiceUnload() {

    }
}
