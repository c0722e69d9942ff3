/*
 * Gives each way a gateway host lookup fails its own code. Instances come only from the static
 * factories, since the constructor is private.
 */
package com.dc.angry.abstraction.gateway.exception;

import com.dc.angry.abstraction.abs.exception.AbsBusinessCodeException;

/**
 * A gateway host did not resolve.
 */
public class DNSException extends AbsBusinessCodeException {
    public static final int HOST_ERROR = 904201;
    public static final int TIMEOUT = 904202;

    private DNSException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }

    public static DNSException hostError(String message) {
        return new DNSException(HOST_ERROR, message, null);
    }

    public static DNSException hostError(String message, Throwable cause) {
        return new DNSException(HOST_ERROR, message, cause);
    }

    /**
     * A timeout carries only its message, never a cause.
     */
    public static DNSException timeout(String message) {
        return new DNSException(TIMEOUT, message, null);
    }
}
