/*
 * Turns ad lifecycle reports into "client_sdk_event" monitor records. Each public log method
 * builds a payload map under fixed "ad_*" keys. sendClientSDKEvent then serializes that map to a
 * JSON string and hands it, with the event name, to the injected monitor service.
 * injectMonitorService must run before any log call, because the service field is lateinit and
 * reading it uninitialized throws. The load and price methods carry the full field set, while the
 * play methods carry only the uuid.
 */
package com.dc.angry.libs_ad_tradplus.log

import com.tradplus.ads.common.serialization.JSONObject

object AdEventDelegate {
    /**
     * Set only through injectMonitorService; a later injection replaces the earlier one.
     */
    private lateinit var bigDataMonitorService: ITradPlusMonitorService

    fun injectMonitorService(monitor: ITradPlusMonitorService) {
        bigDataMonitorService = monitor
    }

    fun logAdLoadSuccess(
        aggPlatform: String,
        uuid: String,
        sourceName: String?,
        unitId: String,
        placement: String,
        requestId: String?,
        responseId: String?,
        type: String
    ) {
        // Uses the same eight keys as logAdLoadFailed, so success and failure records can be read
        // with one schema.
        sendClientSDKEvent("ad_load_success", mapOf(
            "ad_agg_platform" to aggPlatform,
            "ad_uuid" to uuid,
            "ad_source_name" to sourceName,
            "ad_unit_id" to unitId,
            "ad_placement" to placement,
            "ad_request_id" to requestId,
            "ad_response_id" to responseId,
            "ad_type" to type
        ))
    }

    fun logAdLoadFailed(
        aggPlatform: String,
        uuid: String,
        sourceName: String?,
        unitId: String,
        placement: String,
        requestId: String?,
        responseId: String?,
        type: String
    ) {
        sendClientSDKEvent("ad_load_failed", mapOf(
            "ad_agg_platform" to aggPlatform,
            "ad_uuid" to uuid,
            "ad_source_name" to sourceName,
            "ad_unit_id" to unitId,
            "ad_placement" to placement,
            "ad_request_id" to requestId,
            "ad_response_id" to responseId,
            "ad_type" to type
        ))
    }

    fun logAdGetPrice(
        aggPlatform: String,
        uuid: String,
        sourceName: String?,
        unitId: String,
        placement: String,
        requestId: String?,
        responseId: String?,
        value: String?,
        valueCurrency: String?,
        precision: String,
        type: String,
        ecpmUSD: String?,
        ecpmCNY: String?,
        ecpmLevel: String?
    ) {
        // Extends the load field set with price fields; value, currency and the ecpm values are
        // passed through as strings without parsing.
        sendClientSDKEvent("ad_get_price", mapOf(
            "ad_agg_platform" to aggPlatform,
            "ad_uuid" to uuid,
            "ad_source_name" to sourceName,
            "ad_unit_id" to unitId,
            "ad_placement" to placement,
            "ad_request_id" to requestId,
            "ad_response_id" to responseId,
            "ad_value" to value,
            "ad_value_currency" to valueCurrency,
            "ad_precision" to precision,
            "ad_type" to type,
            "ad_ecpm_usd" to ecpmUSD,
            "ad_ecpm_cny" to ecpmCNY,
            "ad_ecpm_level" to ecpmLevel
        ))
    }

    /**
     * Play events identify the ad by uuid alone.
     */
    fun logAdPlayStart(uuid: String) {
        sendClientSDKEvent("ad_play_start", mapOf("ad_uuid" to uuid))
    }

    fun logAdPlayFinish(uuid: String) {
        sendClientSDKEvent("ad_play_finish", mapOf("ad_uuid" to uuid))
    }

    fun logAdPlayCancel(uuid: String) {
        sendClientSDKEvent("ad_play_cancel", mapOf("ad_uuid" to uuid))
    }

    private fun combineData(lower: Map<String, Any?>?, higher: Map<String, Any?>?): Map<String, String?> {
        val newMap = HashMap<String, String?>()
        newMap.putAll(lower?.mapValues { it.value?.toString() } ?: emptyMap())
        newMap.putAll(higher?.mapValues { it.value?.toString() } ?: emptyMap())
        return newMap
    }

    private fun sendClientSDKEvent(
        event_name: String,
        event_payload: Map<String, Any?>,
    ) {
        // The payload is nested as one JSON string under "event_payload", so the monitor receives
        // a flat map of just two entries, event_name and event_payload.
        bigDataMonitorService.doMonitor(
            "client_sdk_event",
            mapOf(
                "event_name" to event_name,
                "event_payload" to JSONObject(event_payload).toJSONString(),
            )
        )
    }

}
