package com.volcengine.zeus;

import com.volcengine.zeus.plugin.Plugin;

/**
 * Stand-in for Volcengine's Zeus plugin framework (not served by any registry). Zeus is never set
 * up here, since the game SDK runs inside the host app, so there are no plugins.
 */
public class Zeus {

    public static boolean hasInit() {
        return false;
    }

    public static Plugin getPlugin(String packageName) {
        return null;
    }
}
