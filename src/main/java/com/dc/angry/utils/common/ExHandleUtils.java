package com.dc.angry.utils.common;

import com.dc.angry.base.arch.func.Func0;

/**
 * Helpers for calls whose failure only means "no value".
 */
public final class ExHandleUtils {

    /** Runs the call and gives null when it throws, as a lookup through a null link does. */
    public static <T> T xNullCall(Func0<T> call) {
        try {
            return call.call();
        } catch (NullPointerException e) {
            return null;
        }
    }
}
