/*
 * Bridges the TradPlus ad manager's callbacks to AdEventDelegate. init first hands the caller's
 * monitor service to the delegate through a forwarding wrapper, then registers one listener with
 * TradPlusManager. Because the injection comes first, any callback the listener logs finds the
 * delegate ready. Load success, load failure and price callbacks are normalised and logged, while
 * the finish, cancel and play callbacks are ignored.
 */
package com.dc.angry.libs_ad_tradplus.log

import com.dc.angry.libs_ad_tradplus.TradPlusListener
import com.dc.angry.libs_ad_tradplus.TradPlusManager
import java.util.UUID

object TradPlusMonitor {

    private const val DEFAULT_AD_PLACEMENT = "default"

    /**
     * Always yields "default"; callers turn it into the placement string with toString().
     */
    internal val adPlacement: Any
        get() {
            return DEFAULT_AD_PLACEMENT
        }

    fun init(
        service: ITradPlusMonitorService,
    ) {
        // The anonymous wrapper passes each call straight to service, so the delegate holds the
        // wrapper rather than the caller's object.
        AdEventDelegate.injectMonitorService(
            object : ITradPlusMonitorService {
                override fun doMonitor(event: String, data: Map<String, String?>) {
                    service.doMonitor(
                        event = event,
                        data = data,
                    )
                }
            }
        )

        TradPlusManager.registerListener(object : TradPlusListener() {
            override fun onAdLoadSuccess(data: Map<String, String?>) {
                // A missing platform or source name becomes "Unknown"; the other string fields
                // fall back to an empty string via orEmpty.
                val adAggPlatform = data["ad_agg_platform"]
                    ?: "Unknown"
                val adSourceName = data["ad_source_name"]
                    ?: "Unknown"
                AdEventDelegate.logAdLoadSuccess(
                    aggPlatform = adAggPlatform,
                    uuid = UUID.randomUUID().toString(),
                    sourceName = adSourceName,
                    unitId = data["ad_unit_id"].orEmpty(),
                    placement = adPlacement.toString(),
                    requestId = data["ad_request_id"].orEmpty(),
                    responseId = data["ad_response_id"].orEmpty(),
                    type = data["ad_type"].orEmpty()
                )
            }

            override fun onAdGetPrice(data: Map<String, String?>) {
                val adAggPlatform = data["ad_agg_platform"]
                    ?: "Unknown"
                val adSourceName = data["ad_source_name"]
                    ?: "Unknown"
                // Precision defaults to "Default" and ecpm level to "0". For example, a map
                // holding only ad_unit_id = "u1" is logged with platform "Unknown", precision
                // "Default", level "0" and every other field empty.
                val adPrecision = data["ad_precision"]
                    ?: "Default"
                val adEcpmLevel = data["ad_ecpm_level"]
                    ?: "0"
                AdEventDelegate.logAdGetPrice(
                    aggPlatform = adAggPlatform,
                    uuid = UUID.randomUUID().toString(),
                    sourceName = adSourceName,
                    unitId = data["ad_unit_id"].orEmpty(),
                    placement = adPlacement.toString(),
                    requestId = data["ad_request_id"].orEmpty(),
                    responseId = data["ad_response_id"].orEmpty(),
                    value = data["ad_value"].orEmpty(),
                    valueCurrency = data["ad_value_currency"].orEmpty(),
                    precision = adPrecision,
                    type = data["ad_type"].orEmpty(),
                    ecpmUSD = data["ad_ecpm_usd"].orEmpty(),
                    ecpmCNY = data["ad_ecpm_cny"].orEmpty(),
                    ecpmLevel = adEcpmLevel,
                )
            }

            // Failures go out under the "ad_load_failed" event name with the load event's fields.
            override fun onAdLoadFailed(data: Map<String, String?>) {
                val adAggPlatform = data["ad_agg_platform"]
                    ?: "Unknown"
                val adSourceName = data["ad_source_name"]
                    ?: "Unknown"
                AdEventDelegate.logAdLoadFailed(
                    aggPlatform = adAggPlatform,
                    uuid = UUID.randomUUID().toString(),
                    sourceName = adSourceName,
                    unitId = data["ad_unit_id"].orEmpty(),
                    placement = adPlacement.toString(),
                    requestId = data["ad_request_id"].orEmpty(),
                    responseId = data["ad_response_id"].orEmpty(),
                    type = data["ad_type"].orEmpty()
                )
            }

            // The remaining callbacks are left empty, so no finish, cancel or play events reach
            // AdEventDelegate from this listener.
            override fun onAdLoadFinish(data: Map<String, String?>) {
            }

            override fun onAdLoadCancel(data: Map<String, String?>) {
            }

            override fun onAdPlayStart(data: Map<String, String?>) {
            }

            override fun onAdPlayFinish(data: Map<String, String?>) {
            }

            override fun onAdPlayCancel(data: Map<String, String?>) {
            }
        })
    }

}
