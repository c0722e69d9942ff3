package com.dc.angry.plugin_libs_ksc;

/**
 * The "platform" value the remote config asks with.
 */
public final class KSNetPlatform {
    public static final String ANDROID = "android";

    private KSNetPlatform() {
    }
}
