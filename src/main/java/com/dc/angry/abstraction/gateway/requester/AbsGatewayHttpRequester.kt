/*
 * Binds the generic requester to HTTP transports by holding at most one AbsHttpTransmitter and
 * returning the wiring selector it was built with. On each update it interrupts and drops the
 * previous transmitter before storing the new one.
 */
package com.dc.angry.abstraction.gateway.requester

import com.dc.angry.abstraction.gateway.bean.GatewayRouteRegionData
import com.dc.angry.abstraction.gateway.selector.AbsGatewayHttpWiringSelector
import com.dc.angry.abstraction.gateway.selector.IRouteWiringSelector
import com.dc.angry.abstraction.gateway.transmitter.AbsHttpTransmitter
import com.dc.angry.abstraction.gateway.transmitter.ITransmitter

abstract class AbsGatewayHttpRequester(
    mRegionData: GatewayRouteRegionData,
    private val mWiringSelector: AbsGatewayHttpWiringSelector
) : AbstractGatewayRequester<Unit>(mRegionData) {

    private var mTransmitter: AbsHttpTransmitter? = null

    override fun destroyTransmitter() {
        mTransmitter?.interrupt()
        mTransmitter = null
    }

    override fun getTransmitter(): ITransmitter<Unit>? {
        return mTransmitter
    }

    override fun getWiringSelector(): IRouteWiringSelector<out ITransmitter<Unit>> {
        return mWiringSelector
    }

    override fun updateTransmitter(transmitter: ITransmitter<Unit>) {
        destroyTransmitter()
        // The cast throws ClassCastException for any transmitter that is not an
        // AbsHttpTransmitter, and by then the old one has already been released.
        mTransmitter = transmitter as AbsHttpTransmitter
    }
}
