package com.dc.angry.abstraction.gateway.newlog;

import com.dc.angry.abstraction.gateway.manager.GatewayErrorMapperManager;
import com.dc.angry.abstraction.gateway.util.AngrtLogUtilKt;

import java.util.HashMap;
import java.util.Map;

/**
 * Ping logs of the SDK gateway. Each finished ping is added to the statistics of its host, ip
 * and port, which are then sent as a PingStatisticsLog.
 */
public class PingLogProcessor {

    private static final Map<String, PingStatisticsLogAuxiliary> STATISTICS = new HashMap<>();

    public static void pingStart(NewDistributeLog.PingLog log) {
        log.startTime = System.currentTimeMillis();
    }

    /** error is null when the ping succeeded. */
    public static void pingEnd(NewDistributeLog.PingLog log, Throwable error) {
        log.endTime = System.currentTimeMillis();
        record(STATISTICS, log, error);
    }

    /**
     * A success counts its time, and as a socket success when the Java (TCP connect) ping made it;
     * a failure keeps its message.
     */
    static void record(Map<String, PingStatisticsLogAuxiliary> statistics, NewDistributeLog.PingLog log, Throwable error) {
        NewDistributeLog.PingStatisticLog statLog;
        synchronized (statistics) {
            String key = log.pingHost + "|" + log.pingDNSIp + "|" + log.pingPort;
            PingStatisticsLogAuxiliary auxiliary = statistics.get(key);
            if (auxiliary == null) {
                auxiliary = new PingStatisticsLogAuxiliary();
                auxiliary.host = log.pingHost;
                auxiliary.ip = log.pingDNSIp;
                auxiliary.port = log.pingPort;
                statistics.put(key, auxiliary);
            }
            auxiliary.totalCount++;
            if (error == null) {
                auxiliary.successCount++;
                auxiliary.successConsumedTime += log.endTime - log.startTime;
                if (!log.nativePingIsSuccess && log.javaPingIsSuccess) {
                    auxiliary.successInSocketCount++;
                }
            } else {
                auxiliary.errorCollections.add(GatewayErrorMapperManager.formatErrorMessage(error));
            }
            statLog = auxiliary.asLog();
        }
        AngrtLogUtilKt.angryLogEvent(NewDistributeLog.PingStatisticsLog, statLog);
    }
}
