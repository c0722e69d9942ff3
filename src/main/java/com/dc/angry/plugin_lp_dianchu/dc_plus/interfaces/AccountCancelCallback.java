/*
 * Callbacks to fetch account-cancel info by token, then confirm cancellation with a login token
 * and type.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces;

public interface AccountCancelCallback {

    void fetchCancelInfo(String token);

    void confirmCancel(String loginToken, String loginType);
}
