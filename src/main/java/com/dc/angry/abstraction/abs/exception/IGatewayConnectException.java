package com.dc.angry.abstraction.abs.exception;

/**
 * Marks an error raised while connecting to the gateway. PackageService reports an SDK init that
 * fails with one as 810003.
 */
public interface IGatewayConnectException {
}
