package com.dc.angry.plugin_lp_wechat.core;

/**
 * Told by the entry activity how WeChat answered a pay request.
 */
public interface PayListener {
    void onPaySuccess();

    void onPayCancel(int code);

    void onPayFailure(int code, String message);
}
