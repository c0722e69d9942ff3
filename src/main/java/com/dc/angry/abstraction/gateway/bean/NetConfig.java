package com.dc.angry.abstraction.gateway.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The local lines of one protocol, as the config section plugin_gateway_tcp gives them. Timeouts
 * are in milliseconds.
 */
public class NetConfig {
    public int request_timeout;
    public int connect_timeout;
    public List<HostAndPortBean> allHost = new ArrayList<>();

    public NetConfig() {
    }

    public NetConfig(int request_timeout, int connect_timeout) {
        this.request_timeout = request_timeout;
        this.connect_timeout = connect_timeout;
    }

    /**
     * One line: host may carry its own port ("h:p"), which then wins over port. region is the
     * region name the line serves.
     */
    public static class HostAndPortBean {
        public String host;
        public int port;
        public String region;
    }
}
