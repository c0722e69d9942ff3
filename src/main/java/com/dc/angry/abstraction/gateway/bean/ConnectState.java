package com.dc.angry.abstraction.gateway.bean;

/**
 * State of a long-link transmitter.
 */
public enum ConnectState {
    IDLE,
    CONNECTING,
    CONNECTED,
    DISCONNECT
}
