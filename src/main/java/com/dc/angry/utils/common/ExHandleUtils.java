package com.dc.angry.utils.common;

import com.dc.angry.base.arch.func.Func0;

/**
 * Helpers for calls whose failure only means "no value", and for describing errors.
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

    /**
     * One line for a log: the throwable's class and message, then each cause's, joined by
     * " <- "; "null" for null.
     */
    public static String exMsg(Throwable e) {
        if (e == null) {
            return "null";
        }
        StringBuilder text = new StringBuilder(e.toString());
        Throwable cause = e.getCause();
        // Stops at a cause that is its own cause or after ten levels, so a cycle can't loop.
        for (int depth = 0; cause != null && cause != e && depth < 10; depth++) {
            text.append(" <- ").append(cause);
            e = cause;
            cause = cause.getCause();
        }
        return text.toString();
    }
}
