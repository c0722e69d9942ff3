/*
 * Asks to confirm exit with an icon, message and notice, or exits with an icon.
 */
package com.dc.angry.plugin_lp_dianchu.dc_plus.interfaces;

public interface ExitCallback {

    void onExitConfirm(String icon, String message, String notice);

    void onExit(String icon);
}
