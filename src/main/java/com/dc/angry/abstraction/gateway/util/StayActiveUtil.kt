package com.dc.angry.abstraction.gateway.util

import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.common.NetworkUtils
import com.dc.angry.utils.log.Agl

/**
 * 保活: when a long link has gone quiet, sends a healthcheck through the gateway service, which
 * finds out whether the line still answers and reconnects it when it does not.
 */
object StayActiveUtil {

    @JvmStatic
    fun stayActive() {
        if (!NetworkUtils.isConnected()) {
            Agl.lm("用户网络不可用, 不做保活连接")
            return
        }
        val service = ServiceFinderProxy.findService(IGatewayService::class.java) ?: return
        val healthCheck = IBaseGatewayService.GatewayRequestInfo()
        healthCheck.servicePath = "healthcheck"
        service.distribute(healthCheck).await(Tasker.StubAwait())
    }
}
