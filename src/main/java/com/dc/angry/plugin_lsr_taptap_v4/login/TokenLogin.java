/*
 * Starts a TapTap login with the selector's scopes, resolved by TokenLoginCallback, and builds the
 * flat JSON token payload that callback sends on.
 */
package com.dc.angry.plugin_lsr_taptap_v4.login;

import android.app.Activity;

import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.common.MapUtils;
import com.taptap.sdk.login.AccessToken;
import com.taptap.sdk.login.TapTapLogin;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TokenLogin extends AbstractLoginSelector {

    /**
     * access_token and kid both take the token's kid; scopes is a nested JSON string, and
     * sub_login_id is always "1".
     */
    public final String buildTokenJson(AccessToken accessToken){
        Map<String,Object> infoMap = new HashMap<>();
        infoMap.put("access_token", accessToken.getKid());
        infoMap.put("kid", accessToken.getKid());
        infoMap.put("mac_algorithm", accessToken.getMacAlgorithm());
        infoMap.put("mac_key", accessToken.getMacKey());
        Set<String> scopes = accessToken.getScopes();
        // Example: scopes {"basic_info"} gives scope "basic_info"; with several scopes the first
        // in the set's iteration order wins, and an empty set omits scope while still writing
        // scopes.
        String[] array = scopes.toArray(new String[0]);
        if(array.length>0){
            infoMap.put("scope", array[0]);
        }
        infoMap.put("scopes", MapUtils.INSTANCE.toJsonString(scopes));
        infoMap.put("sub_login_id", "1");
        infoMap.put("token_type", accessToken.getTokenType());
        return MapUtils.INSTANCE.toJsonString(infoMap);
    }

    @Override
    public ITask<ISocialLoginService.UidAndToken> login(Activity activity) {
        return Tasker.<Object, ISocialLoginService.UidAndToken>empty()
                .<ISocialLoginService.UidAndToken>hookMap((o, nextAwait) -> {
                    // Queued before the SDK call so the callback has an awaiter to complete.
                    loginAwaiter.push(nextAwait);
                    TapTapLogin.loginWithScopes(activity, scopes, new TokenLoginCallback(TokenLogin.this));
                })
                .toTask();
    }


}
