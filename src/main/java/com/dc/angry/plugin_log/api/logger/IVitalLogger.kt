package com.dc.angry.plugin_log.api.logger

/**
 * Vital records: stored locally and always sent.
 */
interface IVitalLogger {
    fun logVital(type: String, vitalId: String, extra: Any?)
}
