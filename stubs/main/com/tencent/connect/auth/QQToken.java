/*
 * STAND-IN for the QQ Open SDK's QQToken (com.tencent.connect.auth), which no registry here
 * serves. Not the real SDK.
 */
package com.tencent.connect.auth;

/**
 * The session of a Tencent instance: app id, openid and access token.
 */
public class QQToken {
    final String appId;
    final String openId;
    final String accessToken;

    public QQToken(String appId, String openId, String accessToken) {
        this.appId = appId;
        this.openId = openId;
        this.accessToken = accessToken;
    }
}
