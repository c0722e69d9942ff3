package com.dc.angry.abstraction.gateway.bean;

import java.util.List;

/**
 * The "https_router_failed" event: one entry per HTTPS line that failed.
 */
public class HttpsRouterFailedData {
    public List<HttpsInfo> list;

    public HttpsRouterFailedData(List<HttpsInfo> list) {
        this.list = list;
    }

    /**
     * code is the HTTP status, or a negative code for the kind of network error.
     */
    public static class HttpsInfo {
        public String network_type;
        public String url;
        public String port;
        public String dns_resolve_ip;
        public int code;
        public String des;
        public String class_type;
    }
}
