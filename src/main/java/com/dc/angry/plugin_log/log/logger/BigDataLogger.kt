/*
 * Stores arbitrary objects under the "big_data" repository and starts the inherited upload loop
 * after each successful write. Write failures are only logged through Agl with their stack trace.
 */
package com.dc.angry.plugin_log.log.logger

import android.content.Context
import android.util.Log
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.Tasker
import com.dc.angry.plugin_log.api.logger.IBigDataLogger
import com.dc.angry.plugin_log.log.LogUploader
import com.dc.angry.plugin_log.log.repository.LogRepository
import com.dc.angry.utils.log.Agl

/**
 * 大数据日志
 *
 */
class BigDataLogger(context: Context, isTest: Boolean?) : AbstractSendLogger<Any>(), IBigDataLogger {
    private val loggerName = "big_data"
    /**
     * getLoggerName() is called during construction, so this works only because loggerName is
     * declared above. Moving it below would pass null.
     */
    private val repository = LogRepository(getLoggerName(), context, Any::class.java)
    private val uploader = LogUploader<Any>(isTest)

    override fun getLoggerName(): String {
        return loggerName
    }

    override fun getRepository(): LogRepository<Any> {
        return repository
    }

    override fun getUploader(): LogUploader<Any> {
        return uploader
    }

    override fun log(extra: Any) {
        Tasker
            .from(getRepository().put(extra))
            .await({
                sendAfterWrite(this, it)
            }, ::logError)
    }

    companion object {

        @Suppress("UNUSED_PARAMETER")
        private fun sendAfterWrite(l: BigDataLogger, v: Void?) {
            l.send()
        }

        private fun logError(e: Throwable) {
            Agl.e {
                Tuple2(Log.getStackTraceString(e), emptyArray())
            }
        }
    }
}
