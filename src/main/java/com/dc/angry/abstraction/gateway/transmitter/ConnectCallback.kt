package com.dc.angry.abstraction.gateway.transmitter

import com.dc.angry.base.task.IAwait
import com.dc.angry.sdk_client.callback.IConnectCallback
import com.dc.angry.sdk_client.client.INClient

/**
 * Follows one connect of client for transmitter: the gateway's accept completes await with the
 * client, a failed connect fails it. A link dropped later only tells the transmitter.
 */
internal class ConnectCallback(
    private val transmitter: BaseTcpTransmitter,
    private val await: IAwait<INClient?>?,
    private val client: INClient
) : IConnectCallback {

    override fun onSocketConnected() {
        transmitter.noticeSocketConnected()
    }

    override fun onConnected() {
        transmitter.noticeGatewayConnected()
        await?.onSuccess(client)
    }

    override fun onDisconnected(e: Throwable) {
        transmitter.noticeDisconnected(e)
        await?.onError(e)
    }
}
