/*
 * Starts a TapTap login with the selector's scopes and returns a task that completes only when
 * ScopedLoginCallback reports back through loginAwaiter.
 */
package com.dc.angry.plugin_lsr_taptap_v4.login;

import android.app.Activity;

import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.taptap.sdk.login.TapTapLogin;

public class ScopedLogin extends AbstractLoginSelector {

    @Override
    public ITask<ISocialLoginService.UidAndToken> login(Activity activity) {
        return Tasker.<Object, ISocialLoginService.UidAndToken>empty()
                .<ISocialLoginService.UidAndToken>hookMap((o, nextAwait) -> {
                    // The pending step is queued before the SDK call so the callback has an
                    // awaiter to complete.
                    loginAwaiter.push(nextAwait);
                    TapTapLogin.loginWithScopes(activity, scopes, new ScopedLoginCallback(ScopedLogin.this));
                })
                .toTask();
    }

}
