package com.dc.angry.libs_ad_tradplus.log

/**
 * Where TradPlusMonitor sends its reports: an event tag ("client_sdk_event") and its fields.
 */
fun interface ITradPlusMonitorService {
    fun doMonitor(event: String, data: Map<String, String?>)
}
