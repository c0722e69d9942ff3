/*
 * STAND-IN for the QQ Open SDK's UiError (com.tencent.tauth), which no registry here serves: only
 * the members the project reads. Not the real SDK.
 */
package com.tencent.tauth;

/**
 * A failed QQ request: its code and message.
 */
public class UiError {
    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
