package com.reyun.solar.engine;

/**
 * Stand-in for SolarEngine's initialisation callback (not served by any registry); code 0 is
 * success.
 */
public interface OnInitializationCallback {
    void onInitializationCompleted(int code);
}
