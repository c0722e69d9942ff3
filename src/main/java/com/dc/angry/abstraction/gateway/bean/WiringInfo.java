/*
 * Carries the host, port, protocol and elapsed time of the connection that a gateway log entry
 * refers to, filled by the log processors from the requester's in-use route.
 */
package com.dc.angry.abstraction.gateway.bean;

import com.dc.angry.abstraction.compat.RemoteCompatUtil;

public class WiringInfo {
    private long consumeTime;
    private String host;
    private String port;
    private ProtocolType protocolType;

    public long getConsumeTime() {
        return this.consumeTime;
    }

    public String getHost() {
        return this.host;
    }

    public String getPort() {
        return this.port;
    }

    /**
     * Returns the enum name, or an empty string when no protocol was set.
     */
    public String getProtocolType() {
        ProtocolType protocolType = this.protocolType;
        return protocolType == null ? "" : protocolType.name();
    }

    /**
     * Not stored: it is recomputed from RemoteCompatUtil on every call.
     */
    public boolean isEncrypted() {
        return RemoteCompatUtil.mustProtectNetwork();
    }

    public void setConsumeTime(long consumeTime) {
        this.consumeTime = consumeTime;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setProtocolType(ProtocolType protocolType) {
        this.protocolType = protocolType;
    }
}
