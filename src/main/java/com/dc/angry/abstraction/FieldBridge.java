package com.dc.angry.abstraction;

/**
 * Values handed between modules that do not know each other.
 */
public class FieldBridge {

    /**
     * Sub-channel id. When it is set, PackageService appends it to the app key as "_" + id.
     */
    public static String mSubChannelId;
}
