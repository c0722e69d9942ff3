/*
 * STAND-IN for the TapTap SDK v4's TapTapLogin, which no registry here serves: only the members the
 * project calls. A login opens StandInLoginActivity, which asks the TapTap app (com.taptap) for an
 * authorization and takes its answer. Not the real SDK.
 */
package com.taptap.sdk.login;

import android.app.Activity;
import android.content.Intent;

import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

/** Player login with TapTap, and the player logged in. */
public final class TapTapLogin {
    private static TapTapCallback<TapTapAccount> pending;
    private static TapTapAccount current;

    private TapTapLogin() {
    }

    /** Asks TapTap for the scopes; the answer goes to callback. Fails before TapTapSdk.init. */
    public static void loginWithScopes(Activity activity, String[] scopes, TapTapCallback<TapTapAccount> callback) {
        if (TapTapSdk.getClientId() == null) {
            callback.onFail(new TapTapException("TapTapSdk not initialized"));
            return;
        }
        pending = callback;
        activity.runOnUiThread(() -> activity.startActivity(new Intent(activity, StandInLoginActivity.class)
                .putExtra(StandInLoginActivity.EXTRA_SCOPES, scopes)));
    }

    public static void logout() {
        current = null;
    }

    /** The player of the last successful login, or null. */
    public static TapTapAccount getCurrentTapAccount() {
        return current;
    }

    /** The end of the login in progress: account on success, else error (null: cancelled). */
    static void finish(TapTapAccount account, String error) {
        TapTapCallback<TapTapAccount> callback = pending;
        pending = null;
        if (callback == null) {
            return;
        }
        if (account != null) {
            current = account;
            callback.onSuccess(account);
        } else if (error != null) {
            callback.onFail(new TapTapException(error));
        } else {
            callback.onCancel();
        }
    }
}
