/*
 * Chooses among the HTTPS lines in one region's wiring data. For a chosen host and port it builds
 * an HttpsTransmitter with the connect and request timeouts current in GatewayRouteManager.
 */
package com.dc.angry.gateway.selector

import com.dc.angry.abstraction.gateway.bean.GatewayProtocolWiringData
import com.dc.angry.abstraction.gateway.selector.AbsGatewayHttpWiringSelector
import com.dc.angry.abstraction.gateway.transmitter.AbsHttpTransmitter
import com.dc.angry.abstraction.gateway.transmitter.HttpsTransmitter
import com.dc.angry.gateway.manager.GatewayRouteManager

/**
 * Picks one HTTPS line of the SDK gateway.
 */
internal class HttpsWiringSelector(mWiringData: GatewayProtocolWiringData) : AbsGatewayHttpWiringSelector(mWiringData) {

    /**
     * Fetched from the manager on each read, not cached here, so later changes there reach
     * transmitters made after them.
     */
    override val connectTimeout: Int
        get() = GatewayRouteManager.instance.connectTimeout

    override val requestTimeout: Int
        get() = GatewayRouteManager.instance.requestTimeout

    override fun isGame(): Boolean {
        return false
    }

    /**
     * Takes both timeouts at creation time through the getters above.
     */
    override fun createTransmitter(host: String, port: String): AbsHttpTransmitter {
        return HttpsTransmitter(host, port, connectTimeout, requestTimeout)
    }
}
