package com.dc.angry.abstraction.gateway.newlog;

/**
 * The counters of one batch of distribute statistics for one gateway type. Times are in
 * milliseconds.
 */
class StatisticsWrapper {
    final long startTime = System.currentTimeMillis();
    final NewDistributeLog.DistributeStatisticsLog statisticsLog = new NewDistributeLog.DistributeStatisticsLog();
    /** host + port of the line in use, "" until one is known. */
    String addressWithPort = "";
    int totalCount;
    int successCount;
    long successTotalConsumedTime;
    long failureTotalConsumedTime;
    int totalCountWithoutRetry;
    int successCountWithoutRetry;

    StatisticsWrapper(String gatewayType) {
        statisticsLog.gatewayType = gatewayType;
    }

    /**
     * The batch as a log; dirtyDataCount is the number of requests still open, which the batch
     * does not count. Rates and averages with a zero divisor are 0.
     */
    NewDistributeLog.DistributeStatisticsLog packetLog(int dirtyDataCount) {
        int failureCount = totalCount - successCount - dirtyDataCount;
        statisticsLog.startTime = startTime;
        statisticsLog.endTime = System.currentTimeMillis();
        statisticsLog.totalCount = totalCount;
        statisticsLog.successRate = totalCount == 0 ? 0 : successCount * 1f / totalCount;
        statisticsLog.avgTime = successCount == 0 ? 0 : successTotalConsumedTime * 1f / successCount;
        statisticsLog.failAvgTime = failureCount <= 0 ? 0 : failureTotalConsumedTime * 1f / failureCount;
        statisticsLog.totalCountWithoutRetry = totalCountWithoutRetry;
        statisticsLog.successRateWithoutRetry = totalCountWithoutRetry == 0 ? 0 : successCountWithoutRetry * 1f / totalCountWithoutRetry;
        statisticsLog.dirtyDataCount = dirtyDataCount;
        return statisticsLog;
    }
}
