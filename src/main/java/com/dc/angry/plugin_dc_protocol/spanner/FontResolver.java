package com.dc.angry.plugin_dc_protocol.spanner;

/**
 * Font families for the rendered text.
 */
public class FontResolver {

    /** The family every styled range uses. */
    public String getDefaultFont() {
        return "sans-serif";
    }
}
