package com.dc.angry.plugin_log.api.logger

/**
 * Events of the SDK and the game.
 */
interface IEventLogger {

    /** An empty or null eventTime means now. */
    fun log(eventType: String, eventId: String, extra: Any?, eventTime: String?)

    /** Reports a failure of the log service itself. */
    fun internal(throwable: Throwable)
}
