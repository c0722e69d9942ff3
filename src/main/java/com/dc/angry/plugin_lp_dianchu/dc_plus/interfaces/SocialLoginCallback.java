/*
 * Lifecycle callbacks for social login: start, success with a SocialLoginBean and its service, a
 * failure message, logout, token refresh and cancel per login type, bind success and account
 * switch with an alias name, and verification with a token to refresh.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces;

import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.plugin_lp_dianchu.bean.SocialLoginBean;

public interface SocialLoginCallback {

    void onLoginStart();

    void onSocialLoginSuccess(SocialLoginBean bean, ISocialLoginService isMain);

    void onLoginFailed(String msg);

    void onLogout();

    void onTokenRefresh(String loginType);

    void onCancel(String loginType);

    void onBindSuccess(String loginType, String aliasName);

    void onSwitchAccount(String loginType, String aliasName);

    void onVerify(String aliasName, String tokenToRefresh);
}
