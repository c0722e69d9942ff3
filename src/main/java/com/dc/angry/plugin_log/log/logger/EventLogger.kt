/*
 * Records app events and internal errors under the "angry_event" name. log builds an EventLogBean,
 * writes it through the LogRepository and calls the inherited send() only after that write
 * completes, so stored events are what get sent. internal skips the repository: it builds an error
 * bean carrying memory figures on the UIHandler.sub() handler and hands it straight to the
 * uploader. The three getters give AbstractSendLogger this logger's name, repository and uploader.
 */
package com.dc.angry.plugin_log.log.logger

import android.app.ActivityManager
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.annotation.JSONCreator
import com.alibaba.fastjson.annotation.JSONField
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.Tasker
import com.dc.angry.plugin_log.api.logger.IEventLogger
import com.dc.angry.plugin_log.extension.withThreadHandler
import com.dc.angry.plugin_log.log.LogUploader
import com.dc.angry.plugin_log.log.repository.LogRepository
import com.dc.angry.plugin_log.utils.TimeFormatter
import com.dc.angry.utils.common.UIHandler
import com.dc.angry.utils.log.Agl
import java.util.Date
import kotlin.collections.emptyMap
import kotlin.collections.listOf
import kotlin.collections.mapOf

internal class EventLogger(
    private val context: Context,
    isTest: Boolean?
) : AbstractSendLogger<EventLogger.EventLogBean>(), IEventLogger {

    companion object {

        private const val TABLE_NAME_EVENT = "angry_event"

    }

    private val tableName = TABLE_NAME_EVENT

    private val repository: LogRepository<EventLogBean> =
        LogRepository(tableName, context, EventLogBean::class.java)

    private val uploader: LogUploader<EventLogBean> = LogUploader(isTest)

    override fun getLoggerName() = tableName

    override fun getRepository() = repository

    override fun getUploader() = uploader

    /**
     * A failing step reaches retryWhen, which retries while count is 0 and passes the error on
     * once count is above 0; a final failure is only printed.
     */
    override fun internal(throwable: Throwable) {
        Tasker.empty()
            .withThreadHandler(UIHandler.sub())
            .map {
                // Memory figures fall back to -1 where they can't be read
                val runtime = Runtime.getRuntime()
                val maxMemory = runCatching { runtime.maxMemory() }.getOrDefault(-1L)
                val usedMemory = runCatching { runtime.totalMemory() - runtime.freeMemory() }.getOrDefault(-1L)
                // This is headroom against the heap ceiling, not Runtime.freeMemory(): with max
                // 268435456 and used 104857600 it gives 163577856 bytes, about 156 MiB.
                val freeMemory = if (maxMemory != -1L && usedMemory != -1L) {
                    maxMemory - usedMemory
                } else {
                    -1L
                }
                val activityManager = runCatching {
                    context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                }.getOrNull()
                // ActivityManager reports these classes in MiB; a missing service also gives -1,
                // so readers can tell a failed read from a real value.
                val memoryClass = runCatching { activityManager?.memoryClass ?: -1 }.getOrDefault(-1)
                val largeMemoryClass = runCatching { activityManager?.largeMemoryClass ?: -1 }.getOrDefault(-1)
                EventLogBean(
                    event_time = TimeFormatter.getISO8601Timestamp(Date()),
                    event_type = "android_service",
                    event_id = "log_service",
                    extra = mapOf(
                        "type" to "error",
                        "name" to throwable.javaClass.name,
                        "message" to throwable.message,
                        "stackTrace" to Log.getStackTraceString(throwable),
                        "maxMemoryBytes" to maxMemory,
                        "usedMemoryBytes" to usedMemory,
                        "freeMemoryBytes" to freeMemory,
                        "limitMemoryMiB" to memoryClass,
                        "largeMemoryMiB" to largeMemoryClass,
                        "maxMemoryMiB" to if (maxMemory != -1L) maxMemory / 1048576f else -1f,
                        "usedMemoryMiB" to if (usedMemory != -1L) usedMemory / 1048576f else -1f,
                        "freeMemoryMiB" to if (freeMemory != -1L) freeMemory / 1048576f else -1f
                    ),
                    extra_data = emptyMap<String, Any>()
                )
            }
            .taskMap { bean ->
                Agl.e { Tuple2("log_service_error: " + JSON.toJSONString(bean, true), arrayOf<Any>()) }
                // The bean is logged in full before the upload, so it still shows in the log if
                // the upload fails.
                uploader.upload(tableName, listOf(bean), true)
            }
            .retryWhen { e, count -> if (count > 0) Tasker.error(e) else Tasker.success(Unit) }
            .await({ }, { it.printStackTrace() })
    }

    override fun log(
        eventType: String,
        eventId: String,
        extra: Any?,
        eventTime: String?
    ) {
        // TextUtils.isEmpty is true for both null and "", so the !! below cannot throw.
        val time = if (TextUtils.isEmpty(eventTime)) {
            TimeFormatter.getISO8601Timestamp(Date())
        } else {
            eventTime!!
        }
        // extra nests the payload under type and id, so log("click", "btn", x) stores {"click":
        // {"btn": x}}, while extra_data keeps x itself, or an empty map when x is null.
        Tasker.from(
            repository.put(
                EventLogBean(
                    event_time = time,
                    event_type = eventType,
                    event_id = eventId,
                    extra = mapOf(eventType to mapOf(eventId to extra)),
                    extra_data = extra ?: emptyMap<String, Any>()
                )
            )
        ).await({ send() },
            { e -> Agl.e { Tuple2(Log.getStackTraceString(e), arrayOf<Any>()) } })
    }

    data class EventLogBean @JSONCreator internal constructor(
        @JSONField(name = "event_time")
        val event_time: String,
        @JSONField(name = "event_type")
        val event_type: String,
        @JSONField(name = "event_id")
        val event_id: String,
        @JSONField(name = "extra")
        val extra: Any,
        @JSONField(name = "extra_data")
        val extra_data: Any
    )
}
