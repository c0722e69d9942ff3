/*
 * One gateway entry, holding its hosts grouped by protocol.
 */
package com.dc.angry.plugin_libs_ksc.entities;

import java.util.List;

public class Route {
    public List<WiringContainer> routeList;
}
