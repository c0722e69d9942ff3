package com.dc.angry.abstraction.gateway.beeper;

/**
 * Hears the device's network come and go.
 */
public interface ISystemNetworkChangeListener {

    void onSystemNetworkConnected();

    void onSystemNetworkDisconnect();
}
