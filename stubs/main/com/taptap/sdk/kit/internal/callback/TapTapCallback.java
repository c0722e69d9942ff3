/*
 * STAND-IN for the TapTap SDK v4's TapTapCallback (com.taptap.sdk.kit), which no registry here
 * serves. Not the real SDK.
 */
package com.taptap.sdk.kit.internal.callback;

import com.taptap.sdk.kit.internal.exception.TapTapException;

/** The end of a TapTap request: its result, the user's cancel, or a failure. */
public interface TapTapCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onFail(TapTapException exception);
}
