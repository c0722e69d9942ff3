package com.dc.angry.abstraction.gateway.exception;

import com.dc.angry.abstraction.abs.exception.AbsBusinessCodeException;
import com.dc.angry.abstraction.abs.exception.IGatewayConnectException;

/**
 * Connecting to the gateway failed. The code tells where: the local config, the server's route
 * data, the region choice, or a gateway reply whose Gw-Code was not 1 (then the code is that
 * Gw-Code).
 */
public class GatewayConnectException extends AbsBusinessCodeException implements IGatewayConnectException {
    public static final int CONFIG_DATA_ERROR = 904101;
    public static final int CONFIG_DATA_UNREACHABLE = 904102;
    public static final int SERVER_DATA_ERROR = 904103;
    public static final int SERVER_DATA_UNREACHABLE = 904104;
    public static final int REGION_NOT_FOUND = 904105;
    public static final int UNKNOWN = 904199;

    private GatewayConnectException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }

    /** The local lines are missing or unusable. */
    public static GatewayConnectException configDataError(String message) {
        return new GatewayConnectException(CONFIG_DATA_ERROR, message, null);
    }

    /** No local line answered. */
    public static GatewayConnectException configDataUnreachable(String message) {
        return new GatewayConnectException(CONFIG_DATA_UNREACHABLE, message, null);
    }

    /** The server's route data is unusable. */
    public static GatewayConnectException serverDataError(String message) {
        return new GatewayConnectException(SERVER_DATA_ERROR, message, null);
    }

    /** No line of the server's route data answered. */
    public static GatewayConnectException serverDataUnreachable(String message) {
        return new GatewayConnectException(SERVER_DATA_UNREACHABLE, message, null);
    }

    /** The gateway answered with Gw-Code code and Gw-Info info. */
    public static GatewayConnectException gatewayRespondError(int code, String info) {
        return new GatewayConnectException(code, info, null);
    }

    public static GatewayConnectException regionNotFound(String message) {
        return new GatewayConnectException(REGION_NOT_FOUND, message, null);
    }

    public static GatewayConnectException unknown(Throwable cause) {
        return new GatewayConnectException(UNKNOWN, cause == null ? null : cause.getMessage(), cause);
    }
}
