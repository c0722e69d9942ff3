package com.dc.angry.plugin_lp_wechat.core;

import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * The WeChat API handle and the one pending login and pay listener, shared by the login, share and
 * pay services and the entry activity.
 */
public interface WechatThirdApi {
    String getAppId();

    IWXAPI getWXApi();

    LoginListener popLoginListener();

    PayListener popPayListener();

    void registerLoginListener(LoginListener listener);

    void registerPayListener(PayListener listener);
}
