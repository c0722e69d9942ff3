package com.dc.angry.plugin_libs_ksc.exception;

import java.io.IOException;

/**
 * A body flip failed; code is the flip's state or a ResponseCallback error code.
 */
public class KSCryptException extends IOException {
    private final int code;

    public KSCryptException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
