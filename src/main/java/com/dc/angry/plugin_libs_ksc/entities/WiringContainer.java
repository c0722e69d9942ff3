package com.dc.angry.plugin_libs_ksc.entities;

import java.util.List;

/**
 * The hosts of one protocol, named as in net.Protocol.
 */
public class WiringContainer {
    public String protocol;
    public List<Wiring> hostList;
}
