package com.dc.angry.abstraction.gateway.bean;

/**
 * The gateway lines. The names match the "Protocol" values of the route data.
 */
public enum ProtocolType {
    HTTPS,
    DCDN,
    DCRPC
}
