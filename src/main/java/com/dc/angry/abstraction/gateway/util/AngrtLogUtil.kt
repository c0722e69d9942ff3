package com.dc.angry.abstraction.gateway.util

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dc.angry.abstraction.impl.log.AKLogger

/**
 * Sends a gateway log bean as an "android_net" event named eventId, its fields as the extra.
 */
fun angryLogEvent(eventId: String, log: Any) {
    AKLogger.event("android_net", eventId, JSON.toJSON(log) as JSONObject)
}
