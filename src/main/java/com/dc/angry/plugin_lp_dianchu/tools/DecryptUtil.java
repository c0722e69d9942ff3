package com.dc.angry.plugin_lp_dianchu.tools;

/**
 * Reads the former client's encrypted account cache. Its scheme is not part of this SDK, so the
 * content cannot be read: the cache is then left where it is.
 */
public class DecryptUtil {

    /**
     * Always null: an encrypted cache is not migrated.
     */
    public static String decryptJson(String encrypted) {
        return null;
    }
}
