package com.dc.angry.plugin_libs_ksc.entities;

/**
 * One host; default_host may carry a scheme or a port of its own.
 */
public class Wiring {
    public String default_host;
    public int default_port;
}
