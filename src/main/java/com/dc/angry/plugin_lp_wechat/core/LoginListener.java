package com.dc.angry.plugin_lp_wechat.core;

/**
 * Told by the entry activity how WeChat answered an auth request.
 */
public interface LoginListener {
    void onLoginSuccess(String code);

    void onLoginCancel(int code);

    void onLoginFailure(Throwable throwable, int code, String message);
}
