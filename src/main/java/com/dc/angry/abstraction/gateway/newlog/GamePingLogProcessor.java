package com.dc.angry.abstraction.gateway.newlog;

import java.util.HashMap;
import java.util.Map;

/**
 * Ping logs of the game gateway, kept apart from the SDK's.
 */
public class GamePingLogProcessor {

    private static final Map<String, PingStatisticsLogAuxiliary> STATISTICS = new HashMap<>();

    public static void pingStart(NewDistributeLog.PingLog log) {
        log.startTime = System.currentTimeMillis();
    }

    /** error is null when the ping succeeded. */
    public static void pingEnd(NewDistributeLog.PingLog log, Throwable error) {
        log.endTime = System.currentTimeMillis();
        PingLogProcessor.record(STATISTICS, log, error);
    }
}
