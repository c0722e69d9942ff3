/*
 * Tags KSNetMeta data: IN for response bodies, OUT for request bodies.
 */
package com.dc.angry.plugin_libs_ksc.net;

public enum Direction {
    IN, OUT
}
