/*
 * Keeps the host and port a transmitter was built with, and one status listener that can be
 * replaced or cleared. prepare, transmit and getProtocolType from ITransmitter are not implemented
 * here, so each concrete subclass must supply them.
 */
package com.dc.angry.abstraction.gateway.transmitter;

/**
 * A transmitter for host:port, with one status listener.
 */
public abstract class AbsTransmitter<T> implements ITransmitter<T> {
    protected final String host;
    protected final String port;
    /**
     * volatile makes a listener set or removed on one thread visible to another thread that reads
     * it. It is null until one is registered and after it is removed.
     */
    private volatile ITransmitterStatusListener transmitterStatusListener;

    public AbsTransmitter(String host, String port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public String getPort() {
        return port;
    }

    public ITransmitterStatusListener getTransmitterStatusListener() {
        return transmitterStatusListener;
    }

    /** Replaces the listener set before. */
    public void registerTransmitterStatusListener(ITransmitterStatusListener listener) {
        transmitterStatusListener = listener;
    }

    public void removeTransmitterStatusListener() {
        transmitterStatusListener = null;
    }
}
