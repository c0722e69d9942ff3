package com.volcengine.zeus;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Zeus's component manager (not served by any registry): a plugin activity is started
 * as an ordinary one, with the plugin's package recorded in the intent.
 */
public class ComponentManager {

    public static void startActivity(Context context, Intent intent, String pluginPackage) {
        context.startActivity(intent.putExtra("zeus_plugin_package", pluginPackage));
    }
}
