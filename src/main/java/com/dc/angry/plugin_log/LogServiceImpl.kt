package com.dc.angry.plugin_log

import com.alibaba.fastjson.annotation.JSONCreator
import com.alibaba.fastjson.annotation.JSONField
import com.dc.angry.api.service.IServiceLifecycle
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.api.service.internal.ILogInnerService
import com.dc.angry.api.service.internal.ILogService
import com.dc.angry.base.apt.ano.ServiceProvider
import com.dc.angry.base.apt.ano.ServiceProviders
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.plugin_log.api.logger.ISystemLogger.LogLevel
import com.dc.angry.plugin_log.log.IBigData
import com.dc.angry.plugin_log.log.LogUploader
import com.dc.angry.plugin_log.log.logger.BigDataLogger
import com.dc.angry.plugin_log.log.logger.EventLogger
import com.dc.angry.plugin_log.log.logger.SystemLogger
import com.dc.angry.plugin_log.log.logger.VitalLogger
import com.dc.angry.utils.log.Agl

/**
 * The log service: leveled text goes to the system log files (and the console), events, vitals
 * and big-data records to their Room stores; each logger sends its records in batches. What
 * earlier runs left is sent on start, and the system logs each time the game activity stops.
 */
@ServiceProviders(
    ServiceProvider(ILogService::class),
    ServiceProvider(ILogInnerService::class)
)
class LogServiceImpl : ILogService, ILogInnerService, IServiceLifecycle<LogServiceImpl.Config> {

    lateinit var androidService: IAndroidService

    /** Set on load; a log call that comes before it is sent as not test. */
    private var isTest: Boolean? = null

    private val eventLogger by lazy { EventLogger(androidService.context, isTest) }
    private val vitalLogger by lazy { VitalLogger(androidService.context, isTest) }
    private val bigDataLogger by lazy { BigDataLogger(androidService.context, isTest) }
    private val systemLogger by lazy { SystemLogger(isTest) }
    private val monitorUploader by lazy { LogUploader<Any>(isTest) }

    override fun onServiceLoad(config: Config) {
        isTest = config.isTest
    }

    override fun onServiceStart() {
        eventLogger.send()
        vitalLogger.send()
        bigDataLogger.send()
        systemLogger.send()
        androidService.lifeCycle.onStop.subscribe { systemLogger.send() }
    }

    override fun onServiceUnload() {
    }

    override fun info(info: String) {
        Agl.i(info)
        systemLogger.log(LogLevel.INFO, info)
    }

    override fun warn(info: String) {
        Agl.w(info)
        systemLogger.log(LogLevel.WARN, info)
    }

    override fun error(info: String) {
        Agl.e(info)
        systemLogger.log(LogLevel.ERROR, info)
    }

    override fun debug(info: String) {
        Agl.d(info)
        systemLogger.log(LogLevel.DEBUG, info)
    }

    override fun trace(info: String) {
        Agl.d(info)
        systemLogger.log(LogLevel.TRACE, info)
    }

    override fun fatal(info: String) {
        Agl.e(info)
        systemLogger.log(LogLevel.FATAL, info)
    }

    override fun doMonitor(extra: Any) {
        bigDataLogger.log(extra)
    }

    override fun vital(vitalType: String, vitalId: String, extra: Map<String, Any?>) {
        vitalLogger.logVital(vitalType, vitalId, extra)
    }

    override fun event(eventType: String, eventId: String, extra: ILogService.EventBean) {
        eventLogger.log(eventType, eventId, extra, null)
    }

    override fun event(eventType: String, eventId: String, extra: Map<String, Any?>, eventTime: String) {
        eventLogger.log(eventType, eventId, extra, eventTime)
    }

    /** Sends one monitor record at once, not through a store; true when the backend took it. */
    override fun sendDcMonitor(httpPath: String, extra: Map<String, Any?>): ITask<Boolean> {
        return Tasker.from(monitorUploader.sendMonitor(IBigData.MonitorInfo(httpPath, extra), false))
            .map { it.status == 0 }
            .toTask()
    }

    override fun internal(throwable: Throwable) {
        eventLogger.internal(throwable)
    }

    /**
     * The plugin_extra_log section. is_test marks the uploads with the TEST log env.
     */
    class Config @JSONCreator constructor(
        @JSONField(name = "is_test") val isTest: Boolean?
    )
}
