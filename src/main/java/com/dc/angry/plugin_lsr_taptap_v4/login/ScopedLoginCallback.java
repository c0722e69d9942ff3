/*
 * Turns the SDK login outcome into a result on the owner's loginAwaiter. Success re-reads the
 * current account, packs its access-token kid, MAC key and scopes into a JSON string and completes
 * with a UidAndToken; cancel and failure complete with the social cancel or social error
 * exception.
 */
package com.dc.angry.plugin_lsr_taptap_v4.login;

import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.utils.common.MapUtils;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.AccessToken;
import com.taptap.sdk.login.TapTapAccount;

import java.util.HashMap;
import java.util.Map;

public class ScopedLoginCallback implements TapTapCallback<TapTapAccount> {

    public final ScopedLogin owner;

    public ScopedLoginCallback(ScopedLogin owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onSuccess(TapTapAccount tapTapAccount) {
        // The token is read from the SDK's current account, while the open id below comes from the
        // callback argument.
        TapTapAccount TapTapAccount = com.taptap.sdk.login.TapTapLogin.getCurrentTapAccount(); //获取用户信息
        // No current account ends the login with a social error carrying code -1.
        if(TapTapAccount==null){
            owner.loginAwaiter.withError(ISocialLoginService.SocialExFactory.SOCIAL_ERROR.create(null, -1, "taptap account is null."));
            return;
        }
        AccessToken accessToken = TapTapAccount.getAccessToken(); //获取 AccessToken
        Map<String,Object> tokenInfo = new HashMap<>();
        tokenInfo.put("kid",accessToken.getKid());
        tokenInfo.put("mac_key",accessToken.getMacKey());
        // Scopes are serialized separately, so the outer JSON holds them as a string, not an
        // array.
        tokenInfo.put("scopes", MapUtils.INSTANCE.toJsonString(accessToken.getScopes()));
        // Fixed "540" first, then the open id, the kid and the token-info JSON.
        ISocialLoginService.UidAndToken uidAndToken = new ISocialLoginService.UidAndToken("540",tapTapAccount.getOpenId(),accessToken.getKid(), MapUtils.INSTANCE.toJsonString(tokenInfo));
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
