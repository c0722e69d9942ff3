package com.dc.angry.abstraction.impl.pay;

/**
 * The pay platform's answer to a query: code 0 is success, any other code a failure with its
 * message.
 */
public class IabCommonResult {
    private final int code;
    private final String message;

    public IabCommonResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
