/*
 * Codes the three long-link state errors. Unlike the other gateway errors, these carry only a
 * message and never a cause. Instances come only from the three factories, since the constructor
 * is private.
 */
package com.dc.angry.abstraction.gateway.exception;

import com.dc.angry.abstraction.abs.exception.AbsBusinessCodeException;

/**
 * The state of a long link: released, out of step with its socket, or still connecting.
 */
public class SocketException extends AbsBusinessCodeException {
    public static final int RELEASE_TRANSMITTER = 904401;
    public static final int STATUS_ERROR = 904402;
    public static final int PREPARING = 904403;

    /**
     * Uses the two-argument super constructor, so no cause is attached.
     */
    private SocketException(int code, String message) {
        super(code, message);
    }

    public static SocketException releaseTransmitter(String message) {
        return new SocketException(RELEASE_TRANSMITTER, message);
    }

    public static SocketException statusError(String message) {
        return new SocketException(STATUS_ERROR, message);
    }

    public static SocketException preparing(String message) {
        return new SocketException(PREPARING, message);
    }
}
