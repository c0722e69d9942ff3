package com.dc.angry.plugin_lp_dianchu.status;

/**
 * Which system bars a screen shows.
 */
public enum StatusBarFlag {
    /**
     * Status and navigation bars shown.
     */
    FLAG_SHOW_BAR,
    /**
     * Status and navigation bars hidden; they come back for a moment on a swipe.
     */
    FLAG_HIDE_BAR
}
