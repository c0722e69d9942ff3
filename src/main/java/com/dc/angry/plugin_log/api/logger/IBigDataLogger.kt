package com.dc.angry.plugin_log.api.logger

/**
 * Big-data records, such as the big-data monitor's reports.
 */
interface IBigDataLogger {
    fun log(extra: Any)
}
