package com.dc.angry.abstraction.impl.log.operator

import android.util.Log
import com.alibaba.fastjson.JSON
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IBigDataMonitorService

/**
 * Ad events, sent as big-data "client_sdk_event" records. name is the ad group that AdInnerService
 * serves; slot fields (from, rewardType, platform, placementId) describe the ad slot. Nothing is
 * sent while no big-data monitor is registered.
 */
object AdEventDelegate {

    private fun sendClientSDKEvent(eventName: String, eventPayload: Map<String, Any?>) {
        // The per-event map is flattened into one JSON string under "event_payload".
        ServiceFinderProxy.findService(IBigDataMonitorService::class.java)?.doMonitor(
            "client_sdk_event",
            mapOf(
                "event_name" to eventName,
                "event_payload" to JSON.toJSONString(eventPayload),
            )
        )
    }

    private fun slot(from: String?, rewardType: String?, platform: String?, placementId: String?) = mapOf(
        "ad_from" to from,
        "ad_reward_type" to rewardType,
        "ad_platform" to platform,
        "ad_placement_id" to placementId,
    )

    // region AdInnerService
    @JvmStatic
    fun logAdLoad(name: String?, count: Int, isAdult: Boolean, isPersonalized: Boolean) {
        sendClientSDKEvent("ad_load", mapOf(
            "ad_name" to name,
            "ad_count" to count,
            "ad_is_adult" to isAdult,
            "ad_is_personalized" to isPersonalized,
        ))
    }

    @JvmStatic
    fun logAdStartPreload(name: String?, count: Int, isPersonalized: Boolean) {
        sendClientSDKEvent("ad_start_preload", mapOf(
            "ad_name" to name,
            "ad_count" to count,
            "ad_is_personalized" to isPersonalized,
        ))
    }

    /**
     * One load attempt ended; startTime is when the slot's loading began.
     */
    @JvmStatic
    fun logAdCache(
        name: String?, startTime: Long, from: String?, rewardType: String?, platform: String?, placementId: String?,
        success: Boolean, code: Int?, message: String?
    ) {
        sendClientSDKEvent("ad_cache", mapOf(
            "ad_name" to name,
            "ad_duration" to System.currentTimeMillis() - startTime,
            "ad_success" to success,
            "ad_code" to code,
            "ad_message" to message,
        ) + slot(from, rewardType, platform, placementId))
    }

    /**
     * A cached ad was dropped as expired; cachedTime is when it was cached.
     */
    @JvmStatic
    fun logAdCheckExpired(
        name: String?, cachedTime: Long, from: String?, rewardType: String?, platform: String?, placementId: String?,
        ref: String?
    ) {
        sendClientSDKEvent("ad_check_expired", mapOf(
            "ad_name" to name,
            "ad_cached_duration" to System.currentTimeMillis() - cachedTime,
            "ad_ref" to ref,
        ) + slot(from, rewardType, platform, placementId))
    }

    @JvmStatic
    fun logAdShowStart(
        name: String?, startTime: Long, count: Int, from: String?, rewardType: String?, platform: String?,
        placementId: String?, ref: String?
    ) {
        sendClientSDKEvent("ad_show_start", mapOf(
            "ad_name" to name,
            "ad_duration" to System.currentTimeMillis() - startTime,
            "ad_count" to count,
            "ad_ref" to ref,
        ) + slot(from, rewardType, platform, placementId))
    }

    @JvmStatic
    fun logAdShowResult(
        name: String?, startTime: Long, count: Int, from: String?, rewardType: String?, platform: String?,
        placementId: String?, ref: String?, success: Boolean, error: String?
    ) {
        sendClientSDKEvent("ad_show_result", mapOf(
            "ad_name" to name,
            "ad_duration" to System.currentTimeMillis() - startTime,
            "ad_count" to count,
            "ad_ref" to ref,
            "ad_success" to success,
            "ad_error" to error,
        ) + slot(from, rewardType, platform, placementId))
    }

    @JvmStatic
    fun logAdShowTimeoutDialog(
        name: String?, count: Int, from: String?, rewardType: String?, platform: String?, placementId: String?,
        ref: String?, message: String?
    ) {
        sendClientSDKEvent("ad_show_timeout_dialog", mapOf(
            "ad_name" to name,
            "ad_count" to count,
            "ad_ref" to ref,
            "ad_message" to message,
        ) + slot(from, rewardType, platform, placementId))
    }

    @JvmStatic
    fun logAdNoCached(name: String?, count: Int) {
        sendClientSDKEvent("ad_no_cached", mapOf("ad_name" to name, "ad_count" to count))
    }

    /**
     * status counts the cached ads per platform.
     */
    @JvmStatic
    fun logAdChangeStatus(name: String?, status: Map<String, Int>) {
        sendClientSDKEvent("ad_change_status", mapOf("ad_name" to name, "ad_status" to status))
    }
    // endregion

    // region AdPrivacy
    /**
     * A privacy setting changed. Each source of the setting has its own field, and a call fills
     * only the ones it knows: the personalization picked in the SDK dialog at init, the one
     * picked when reselecting later, the values the game set, and the TCF string after the
     * consent form at init or after the privacy options form.
     */
    fun logAdPrivacyStatus(
        settingTimestamp: String,
        ip: String?,
        countryCode: String?,
        provinceCode: String?,
        dialogPersonalized: Boolean? = null,
        reselectPersonalized: Boolean? = null,
        gamePersonalized: Boolean? = null,
        gameAdult: Boolean? = null,
        consentTcString: String? = null,
        optionsTcString: String? = null,
    ) {
        sendClientSDKEvent("ad_privacy_status", mapOf(
            "ad_setting_timestamp" to settingTimestamp,
            "ad_ip" to ip,
            "ad_country_code" to countryCode,
            "ad_province_code" to provinceCode,
            "ad_dialog_personalized" to dialogPersonalized,
            "ad_reselect_personalized" to reselectPersonalized,
            "ad_game_personalized" to gamePersonalized,
            "ad_game_adult" to gameAdult,
            "ad_consent_tc_string" to consentTcString,
            "ad_options_tc_string" to optionsTcString,
        ))
    }

    /**
     * func names the failing step and times how often it has failed so far.
     */
    fun logAdConsentSelectError(
        func: String,
        times: Int,
        exception: Throwable? = null,
        errorCode: Int? = null,
        errorMessage: String? = null,
    ) {
        sendClientSDKEvent("ad_consent_select_error", mapOf(
            "ad_func" to func,
            "ad_times" to times,
            "ad_exception" to exception?.let { Log.getStackTraceString(it) },
            "ad_error_code" to errorCode,
            "ad_error_message" to errorMessage,
        ))
    }

    fun logAdConsentSelectResult(
        ip: String?,
        countryCode: String?,
        provinceCode: String?,
        isAdult: Boolean?,
        isPersonalized: Boolean?,
    ) {
        sendClientSDKEvent("ad_consent_select_result", mapOf(
            "ad_ip" to ip,
            "ad_country_code" to countryCode,
            "ad_province_code" to provinceCode,
            "ad_is_adult" to isAdult,
            "ad_is_personalized" to isPersonalized,
        ))
    }
    // endregion
}
