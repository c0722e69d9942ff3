package com.bytedance.ttgame.tob.common.host.base.impl.core;

/**
 * Stand-in for GBSDK's core data (not served by any registry): the SDK runs inside the host app,
 * never as Zeus plugins.
 */
public class CommonCoreData {

    private static final CommonCoreData INSTANCE = new CommonCoreData();

    public static CommonCoreData getInstance() {
        return INSTANCE;
    }

    public boolean isPluginSdk() {
        return false;
    }
}
