package com.dc.angry.abstraction.gateway.transmitter

import com.dc.angry.abstraction.gateway.transmitter.okhttp.HttpsHeartBeat
import com.dc.angry.abstraction.gateway.transmitter.okhttp.IOkHttpClientTransmitter
import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker

abstract class AbsHttpTransmitter(
    host: String,
    port: String
) : AbsTransmitter<Unit>(host, port) {

    internal val okHttpHeartBeat: HttpsHeartBeat
    /**
     * Looked up when the transmitter is made, so the subclass checks of isGame can start the
     * heartbeat; null only while no IGatewayService is registered.
     */
    var mGatewayService: IGatewayService? = ServiceFinderProxy.findService(IGatewayService::class.java)

    init {
        // the gateway service is looked up lazily on first heartbeat use
        okHttpHeartBeat = HttpsHeartBeat({
            if (mGatewayService == null) {
                mGatewayService = ServiceFinderProxy.findService(IGatewayService::class.java)
            }
            // Throws if no IGatewayService is found. The field then stays null, so the next call
            // looks it up again.
            mGatewayService!!
        }, host to port)
    }

    override fun prepare(): ITask<Unit> {
        return Tasker.success(Unit)
    }

    abstract val okHttpClient: IOkHttpClientTransmitter
    abstract fun transmitStart()
    abstract fun interruptStart()

    override fun transmit(info: IBaseGatewayService.GatewayRequestInfo): ITask<IBaseGatewayService.GatewayRespondInfo> {
        // The subclass hook runs before the request is issued.
        transmitStart()
        return okHttpClient.request(host, port, info)
    }

    fun interrupt() {
        interruptStart()
    }
}
