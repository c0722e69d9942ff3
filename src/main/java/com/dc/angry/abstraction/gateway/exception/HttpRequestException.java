package com.dc.angry.abstraction.gateway.exception;

import com.dc.angry.abstraction.abs.exception.AbsBusinessCodeException;

/**
 * One HTTPS or DCDN line failed: e is the network error (null when there is none), host and port
 * the line.
 */
public class HttpRequestException extends AbsBusinessCodeException {
    public static final int CODE = 904501;

    private final Throwable e;
    private final String host;
    private final String port;

    public HttpRequestException(Throwable e, String host, String port, String userMessage) {
        super(CODE, userMessage, e);
        this.e = e;
        this.host = host;
        this.port = port;
    }

    public Throwable getE() {
        return e;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }
}
