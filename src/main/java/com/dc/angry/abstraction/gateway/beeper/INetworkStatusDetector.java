package com.dc.angry.abstraction.gateway.beeper;

/**
 * Tells listeners when the device's network comes and goes.
 */
public interface INetworkStatusDetector {

    void registerSystemNetworkListener(ISystemNetworkChangeListener listener);

    void unregisterSystemNetworkListener(ISystemNetworkChangeListener listener);

    /** Starts listening for network changes. */
    void startMonitor();
}
