/*
 * Defines the event names and the plain record types that the gateway log processors fill and
 * send. DistributeStatisticsLog also buckets request outcomes. setInfoMap rounds a millisecond
 * duration down to a bucket in seconds, and a success is further grouped by rounded body length
 * and by network. Each distinct bucket therefore holds a single counted entry. isHealthCheck lets
 * callers tell heartbeat requests apart by their path.
 */
package com.dc.angry.abstraction.gateway.newlog;

import com.dc.angry.abstraction.gateway.bean.UserNetworkInfo;
import com.dc.angry.abstraction.gateway.bean.WiringInfo;
import com.dc.angry.api.gateway.IBaseGatewayService;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no instance state: it holds only constants, one static helper and nested record classes.
 */
public class NewDistributeLog {

    /**
     * These strings are the event names passed to angryLogEvent. ConnectGatewayLogProcessor uses
     * the same literal as ConnectGatewayLog.
     */
    public static final String DistributeLog = "DistributeSingleLog";//分发单条日志
    public static final String DistributeStatisticsLog = "DistributeStatisticsLog";//分发统计日志
    public static final String ConnectGatewayLog = "ConnectGatewaySingleLog";//链接单条日志
    public static final String PingStatisticsLog = "PingStatisticsLog";//ping 日志
    public static final String MissingPacketLog = "MissingPacketLog";//漏包日志
    public static final String GATEWAY_TYPE_SDK = "sdk";
    public static final String GATEWAY_TYPE_GAME = "game";

    /**
     * @return 是否是心跳检测
     */
    public static boolean isHealthCheck(IBaseGatewayService.GatewayRequestInfo requestInfo) {
        // A null request is not a health check. Otherwise a match is a service path containing
        // healthcheck or an HTTP path containing ping.
        if (requestInfo == null) {
          return false;
        }
        return requestInfo.servicePath.contains("healthcheck") || requestInfo.httpPath.contains("ping");
    }

    /**
     * 漏包日志
     */
    public static class MissingPacket {
        /**
         * 漏包消息
         */
        public String message;

        /**
         * 漏包类型
         */
        public int type;

        /**
         * 客户端类型
         */
        public String gatewayType;
    }

    /**
     * Record of a single ping check covering a DNS lookup and two ping methods, each method with
     * its own timing, success flag, TTL, timeout and error text.
     */
    public static class PingLog {

        /**
         * 客户端类型
         */
        public String gatewayType;
        /**
         * 开始检查时间
         */
        public long startTime;
        /**
         * 结束检查时间
         */
        public long endTime;
        /**
         * 解析 dns 开始时间
         */
        public long pingDnsStartTime;
        /**
         * 解析 dns 结束时间
         */
        public long pingDnsEndTime;
        /**
         * ping native方式开始时间
         */
        public String nativePingStartTime;
        /**
         * ping native方式结束时间
         */
        public long nativePingEndTime;
        /**
         * ping java方式开始时间
         */
        public long javaPingStartTime;
        /**
         * ping java方式结束时间
         */
        public long javaPingEndTime;
        /**
         * ping主机地址
         */
        public String pingHost;
        /**
         * ping主机端口
         */
        public String pingPort;
        /**
         * dns 解析对应的 ip
         */
        public String pingDNSIp;
        /**
         * 后台配置的超时时间
         */
        public long configPingTimeout;
        /**
         * dns是否解析成功
         */
        public boolean dnsIsSuccess;
        /**
         * 使用native方式ping是否成功
         */
        public boolean nativePingIsSuccess;
        /**
         * native ping ttl
         */
        public int nativePingTTL;
        /**
         * native方式ping超时时间
         */
        public int nativePingTimeout;
        /**
         * native方式ping异常信息
         */
        public String nativePingErrMsg;
        /**
         * 使用java方式ping是否成功
         */
        public boolean javaPingIsSuccess;
        /**
         * ping java超时时间
         */
        public int javaPingTimeout;
        /**
         * ping java ttl
         */
        public int javaPingTTL;
        /**
         * java方式ping异常信息
         */
        public String javaPingErrMsg;

    }

    /**
     * Aggregate over many ping checks for one host, its resolved IP and its port.
     */
    public static class PingStatisticLog {
        /**
         * 记录总次数
         */
        public int totalCount;
        /**
         * 平均 ping 时间
         */
        public float avgTime;
        /**
         * 使用 dns
         */
        public String host;
        /**
         * dns 解析后使用 ip
         */
        public String ip;
        /**
         * ip 对应端口
         */
        public String port;
        /**
         * ping 成功率
         */
        public float successRate;
        /**
         * Socket Connection 方式在全部 ping 所占比例
         */
        public float socketProportion;
        /**
         * 上一次网络异常信息
         */
        public String error;
    }

    /**
     * One bucket of successful requests. time and length hold bucket lower bounds from getTime and
     * getLength, not raw values.
     */
    public static class SuccessInfo {
        /**
         * 耗时
         */
        public int time;
        /**
         * 网络
         */
        public String network;
        /**
         * bodyLength:0, 100, 500, 1k, 2k, 10k
         */
        public int length;
        /**
         * 在对应的耗时、参数长度的条件下次数
         */
        public int count;

        public SuccessInfo(int t, String n, int l, int c) {
            time = t;
            network = n;
            length = l;
            count = c;
        }
    }

