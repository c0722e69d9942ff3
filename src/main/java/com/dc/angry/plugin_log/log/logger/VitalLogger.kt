/*
 * Records vital events under the "angry_vital" repository and starts the inherited upload loop
 * after each write. Each record is stamped with the formatted current time and with engineType and
 * engineVersion, read from common_config.json. VitalLogBean's fastjson annotations map the
 * constructor to the stored JSON keys, so LogRepository can rebuild beans from stored rows with
 * JSON.parseObject.
 */
package com.dc.angry.plugin_log.log.logger

import android.content.Context
import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.annotation.JSONCreator
import com.alibaba.fastjson.annotation.JSONField
import com.alibaba.fastjson.parser.Feature
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.Tasker
import com.dc.angry.plugin_log.api.logger.IVitalLogger
import com.dc.angry.plugin_log.log.LogUploader
import com.dc.angry.plugin_log.log.repository.LogRepository
import com.dc.angry.plugin_log.utils.TimeFormatter
import com.dc.angry.utils.common.DeviceUtil
import com.dc.angry.utils.common.Utils
import com.dc.angry.utils.log.Agl
import java.util.Date

/**
 * 标准日志，弱网本地存储，必定上报
 */
class VitalLogger(context: Context, isTest: Boolean?) : AbstractSendLogger<VitalLogger.VitalLogBean>(), IVitalLogger {
    /**
     * An empty string means the asset has not been loaded yet, and an empty asset is read again on
     * every call.
     */
    private var configText: String = ""
    private lateinit var configJsonObject: JSONObject
    private val loggerName = "angry_vital"
    private val repository = LogRepository(getLoggerName(), context, VitalLogBean::class.java)
    private val uploader = LogUploader<VitalLogBean>(isTest)

    override fun getLoggerName(): String {
        return loggerName
    }

    override fun getRepository(): LogRepository<VitalLogBean> {
        return repository
    }

    override fun getUploader(): LogUploader<VitalLogBean> {
        return uploader
    }

    override fun logVital(type: String, vitalId: String, extra: Any?) {
        // The row is written before sending, so the upload loop picks it up on its next fetch.
        // Write errors are only logged.
        Tasker
                .from(getRepository().put(VitalLogBean(TimeFormatter.format(Date()), type, vitalId, extra, getConfigValue("engineType"), getConfigValue("engineVersion"))))
                .await(
                        { sendAfterWrite(this, it) },
                        ::logError
                )
    }


    /**
     * 从 common_config.json 读取配置项，如引擎类型和引擎版本
     *
     */
    @Synchronized
    fun getConfigValue(key: String): String {
        // Synchronized so concurrent callers do not load and parse the asset twice. Any exception,
        // such as a missing asset, bad JSON or a missing key, yields "" instead of failing the log
        // call.
        return try {
            if (configText == "") {
                configText = DeviceUtil.readAssets(Utils.getApp(), "common_config.json")
                configJsonObject = JSONObject.parseObject(configText, Feature.OrderedField)
            }
            // A missing key makes getString return null, and `!!` turns that into an exception
            // caught below, so the result is "".
            configJsonObject.getString(key)!!
        } catch (e: Exception) {
            ""
        }
    }

    companion object {

        @Suppress("UNUSED_PARAMETER")
        private fun sendAfterWrite(logger: VitalLogger, v: Void?) {
            logger.send()
        }

        private fun logError(e: Throwable) {
            Agl.e {
                Tuple2(Log.getStackTraceString(e), emptyArray())
            }
        }
    }

    /**
     *
     * 标准日志json格式，fastjson注解
     * @param event_time  创建时间
     * @param vital_type 日志类型
     * @param vital_id 日志ID
     * @param engine_type 引擎类型
     * @param engine_version 引擎版本
     */
    data class VitalLogBean @JSONCreator constructor(@param:JSONField(name = "event_time") val event_time: String?,
                                                     @param:JSONField(name = "vital_type") val vital_type: String,
                                                     @param:JSONField(name = "vital_id") val vital_id: String,
                                                     @param:JSONField(name = "extra") val extra: Any?,
                                                     @param:JSONField(name = "engine_type") val engine_type: Any?,
                                                     @param:JSONField(name = "engine_version") val engine_version: Any?)
}
