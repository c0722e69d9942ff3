/*
 * Declares a callback that receives the new boolean state of a switch.
 */
package com.dc.angry.plugin_lp_dianchu.status;

public interface SwitchListener {
    void onSwitched(boolean newSwitchState);
}
