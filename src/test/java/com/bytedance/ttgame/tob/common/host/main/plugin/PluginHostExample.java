package com.bytedance.ttgame.tob.common.host.main.plugin;

import com.bytedance.ttgame.tob.common.host.base.api.core.IPluginService;

/**
 * Plays the ByteDance game SDK host's part: it holds the SDK's PluginService and loads the classes
 * it needs through it, from its own loader or, in plugin mode, from the Zeus plugin packages.
 */
public class PluginHostExample {

    private final IPluginService plugins = new PluginService();

    /** The class, or null when neither the host nor a plugin package has it. */
    public Class<?> load(String className) {
        return plugins.loadClass(className);
    }
}
