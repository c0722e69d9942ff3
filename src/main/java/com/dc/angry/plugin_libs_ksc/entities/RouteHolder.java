/*
 * The root of the routes JSON text: a list of gateway entries.
 */
package com.dc.angry.plugin_libs_ksc.entities;

import java.util.List;

public class RouteHolder {
    public List<Route> gateway_config;
}
