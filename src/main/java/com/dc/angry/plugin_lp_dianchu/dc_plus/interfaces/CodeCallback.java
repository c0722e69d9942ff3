/*
 * Single callback that delivers a verified code together with its bind email and bind token.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces;

public interface CodeCallback {

    void onCodeVerified(String bindEmail, String bindToken, String codeInput);
}
