/*
 * STAND-IN for the TapTap SDK v4's TapTapSdkOptions (com.taptap.sdk.core), which no registry here
 * serves: only the members the project calls. Not the real SDK.
 */
package com.taptap.sdk.core;

/** The game's TapTap client: id, token and region (0 mainland China). */
public class TapTapSdkOptions {
    final String clientId;
    final String clientToken;
    final int region;
    boolean enableLog;

    public TapTapSdkOptions(String clientId, String clientToken, int region) {
        this.clientId = clientId;
        this.clientToken = clientToken;
        this.region = region;
    }

    public void setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
    }
}
