/*
 * STAND-IN for the TradPlus SDK's TPAdError (com.tradplus.ads), which no registry here serves: a
 * code and a message. Not the real SDK.
 */
package com.tradplus.ads.base.bean;

/**
 * Why a load or show failed.
 */
public class TPAdError {
    private final int errorCode;
    private final String errorMsg;

    public TPAdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
