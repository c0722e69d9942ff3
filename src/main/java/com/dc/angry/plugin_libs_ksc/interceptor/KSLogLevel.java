package com.dc.angry.plugin_libs_ksc.interceptor;

/**
 * FULL logs each call's line, headers and bodies; NONE logs nothing.
 */
public enum KSLogLevel {
    NONE, FULL
}
