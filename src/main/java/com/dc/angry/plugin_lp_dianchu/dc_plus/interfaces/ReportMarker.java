/*
 * Declares an empty interface with no methods, so implementing it adds only a type.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces;

public interface ReportMarker {
}
