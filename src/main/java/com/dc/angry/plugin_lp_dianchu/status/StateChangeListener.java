/*
 * Declares a callback that receives an enabled flag together with an integer type.
 */
package com.dc.angry.plugin_lp_dianchu.status;

public interface StateChangeListener {
    void onStateChanged(boolean isEnabled, int type);
}
