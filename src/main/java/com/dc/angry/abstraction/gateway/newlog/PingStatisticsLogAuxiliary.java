/*
 * Collects ping results for one endpoint and turns them into a PingStatisticLog. Callers fill
 * host, ip, port, counters and error texts directly, then call asLog to derive averages and rates.
 */
package com.dc.angry.abstraction.gateway.newlog;

import java.util.HashSet;
import java.util.Set;

class PingStatisticsLogAuxiliary {
    String host;
    String ip;
    String port;
    long successConsumedTime;
    int successCount;
    int successInSocketCount;

    int totalCount;

    Set<String> errorCollections = new HashSet<>();
    final NewDistributeLog.PingStatisticLog statLog = new NewDistributeLog.PingStatisticLog();

    public PingStatisticsLogAuxiliary() {}

    /**
     * Fills and returns the same statLog instance on every call, so an earlier returned log
     * changes when asLog runs again.
     */
    public NewDistributeLog.PingStatisticLog asLog() {
        statLog.port = this.port;
        statLog.host = this.host;
        statLog.ip = this.ip;
        // Zero guards avoid division by zero; e.g. 450 ms over 3 successes gives 150.0, and no
        // successes gives 0.
        statLog.avgTime = successCount == 0 ? 0.0f : successConsumedTime * 1f / successCount;
        statLog.totalCount = this.totalCount;
        this.statLog.successRate = this.totalCount == 0 ? 0 : successCount * 1f / this.totalCount;
        this.statLog.socketProportion = this.successCount == 0 ? 0 : successInSocketCount * 1f / this.successCount;

        StringBuilder errorTexts = new StringBuilder();
        for (String error : errorCollections) {
            errorTexts.append(error).append("\n");
        }

        // Drops the trailing newline, so three errors join as "a\nb\nc". With no errors the result
        // is an empty string.
        if (errorTexts.length() > 0) {
            errorTexts.deleteCharAt(errorTexts.length() - 1);
        }

        this.statLog.error = errorTexts.toString();

        return this.statLog;
    }
}
