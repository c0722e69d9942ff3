package com.dc.angry.plugin_libs_ksc.interceptor;

/**
 * Attached to a gateway request so the interceptors know a heartbeat and a Traefik call.
 */
public class KSRequestTag {
    private final boolean heartbeat;
    private final boolean traefik;

    public KSRequestTag(boolean heartbeat, boolean traefik) {
        this.heartbeat = heartbeat;
        this.traefik = traefik;
    }

    public boolean isHeartbeat() {
        return heartbeat;
    }

    public boolean isTraefik() {
        return traefik;
    }
}