    /**
     * One bucket of failed requests, keyed only by the getTime bucket.
     */
    public static class FailInfo {
        /**
         * 耗时
         */
        public int time;
        /**
         * 在对应的耗时条件下次数
         */
        public int count;

        public FailInfo(int t, int c) {
            time = t;
            count = c;
        }
    }

    /**
     * Summary of one window. successInfoMap and failInfoMap start empty and grow by one entry per
     * distinct bucket.
     */
    public static class DistributeStatisticsLog {
        /**
         * 客户端类型
         */
        public String gatewayType;
        /**
         * 开始时间
         */
        public long startTime;
        /**
         * 结束时间
         */
        public long endTime;
        /**
         * 成功率
         */
        public float successRate;
        /**
         * 平均耗时
         */
        public float avgTime;
        /**
         * 总数
         */
        public int totalCount;
        /**
         * 失败平均耗时
         */
        public float failAvgTime;
        /**
         * 不重试成功率
         */
        public float successRateWithoutRetry;
        /**
         * 不重试次数
         */
        public int totalCountWithoutRetry;
        /**
         * 成功信息
         */
        public List<SuccessInfo> successInfoMap = new ArrayList<>();
        /**
         * 失败信息
         */
        public List<FailInfo> failInfoMap = new ArrayList<>();
        /**
         * 脏数据个数
         */
        public int dirtyDataCount;
        /**
         * wiring 信息
         */
        public WiringInfo wiringInfo;

        /**
         * length:0, 100, 500, 1k, 2k, 10k
         */
        private int getLength(int length) {
            // Non-positive lengths map to -1. Other lengths round down to the nearest listed
            // bound. For example, 250 is below 500 but not below 100, giving 100, and anything
            // from 10000 up gives 10000.
            if (length <= 0) return -1;
            int[] l = new int[]{0, 100, 500, 1000, 2000, 10000};
            for (int i = 1; i < 6; i++) {
                if (length < l[i]) return l[i - 1];
            }
            return l[6 - 1];
        }

        /**
         * time:0, 1, 3, 7, 20, 60, 300
         */
        private int getTime(long time) {
            // Takes milliseconds and returns seconds, since each bound is multiplied by 1000. For
            // example, 2500 ms is below 3000 but not below 1000 and gives 1. 500 ms gives 0, 0 or
            // less gives -1, and 300000 ms or more gives 300.
            if (time <= 0) return -1;
            int[] t = new int[]{0, 1, 3, 7, 20, 60, 300};
            for (int i = 1; i < 7; i++) {
                if (time < t[i] * 1000) return t[i - 1];
            }
            return t[7 - 1];
        }

        /**
         * Buckets the raw length first. An entry with equal time, network and length bucket has
         * its count raised; otherwise a new entry starts at 1. Both overloads lock this record, so
         * concurrent calls cannot add the same bucket twice.
         */
        private synchronized void setCount(int time, int length, String network) {
            length = getLength(length);
            for (SuccessInfo i : successInfoMap) {
                if (i.time == time && i.network.equals(network) && i.length == length) {
                    i.count++;
                    return;
                }
            }
            successInfoMap.add(new SuccessInfo(time, network, length, 1));
        }

        /**
         * Same merge for failures, matching on the time bucket alone.
         */
        private synchronized void setCount(int time) {
            for (FailInfo i : failInfoMap) {
                if (i.time == time) {
                    i.count++;
                    return;
                }
            }
            failInfoMap.add(new FailInfo(time, 1));
        }

        /**
         * Routes successes to the three-argument setCount and failures to the time-only one, so
         * length and network are ignored for failures.
         */
        private void setInfo(boolean success, int time, int length, String network) {
            if (success)
                setCount(time, length, network);
            else
                setCount(time);
        }

        /**
         * Converts the duration to its bucket in seconds first, so the int cast only ever sees
         * values from -1 to 300.
         */
        public void setInfoMap(boolean success, long time, int length, String network) {
            time = getTime(time);
            setInfo(success, (int) time, length, network);
        }
    }

    /**
     * Record of one request. The statistics processor keys pending requests on its identity hash
     * and reads startTime and endTime to compute durations.
     */
    public static class DistributeLog {
        public int traceId;
        public int associatedId;

        /**
         * 客户端类型
         */
        public String gatewayType;
        /**
         * 服务名
         */
        public String service;
        /**
         * 开始时间
         */
        public long startTime;
        /**
         * 结束时间
         */
        public long endTime;
        /**
         * 错误信息
         */
        public String error;
        /**
         * 是否是retry请求
         */
        public boolean isRetried;
        /**
         * Wiring 消息
         */
        public WiringInfo wiringInfo;
    }

    /**
     * Filled in stages: logStart sets startTime and gatewayType, then logSuccess or logFailed sets
     * the remaining fields.
     */
    public static class ConnectGateway {
        public int traceId;
        public int type;// 链接方式
        /**
         * 客户端类型
         */
        public String gatewayType;
        /**
         * 开始时间
         */
        public long startTime;
        /**
         * 结束时间
         */
        public long endTime;
        /**
         * 是否成功
         */
        public boolean isSuccess;
        /**
         * 阶段
         */
        public String stage;
        /**
         * 错误信息
         */
        public String error;
        /**
         * Wiring 消息
         */
        public WiringInfo wiringInfo;
        /**
         * 用户网络信息
         */
        public UserNetworkInfo netInfo;
        /**
         * 游戏大区id
         */
        public int regionId;
    }
}
