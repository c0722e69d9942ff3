/*
 * Writes level-tagged text lines under the "angry_log" name to a file-backed LogFileRepository.
 * log stamps the current ISO 8601 time, turns the level into a lowercase name and puts the bean.
 * Write failures are logged through Agl. Unlike EventLogger, log does not call send() after
 * writing. The getters hand the name, repository and uploader to AbstractSendLogger.
 */
package com.dc.angry.plugin_log.log.logger

import android.util.Log
import com.alibaba.fastjson.annotation.JSONCreator
import com.alibaba.fastjson.annotation.JSONField
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.Tasker
import com.dc.angry.plugin_log.api.logger.ISystemLogger
import com.dc.angry.plugin_log.log.LogUploader
import com.dc.angry.plugin_log.log.repository.LogFileRepository
import com.dc.angry.plugin_log.utils.TimeFormatter
import com.dc.angry.utils.log.Agl
import java.util.Date

internal class SystemLogger(
    isTest: Boolean?
) : AbstractSendLogger<SystemLogger.SystemLogBean>(),
    ISystemLogger {

    companion object {

        private const val TABLE_NAME_SYSTEM = "angry_log"
    }

    private val tableName = TABLE_NAME_SYSTEM

    private val repository: LogFileRepository<SystemLogBean> =
        LogFileRepository(tableName, SystemLogBean::class.java)

    private val uploader: LogUploader<SystemLogBean> = LogUploader(isTest)

    override fun getLoggerName() = tableName

    override fun getRepository() = repository

    override fun getUploader() = uploader

    override fun log(
        logLevel: ISystemLogger.LogLevel,
        logInfo: String
    ) {
        Tasker.from(
            repository.put(
                SystemLogBean(
                    event_time = TimeFormatter.getISO8601Timestamp(Date()),
                    log_level = logLevel.toName(),
                    log_info = logInfo
                )
            )
        )
            .await({ },
                { e -> Agl.e { Tuple2(Log.getStackTraceString(e), arrayOf<Any>()) } })
    }

    /**
     * With no else branch, this when expression only compiles if every LogLevel constant is
     * listed. A new level must be given a name here.
     */
    fun ISystemLogger.LogLevel.toName(): String {
        return when (this) {
            ISystemLogger.LogLevel.TRACE -> "trace"
            ISystemLogger.LogLevel.DEBUG -> "debug"
            ISystemLogger.LogLevel.INFO -> "info"
            ISystemLogger.LogLevel.WARN -> "warn"
            ISystemLogger.LogLevel.ERROR -> "error"
            ISystemLogger.LogLevel.FATAL -> "fatal"

        }
    }

    /**
     * event_time may be null in stored data, but log always passes a timestamp.
     */
    data class SystemLogBean @JSONCreator constructor(
        @JSONField(name = "event_time")
        val event_time: String?/*ISO8601 pattern*/,
        @JSONField(name = "log_level")
        val log_level: String,
        @JSONField(name = "log_info")
        val log_info: String
    )
}
