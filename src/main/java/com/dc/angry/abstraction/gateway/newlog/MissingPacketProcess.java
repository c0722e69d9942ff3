/*
 * Builds one MissingPacket record for each lost packet and sends it at once, with no batching or
 * counting.
 */
package com.dc.angry.abstraction.gateway.newlog;

import com.dc.angry.abstraction.gateway.util.AngrtLogUtilKt;

/**
 * Sends a MissingPacketLog for each packet a long link lost.
 */
public class MissingPacketProcess {

    public static void logPacketMissed(int type, String message, String gatewayType) {
        NewDistributeLog.MissingPacket log = new NewDistributeLog.MissingPacket();
        log.type = type;
        log.message = message;
        log.gatewayType = gatewayType;
        // Sent under the MissingPacketLog event name, with type, message and gatewayType passed
        // through unchanged.
        AngrtLogUtilKt.angryLogEvent(NewDistributeLog.MissingPacketLog, log);
    }
}
