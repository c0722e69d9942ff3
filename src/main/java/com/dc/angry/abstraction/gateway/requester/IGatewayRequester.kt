package com.dc.angry.abstraction.gateway.requester

import com.dc.angry.abstraction.gateway.bean.ProtocolType
import com.dc.angry.abstraction.gateway.bean.RouteWiringData
import com.dc.angry.abstraction.gateway.transmitter.ITransmitter
import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.api.interfaces.gateway.IGatewayNetworkChangeListener
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.ITask

/**
 * Sends the requests of one region over one protocol, through the transmitter its wiring selector
 * picked.
 */
interface IGatewayRequester {

    /** Releases the transmitter in use; the next request picks a new one. */
    fun destroyTransmitter()

    /** The line in use, or 0.0.0.0:0000 when there is none. */
    fun getInUseRouteWiringData(): RouteWiringData

    fun protocol(): ProtocolType

    fun getRegionId(): Int

    fun getRegionName(): String

    /** Picks a line and yields its transmitter with the milliseconds it took. */
    fun prepareTransmitter(): ITask<Tuple2<ITransmitter<*>, Long>>

    fun request(originInfo: IBaseGatewayService.GatewayRequestInfo): ITask<IBaseGatewayService.GatewayRespondInfo>

    /** Region, line and protocol as JSON text, for logs. */
    fun dump(): String

    /** The one listener told when the line connects or drops. */
    fun registerGatewayConnectListener(listener: IGatewayNetworkChangeListener)

    fun removeGatewayConnectListener()

    /** Whether the line is known to be up. */
    fun isConnectState(): Boolean

    fun setConnectState(state: Boolean)
}
