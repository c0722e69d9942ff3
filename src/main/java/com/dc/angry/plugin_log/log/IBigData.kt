/*
 * Declares the upload contract for log batches and monitor payloads, each returning an
 * asynchronous task that yields a LogRespBean. The nested data classes give the request and
 * response shapes, with snake_case property names that carry over as JSON keys.
 */
package com.dc.angry.plugin_log.log

import com.alibaba.fastjson.annotation.JSONCreator
import com.alibaba.fastjson.annotation.JSONField
import com.dc.angry.base.task.ITask

interface IBigData<T> {

    fun sendLog(data: LogInfo<T>, force: Boolean): ITask<LogRespBean>

    fun sendMonitor(data: MonitorInfo, force: Boolean): ITask<LogRespBean>

    /**
     * JSONCreator lets fastjson build this immutable class through its constructor, filling it
     * from the "status" and "info" keys.
     */
    data class LogRespBean @JSONCreator constructor(
        @JSONField(name = "status") val status: Int,
        @JSONField(name = "info") val info: String,
    )

    data class MonitorInfo(
        val http_path: String,
        val data: Any,
    )

    data class LogInfo<TR>(
        val msg_tag: String,
        val client_info: ClientInfo,
        val data_array: List<TR>
    ) {
        data class ClientInfo(
            val device_id: String,
            val app_key: String,
            val game_id: String,
            val log_env: String,
            val sdk_version: String,
            val app_version_code: Int,
            val app_version_name: String
        )
    }

}
