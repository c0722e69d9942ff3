package com.dc.angry.plugin_log.log

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.serializer.SerializerFeature
import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IDeviceService
import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.api.service.external.IPackageService
import com.dc.angry.api.service.internal.IPackageInnerService
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.plugin_log.api.IUploader
import com.dc.angry.utils.common.AppUtils

/**
 * Sends log batches and monitor records to the log backend through the gateway, as JSON:
 * a batch to dc-log/log/upload, a monitor record to dc-log/monitor/upload. The backend answers
 * {status, info}; status 0 means taken. isTest marks the batches with the TEST log env.
 */
class LogUploader<T>(private val isTest: Boolean?) : IUploader<T>, IBigData<T> {

    companion object {
        const val SERVICE_PATH = "dc-log"
        const val LOG_PATH = "log/upload"
        const val MONITOR_PATH = "monitor/upload"
    }

    override fun upload(msgTag: String, data: List<T>, force: Boolean): ITask<Boolean> {
        return Tasker.just { IBigData.LogInfo(msgTag, clientInfo(), data) }
            .taskMap { sendLog(it, force) }
            .map { it.status == 0 }
            .toTask()
    }

    override fun sendLog(data: IBigData.LogInfo<T>, force: Boolean): ITask<IBigData.LogRespBean> =
        post(LOG_PATH, data, force)

    override fun sendMonitor(data: IBigData.MonitorInfo, force: Boolean): ITask<IBigData.LogRespBean> =
        post(MONITOR_PATH, data, force)

    /**
     * A forced send that the backend refuses fails with its info, since the caller keeps no copy
     * to send again later.
     */
    private fun post(httpPath: String, body: Any, force: Boolean): ITask<IBigData.LogRespBean> {
        return Tasker.just {
            IBaseGatewayService.GatewayRequestInfo().apply {
                servicePath = SERVICE_PATH
                this.httpPath = httpPath
                setBody(JSON.toJSONString(body, SerializerFeature.DisableCircularReferenceDetect))
            }
        }.taskMap {
            ServiceFinderProxy.findService(IGatewayService::class.java)!!.distribute(it)
        }.map {
            val resp = JSON.parseObject(it.body, IBigData.LogRespBean::class.java)
            if (force && resp.status != 0) {
                throw IllegalStateException("log upload refused: ${resp.status} ${resp.info}")
            }
            resp
        }.toTask()
    }

    private fun clientInfo(): IBigData.LogInfo.ClientInfo {
        val packageService = ServiceFinderProxy.findService(IPackageService::class.java)
        val logEnv = if (isTest == true) "TEST"
        else ServiceFinderProxy.findService(IPackageInnerService::class.java)?.logEnv ?: "PRO"
        return IBigData.LogInfo.ClientInfo(
            device_id = ServiceFinderProxy.findService(IDeviceService::class.java)?.dcDeviceId ?: "",
            app_key = packageService?.appKey ?: "",
            game_id = packageService?.gameId ?: "",
            log_env = logEnv,
            sdk_version = packageService?.sdkVersion ?: "",
            app_version_code = AppUtils.getAppVersionCode().toInt(),
            app_version_name = AppUtils.getAppVersionName() ?: ""
        )
    }
}
