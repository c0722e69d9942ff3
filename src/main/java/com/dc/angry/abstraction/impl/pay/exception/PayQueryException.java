package com.dc.angry.abstraction.impl.pay.exception;

import com.dc.angry.abstraction.abs.exception.AbsBusinessCodeException;

/**
 * The pay platform failed to list the unconsumed purchases; code and message are the platform's.
 */
public class PayQueryException extends AbsBusinessCodeException {

    public PayQueryException(Integer code, String message) {
        super(code, message);
    }
}
