package com.dc.angry.sdk_client.client

import com.dc.angry.sdk_client.adapter.Message
import com.dc.angry.sdk_client.callback.IConnectCallback
import com.dc.angry.sdk_client.callback.ISendCallback

interface INClient {
    /**
     * True from the gateway's handshake reply until the link is lost or dropped.
     */
    val isConnected: Boolean

    fun connect(callback: IConnectCallback)

    /**
     * Closes the link; requests still waiting fail.
     */
    fun disconnect()

    /**
     * A null callback sends without waiting for a reply, as one-way messages do.
     */
    fun sendData(message: Message, callback: ISendCallback?)
}
