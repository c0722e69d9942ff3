package com.dc.angry.abstraction.impl.log

import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.internal.ILogService

/**
 * The SDK's log front. Each call goes to the ILogService the dispatcher holds at that moment;
 * while none is registered, ConsoleLogService writes it to the console.
 */
object AKLogger {

    private val console: ILogService = ConsoleLogService()

    private fun logService(): ILogService =
        ServiceFinderProxy.findService(ILogService::class.java) ?: console

    @JvmStatic
    fun info(info: String) {
        logService().info(info)
    }

    /**
     * An empty eventTime lets the log service stamp the event itself.
     */
    @JvmStatic
    @JvmOverloads
    fun event(eventType: String, eventId: String, extra: Map<String, Any?>, eventTime: String = "") {
        logService().event(eventType, eventId, extra, eventTime)
    }

    @JvmStatic
    fun vital(vitalType: String, vitalId: String, extra: Map<String, Any?>) {
        logService().vital(vitalType, vitalId, extra)
    }

    /**
     * Sends a ready big-data record, such as the ones MonitorHelper builds.
     */
    @JvmStatic
    fun doMonitor(extra: Any) {
        logService().doMonitor(extra)
    }
}
