package com.dc.angry.plugin_lp_dianchu.service;

/**
 * How the login screens follow the game activity.
 */
public class ServiceState {
    /**
     * 1: the screen sizes are measured again when the activity's configuration changes.
     */
    public static int adaptMode = 1;
}
