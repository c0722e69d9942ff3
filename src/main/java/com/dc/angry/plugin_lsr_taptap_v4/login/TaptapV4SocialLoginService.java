/*
 * TapTap social login that hands the actual login to a LoginSelector chosen at start-up. The
 * choice is TokenLogin when no "taptap" channel service was injected, and ScopedLogin otherwise.
 * Logout signs out of TapTap and informs the single registered user-state listener with code 0. No
 * login info is cached here, and the user is never reported as a tourist.
 */
package com.dc.angry.plugin_lsr_taptap_v4.login;

import android.app.Activity;

import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.proxy.IUserStateListener;
import com.dc.angry.base.task.ITask;
import com.taptap.sdk.login.TapTapLogin;

@ServiceProvider(extra = "taptap", value = ISocialLoginService.class)
public class TaptapV4SocialLoginService implements ISocialLoginService, IServiceLifecycle<Void> {

    ILoginService mTaptapChannelService;

    private LoginSelector mLoginSelector;
    private IUserStateListener mUserStateListener;

    /**
     * This always returns null, so callers cannot read the current uid and token from this
     * service.
     */
    @Override
    public ISocialLoginService.UidAndToken getLoginInfo() {
        return null;
    }

    @Override
    public boolean isTourist() {
        return false;
    }

    @Override
    public ITask<ISocialLoginService.UidAndToken> login(Activity activity) {

        // mLoginSelector is assigned only in onServiceStart, so login must not be called before
        // the service has started.
        return mLoginSelector.login(activity);
    }

    @Override

    public void logout(Activity activity) {
        // The SDK logout happens first. The listener is informed afterwards, and only if one is
        // still registered.
        TapTapLogin.logout();
        if (mUserStateListener != null) {
            mUserStateListener.onLogout(0);
        }
    }

    /**
     * Holds one listener only, and a new registration replaces the old one. The returned action
     * clears the field only if no other listener has registered since.
     */
    @Override
    public Action0 registerUserStateListener(IUserStateListener listener) {
        this.mUserStateListener = listener;
        return () -> {
            if (mUserStateListener == listener) {
                mUserStateListener = null;
            }
        };
    }

    @Override
    public void onServiceLoad(Void aVoid) {

    }

    @Override
    public void onServiceStart() {
        // The choice depends on whether the channel service was injected. With no channel service,
        // the result is TokenLogin. With one, it is ScopedLogin.
        mLoginSelector = (mTaptapChannelService == null ? new TokenLogin() : (new ScopedLogin()));
    }

    @Override
    public void onServiceUnload() {

    }
}
