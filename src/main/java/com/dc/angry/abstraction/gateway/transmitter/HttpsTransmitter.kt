/*
 * Sends gateway requests over HTTPS through an OkHttp client transmitter built with the given
 * timeouts. When the gateway service reports a non-game mode, each transmit interrupts the
 * heartbeat and interrupt restarts it.
 */
package com.dc.angry.abstraction.gateway.transmitter

import com.dc.angry.abstraction.gateway.bean.ProtocolType
import com.dc.angry.abstraction.gateway.transmitter.okhttp.IOkHttpClientTransmitter
import com.dc.angry.abstraction.gateway.transmitter.okhttp.OkHttpClientTransmitter

class HttpsTransmitter(
    httpsHost: String,
    httpsPort: String,
    connectTimeout: Int,
    requestTimeout: Int
) : AbsHttpTransmitter(httpsHost, httpsPort) {

    /**
     * Built during construction; getProtocolType() returns a constant, so it is safe to call from
     * this initializer.
     */
    private val transmitter: IOkHttpClientTransmitter =
        OkHttpClientTransmitter.getOkHttpClientTransmitter(getProtocolType(), connectTimeout, requestTimeout)

    override val okHttpClient: IOkHttpClientTransmitter
        get() = transmitter

    override fun getProtocolType(): ProtocolType {
        return ProtocolType.HTTPS
    }

    override fun transmitStart() {
        // A null service fails the false test, so the heartbeat is untouched until the service is
        // found.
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
