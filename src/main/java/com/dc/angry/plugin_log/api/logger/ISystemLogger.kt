package com.dc.angry.plugin_log.api.logger

/**
 * Leveled text logs, kept in files.
 */
interface ISystemLogger {

    fun log(logLevel: LogLevel, logInfo: String)

    enum class LogLevel {
        TRACE, DEBUG, INFO, WARN, ERROR, FATAL
    }
}
