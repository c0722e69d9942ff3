package com.dc.angry.api.interfaces.gateway;

/**
 * Hears the gateway link go up and down.
 */
public interface IGatewayNetworkChangeListener {

    /** The gateway accepted the link. */
    void onConnected();

    /** The socket is open; the gateway has not answered yet. */
    void onSocketConnected();

    void onDisconnected(Throwable reason);

    /**
     * Does nothing on every event; subclasses override the ones they need.
     */
    class DefaultGatewayTcpMonitor implements IGatewayNetworkChangeListener {
        @Override
        public void onConnected() {
        }

        @Override
        public void onSocketConnected() {
        }

        @Override
        public void onDisconnected(Throwable reason) {
        }
    }
}
