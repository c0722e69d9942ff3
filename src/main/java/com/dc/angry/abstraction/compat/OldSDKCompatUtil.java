package com.dc.angry.abstraction.compat;

import android.content.Context;

import com.dc.angry.api.service.internal.IPackageInnerService;

/**
 * Compatibility with games that moved from the old SDK. The old games are named by app key; this
 * build names none, so every check answers false and no old data is changed.
 */
public class OldSDKCompatUtil {

    /**
     * Whether the game of appKey came from the old Corona SDK, whose engine hands in its own
     * device id. False for every app key.
     */
    public static boolean checkIfCompatCoronaDeviceId(String appKey) {
        return false;
    }

    /**
     * Swaps in the old app key and retail id through updateAppKeyWithRetailId for an old game.
     * No app key of this build is an old game, so nothing is swapped.
     */
    public static void checkIfShouldCompatRetailId(String retailId, IPackageInnerService packageInnerService, String appKey) {
    }

    /**
     * Keeps the old SDK's device id for an old game. No app key of this build is one.
     */
    public static void checkIfShouldCompatOldWayDeviceId(String appKey) {
    }

    /**
     * Carries over the account data the old 9longe SDK left for the WSY game. This build has no
     * such data to carry.
     */
    public static void compatWsyLonge9JSONData(Context context) {
    }
}
