package com.dc.angry.sdk_client.client

import com.dc.angry.sdk_client.GatewayProtobuf

/**
 * Hears what an IClientExecutor's link brings in.
 */
interface IClientReceiver {
    fun onReceive(message: GatewayProtobuf.GatewayMessage)

    /**
     * The link was lost from the other side or by an IO error.
     */
    fun onDisconnected(e: Throwable)
}
