/*
 * Sends gateway requests over HTTP to a DCDN host through an OkHttp client transmitter built with
 * the given timeouts. When the gateway service reports a non-game mode, each transmit interrupts
 * the heartbeat and interrupt restarts it.
 */
package com.dc.angry.abstraction.gateway.transmitter

import com.dc.angry.abstraction.gateway.bean.ProtocolType
import com.dc.angry.abstraction.gateway.transmitter.okhttp.IOkHttpClientTransmitter
import com.dc.angry.abstraction.gateway.transmitter.okhttp.OkHttpClientTransmitter

class DCDNTransmitter(
    dCdnHost: String,
    dCdnPort: String,
    connectTimeout: Int,
    requestTimeout: Int
) : AbsHttpTransmitter(dCdnHost, dCdnPort) {

    /**
     * Built during construction; getProtocolType() is safe to call here because it returns a
     * constant.
     */
    private val transmitter: IOkHttpClientTransmitter =
        OkHttpClientTransmitter.getOkHttpClientTransmitter(getProtocolType(), connectTimeout, requestTimeout)

    override val okHttpClient: IOkHttpClientTransmitter
        get() = transmitter

    override fun getProtocolType(): ProtocolType {
        return ProtocolType.DCDN
    }

    override fun transmitStart() {
        // A missing gateway service gives null, not false, so the heartbeat is left alone.
        if (mGatewayService?.isGame == false) {
            okHttpHeartBeat.interrupt()
        }
    }

    override fun interruptStart() {
        if (mGatewayService?.isGame == false) {
            okHttpHeartBeat.start()
        }
    }
}
