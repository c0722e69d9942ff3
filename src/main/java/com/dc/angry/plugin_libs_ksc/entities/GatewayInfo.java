package com.dc.angry.plugin_libs_ksc.entities;

/**
 * The gateway settings handed to HttpNetClient.configure; routes is RouteHolder JSON as text.
 */
public class GatewayInfo {
    public String appKey;
    public String gameId;
    public String gwKey;
    public String routes;
}
