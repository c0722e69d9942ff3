/*
 * Binds with a user id, token and login type, unbinds with the same three, or binds with a token
 * and trade number.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces;

public interface SocialBindCallback {

    void bindAccountWithToken(String userId, String token, String loginType);

    void unbindAccount(String token, String userId, String loginType);

    void bindAccount(String token, String tradeNo);
}
