/*
 * STAND-IN for Google's User Messaging Platform (com.google.android.ump), which the registry here
 * does not serve: an error code and message. Not the real library.
 */
package com.google.android.ump;

/**
 * Why a consent step failed.
 */
public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
