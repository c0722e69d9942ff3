/*
 * Logging contract with six severity levels plus structured calls for monitoring, vital records
 * and events.
 */
package com.dc.angry.api.service.internal

import com.alibaba.fastjson.annotation.JSONField
import com.dc.angry.base.task.ITask

interface ILogService {
    fun info(info: String)

    fun warn(info: String)

    fun error(info: String)

    fun debug(info: String)

    fun trace(info: String)

    fun fatal(info: String)

    fun doMonitor(extra: Any): Unit

    fun vital(vitalType: String, vitalId: String, extra: Map<String, Any?>): Unit

    fun event(eventType: String, eventId: String, extra: EventBean): Unit

    fun event(eventType: String, eventId: String, extra: Map<String, Any?>, eventTime: String): Unit

    /**
     * Only this call returns a task, letting callers wait on a Boolean result.
     */
    fun sendDcMonitor(httpPath: String, extra: Map<String, Any?>): ITask<Boolean>

    /**
     * The JSONField annotation fixes the key fastjson uses when serializing, independent of the
     * Kotlin property name.
     */
    data class EventBean constructor(
        @JSONField(name = "__info") val __info: String?
    )
}
