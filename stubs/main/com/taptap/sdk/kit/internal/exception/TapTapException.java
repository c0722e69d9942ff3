/*
 * STAND-IN for the TapTap SDK v4's TapTapException (com.taptap.sdk.kit), which no registry here
 * serves. Not the real SDK.
 */
package com.taptap.sdk.kit.internal.exception;

/** A failed TapTap request. */
public class TapTapException extends Exception {
    public TapTapException(String message) {
        super(message);
    }
}
