/*
 * Callbacks for a bind flow: progress text, the submitted bind fields, and the result with login
 * type and uid.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces;

public interface BindCallback {

    void onProgress(String message);

    void onSubmit(String loginType, String userName, String codeType, String rsap);

    void onResult(String message, String loginType, String uid);
}
