/*
 * Empty class with no fields or methods, holding no state.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus;

public class DcPlusMarker {
}
