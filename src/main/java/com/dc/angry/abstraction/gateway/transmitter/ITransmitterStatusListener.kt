package com.dc.angry.abstraction.gateway.transmitter

/**
 * Hears a long-link transmitter's socket open, its gateway accept the link, and the link drop.
 */
interface ITransmitterStatusListener {
    fun onDisconnected(transmitter: ITransmitter<*>, reason: Throwable)

    fun onGatewayConnected(transmitter: ITransmitter<*>)

    fun onSocketConnected(transmitter: ITransmitter<*>)
}
