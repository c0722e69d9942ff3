/*
 * STAND-IN for the TapTap SDK v4's TapTapAccount (com.taptap.sdk.login), which no registry here
 * serves: only the members the project calls. Not the real SDK.
 */
package com.taptap.sdk.login;

/** A logged-in TapTap player: its id for this game and its token. */
public class TapTapAccount {
    private final String openId;
    private final AccessToken accessToken;

    public TapTapAccount(String openId, AccessToken accessToken) {
        this.openId = openId;
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
