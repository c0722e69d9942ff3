/*
 * STAND-IN for the TradPlus SDK's SegmentUtils (com.tradplus.ads), which no registry here serves:
 * takes the custom segment maps and does nothing with them. Not the real SDK.
 */
package com.tradplus.ads.base.util;

import java.util.Map;

/**
 * Custom key-values sent with ad requests, for all placements or for one.
 */
public class SegmentUtils {

    public static void initCustomMap(Map<String, String> map) {
    }

    public static void initPlacementCustomMap(String adUnitId, Map<String, String> map) {
    }
}
