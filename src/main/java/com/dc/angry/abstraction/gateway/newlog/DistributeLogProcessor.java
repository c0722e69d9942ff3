package com.dc.angry.abstraction.gateway.newlog;

import com.dc.angry.abstraction.gateway.bean.RouteWiringData;
import com.dc.angry.abstraction.gateway.bean.WiringInfo;
import com.dc.angry.abstraction.gateway.manager.GatewayAuxiliaryFunction;
import com.dc.angry.abstraction.gateway.manager.GatewayErrorMapperManager;
import com.dc.angry.abstraction.gateway.requester.IGatewayRequester;
import com.dc.angry.abstraction.gateway.util.AngrtLogUtilKt;
import com.dc.angry.api.gateway.IBaseGatewayService;

import java.util.HashMap;
import java.util.Map;

/**
 * Distribute logs: every request of a gateway type goes into its statistics batch, and a failed
 * one is also sent on its own as a DistributeSingleLog. Health checks are left out.
 */
public class DistributeLogProcessor {

    private static final Map<String, DistributeStatisticsLogProcessor> PROCESSORS = new HashMap<>();

    private static synchronized DistributeStatisticsLogProcessor processor(String gatewayType) {
        DistributeStatisticsLogProcessor processor = PROCESSORS.get(gatewayType);
        if (processor == null) {
            processor = new DistributeStatisticsLogProcessor(gatewayType);
            PROCESSORS.put(gatewayType, processor);
        }
        return processor;
    }

    /** The log of a request about to be sent by requester, or null for a health check. */
    public static NewDistributeLog.DistributeLog logStart(IBaseGatewayService.GatewayRequestInfo info, IGatewayRequester requester, String gatewayType) {
        if (NewDistributeLog.isHealthCheck(info)) {
            return null;
        }
        NewDistributeLog.DistributeLog log = new NewDistributeLog.DistributeLog();
        log.traceId = log.hashCode();
        log.gatewayType = gatewayType;
        log.service = info.servicePath + "/" + info.httpPath;
        log.startTime = System.currentTimeMillis();
        processor(gatewayType).statisticsStart(log, requester, false);
        processor(gatewayType).statisticsTotalCountWithoutRetry();
        return log;
    }

    /** Ends log with the reply, or with error when there is none; a null log is skipped. */
    public static void logEnd(NewDistributeLog.DistributeLog log, IGatewayRequester requester, IBaseGatewayService.GatewayRespondInfo respond, Throwable error) {
        if (log == null) {
            return;
        }
        log.endTime = System.currentTimeMillis();
        boolean success = respond != null && GatewayAuxiliaryFunction.INSTANCE.isGatewayRespondSuccess(respond);
        DistributeStatisticsLogProcessor processor = processor(log.gatewayType);
        processor.statisticsEnd(log, requester, success, false);
        if (success) {
            processor.statisticsSuccessCountWithoutRetry();
            processor.setSuccessInfoMap(log, respond);
            return;
        }
        processor.setFailInfoMap(log);
        log.error = error != null ? GatewayErrorMapperManager.formatErrorMessage(error)
                : "Gw-Code " + GatewayAuxiliaryFunction.INSTANCE.readValueFromMapIgnoreCase(respond.header, "Gw-Code");
        if (requester != null) {
            RouteWiringData data = requester.getInUseRouteWiringData();
            WiringInfo wiringInfo = new WiringInfo();
            wiringInfo.setHost(data.getHost());
            wiringInfo.setPort(data.getPort());
            wiringInfo.setProtocolType(requester.protocol());
            log.wiringInfo = wiringInfo;
        }
        AngrtLogUtilKt.angryLogEvent(NewDistributeLog.DistributeLog, log);
    }
}
