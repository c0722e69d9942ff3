package com.dc.angry.utils.common;

/**
 * Thrown by {@link Base64#decode} for text that is not Base64.
 */
public class Base64DecoderException extends Exception {

    public Base64DecoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
