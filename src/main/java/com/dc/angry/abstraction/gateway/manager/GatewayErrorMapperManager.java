package com.dc.angry.abstraction.gateway.manager;

import com.dc.angry.abstraction.abs.exception.AbsBusinessCodeException;
import com.dc.angry.utils.common.ExHandleUtils;
import com.dc.angry.utils.log.Agl;

import java.util.List;

/**
 * Collects and prints the errors of the gateway's attempts.
 */
public class GatewayErrorMapperManager {

    /**
     * Adds e to errors, then the errors e collected from its own attempts (taken from it, so they
     * are listed once).
     */
    public static void fillWithSuppressedErrors(List<Throwable> errors, Throwable e) {
        errors.add(e);
        if (e instanceof AbsBusinessCodeException) {
            errors.addAll(((AbsBusinessCodeException) e).takeSuppressedErrors());
        }
    }

    public static void printErrorChain(Throwable e) {
        Agl.e("gateway error chain: %s", formatErrorMessage(e));
    }

    /** One line: the error and its causes. */
    public static String formatErrorMessage(Throwable e) {
        return ExHandleUtils.exMsg(e);
    }
}
