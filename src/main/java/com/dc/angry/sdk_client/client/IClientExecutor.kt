package com.dc.angry.sdk_client.client

import com.dc.angry.sdk_client.GatewayProtobuf

/**
 * Moves whole GatewayMessages over one link; NClient builds one per connect.
 */
interface IClientExecutor {
    fun connect(): IConnectFuture

    fun registerDataReceiver(receiver: IClientReceiver)

    fun monitorMissingPacket(monitor: IMissingPacketMonitor)

    fun write(data: GatewayProtobuf.GatewayMessage)

    fun writeWithSync(data: GatewayProtobuf.GatewayMessage)

    /**
     * Closes the link for good; nothing is reported after it.
     */
    fun release()
}
