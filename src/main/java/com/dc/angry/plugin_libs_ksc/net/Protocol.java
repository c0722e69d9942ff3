/*
 * Route protocols; configure keeps only the HTTPS and DCDN host lists as wirings.
 */
package com.dc.angry.plugin_libs_ksc.net;

public enum Protocol {
    DCRPC,
    HTTPS,
    DCDN,
    WEBSOCKET,
}
