/*
 * Gives each probe failure a code: DNS, timeout or unknown. Instances come only from the
 * factories, because the constructor is private.
 */
package com.dc.angry.abstraction.gateway.exception;

import com.dc.angry.abstraction.abs.exception.AbsBusinessCodeException;

/**
 * The probe before a long-link connect failed.
 */
public class PingException extends AbsBusinessCodeException {
    public static final int DNS_ERROR = 904301;
    public static final int TIMEOUT = 904302;
    public static final int UNKNOWN = 904399;

    private PingException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }

    /**
     * Keeps the DNS error as the cause and takes its user message as this error's message.
     */
    public static PingException dnsError(DNSException cause) {
        return new PingException(DNS_ERROR, cause.getUserMessage(), cause);
    }

    /** The host did not answer in time. */
    public static PingException timeout(String message) {
        return new PingException(TIMEOUT, message, null);
    }

    /**
     * For probe failures that are neither DNS nor timeout; the given cause is kept.
     */
    public static PingException unknown(String message, Throwable cause) {
        return new PingException(UNKNOWN, message, cause);
    }
}
