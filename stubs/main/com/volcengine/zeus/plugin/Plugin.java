package com.volcengine.zeus.plugin;

/**
 * Stand-in for a Zeus plugin (not served by any registry): the class loader of its package.
 */
public class Plugin {

    public ClassLoader mClassLoader;
}
