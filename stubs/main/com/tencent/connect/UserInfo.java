/*
 * STAND-IN for the QQ Open SDK's UserInfo (com.tencent.connect), which no registry here serves.
 * The real class asks QQ's server for the profile; this one has no server and answers with an
 * error at once. Not the real SDK.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Queries the QQ profile (nickname) of a session.
 */
public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "no profile server in the stand-in"));
    }
}
