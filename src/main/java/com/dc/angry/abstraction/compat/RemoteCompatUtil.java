package com.dc.angry.abstraction.compat;

import com.dc.angry.utils.sp.PreferManager;

/**
 * Switches set by the remote config. The last remote value is stored, so a start reads it before
 * the remote config has been fetched again.
 */
public class RemoteCompatUtil {

    private static final String KEY_PROTECT_NETWORK = "dc_remote_protect_network";

    private static volatile boolean sProtectNetwork = false;

    /**
     * Whether network bodies must be encrypted (the remote "enbenc" flag). False until a remote
     * config or a stored value says otherwise.
     */
    public static boolean mustProtectNetwork() {
        return sProtectNetwork;
    }

    /**
     * Applies the remote flag and stores it for the next start.
     */
    public static void setProtectNetwork(boolean protectNetwork) {
        sProtectNetwork = protectNetwork;
        PreferManager.set(KEY_PROTECT_NETWORK, protectNetwork);
    }

    /**
     * Restores the flag the last remote config stored; false if none was ever stored.
     */
    public static void loadRemoteConfigFromLocal() {
        sProtectNetwork = PreferManager.get(KEY_PROTECT_NETWORK, false);
    }
}
