/*
 * Maps the SDK login outcome onto the owner's loginAwaiter. Success re-reads the current account
 * and completes with a UidAndToken whose payload comes from the owner's buildTokenJson; cancel and
 * failure complete with the social cancel or social error exception.
 */
package com.dc.angry.plugin_lsr_taptap_v4.login;

import com.dc.angry.api.service.external.ISocialLoginService;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.AccessToken;
import com.taptap.sdk.login.TapTapAccount;

public class TokenLoginCallback implements TapTapCallback<TapTapAccount> {

    public final TokenLogin owner;

    public TokenLoginCallback(TokenLogin owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onSuccess(TapTapAccount tapTapAccount) {
        TapTapAccount TapTapAccount = com.taptap.sdk.login.TapTapLogin.getCurrentTapAccount(); //获取用户信息
        // No current account ends the login with a social error carrying code -1.
        if(TapTapAccount==null){
            owner.loginAwaiter.withError(ISocialLoginService.SocialExFactory.SOCIAL_ERROR.create(null, -1, "taptap account is null."));
            return;
        }
        AccessToken accessToken = TapTapAccount.getAccessToken(); //获取 AccessToken
        // Fixed "159" first and an empty second value, so no open id is passed; the kid goes
        // third.
        ISocialLoginService.UidAndToken uidAndToken = new ISocialLoginService.UidAndToken("159","",accessToken.getKid(), owner.buildTokenJson(accessToken));
        owner.loginAwaiter.withSuccess(uidAndToken);
    }

    @Override
    public void onCancel() {
        owner.loginAwaiter.withError(ISocialLoginService.SocialExFactory.SOCIAL_CANCEL.create());
    }

    @Override
    public void onFail(TapTapException e) {
        owner.loginAwaiter.withError(ISocialLoginService.SocialExFactory.SOCIAL_ERROR.create(e));
    }

}
