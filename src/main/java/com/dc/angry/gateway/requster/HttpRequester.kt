/*
 * Serves one route region's requests over DCDN. The constructor takes the region's DCDN source
 * item and hands it to an HttpWiringSelector. If the region has no such item, it throws a
 * server-data GatewayConnectException and no requester is built.
 */
package com.dc.angry.gateway.requster

import com.dc.angry.abstraction.gateway.bean.GatewayRouteRegionData
import com.dc.angry.abstraction.gateway.bean.ProtocolType
import com.dc.angry.abstraction.gateway.exception.GatewayConnectException
import com.dc.angry.abstraction.gateway.requester.AbsGatewayHttpRequester
import com.dc.angry.gateway.selector.HttpWiringSelector

/**
 * Sends the SDK's requests of one region over its DCDN lines.
 */
class HttpRequester(regionData: GatewayRouteRegionData) : AbsGatewayHttpRequester(
    regionData,
    HttpWiringSelector(regionData.getSourceItem(ProtocolType.DCDN)
        ?: throw GatewayConnectException.serverDataError("region ${regionData.regionName} has no DCDN lines"))
) {
    /**
     * Volatile so a flag written by setConnectState on one thread is seen by isConnectState on
     * another; false until first set.
     */
    @Volatile
    private var connectState = false

    override fun protocol(): ProtocolType {
        return ProtocolType.DCDN
    }

    override fun isGame(): Boolean {
        return false
    }

    override fun isConnectState(): Boolean {
        return connectState
    }

    override fun setConnectState(state: Boolean) {
        connectState = state
    }
}
