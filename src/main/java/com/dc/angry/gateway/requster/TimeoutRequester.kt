/*
 * Serves one route region's requests over its DCRPC long link. At construction it builds a
 * LonglinkWiringSelector from three inputs: the region's DCRPC source item, the given
 * TimeoutConfig and the SDK gateway log type. getWiringSelector then hands that same selector out
 * on every call.
 */
package com.dc.angry.gateway.requster

import com.dc.angry.abstraction.gateway.bean.GatewayRouteRegionData
import com.dc.angry.abstraction.gateway.bean.ProtocolType
import com.dc.angry.abstraction.gateway.exception.GatewayConnectException
import com.dc.angry.abstraction.gateway.newlog.NewDistributeLog
import com.dc.angry.abstraction.gateway.ping.TimeoutConfig
import com.dc.angry.abstraction.gateway.requester.BaseGatewayTcpRequester
import com.dc.angry.abstraction.gateway.selector.IRouteWiringSelector
import com.dc.angry.abstraction.gateway.transmitter.ITransmitter
import com.dc.angry.gateway.selector.LonglinkWiringSelector
import com.dc.angry.sdk_client.client.INClient

/**
 * Sends the SDK's requests of one region over its long link (DCRPC); each line is pinged within
 * timeoutConfig before it is connected.
 */
class TimeoutRequester(regionData: GatewayRouteRegionData, timeoutConfig: TimeoutConfig) : BaseGatewayTcpRequester(regionData) {

    /**
     * Created once per requester while the constructor runs; a region without DCRPC lines throws a
     * server-data GatewayConnectException here, so no requester exists without a selector.
     */
    private val wiringSelector = LonglinkWiringSelector(
        regionData.getSourceItem(ProtocolType.DCRPC)
            ?: throw GatewayConnectException.serverDataError("region ${regionData.regionName} has no DCRPC lines"),
        timeoutConfig,
        NewDistributeLog.GATEWAY_TYPE_SDK
    )

    override fun getWiringSelector(): IRouteWiringSelector<out ITransmitter<INClient>> {
        return wiringSelector
    }

    /**
     * Reports the SDK side rather than the game side, matching the SDK log type given to the
     * selector above.
     */
    override fun isGame(): Boolean {
        return false
    }
}
