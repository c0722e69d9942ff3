package com.dc.angry.s_client

import com.dc.angry.sdk_client.GatewayProtobuf
import com.dc.angry.sdk_client.client.IClientExecutor
import com.dc.angry.sdk_client.client.IClientReceiver
import com.dc.angry.sdk_client.client.IConnectFuture
import com.dc.angry.sdk_client.client.IMissingPacketMonitor
import com.vilyever.socketclient.DcTcpClient
import com.vilyever.socketclient.util.ThreadExecTool
import java.util.concurrent.atomic.AtomicBoolean

class SClientExecutor(private val host: String, private val port: Int) : IClientExecutor {

    private var mTcpClient: DcTcpClient? = null

    private var receive: IClientReceiver? = null

    private var missingPacketMonitor: IMissingPacketMonitor? = null

    @Volatile
    private var isReleased = AtomicBoolean(false)


    override fun connect(): IConnectFuture {
        val connectFuture = SConnectFuture()
        // Any existing connection is dropped first so two clients never coexist; the new connect
        // runs asynchronously and completes the returned future later.
        mTcpClient?.disconnect()
        ThreadExecTool.getInstance().exec(ConnectTask(this, connectFuture))
        return connectFuture
    }

    override fun registerDataReceiver(receiver: IClientReceiver) {
        this.receive = receiver
    }

    override fun monitorMissingPacket(monitor: IMissingPacketMonitor) {
        this.missingPacketMonitor = monitor
    }

    override fun write(data: GatewayProtobuf.GatewayMessage) {
        // 使用TCP发送，直接发送buff(无前缀)即可
        mTcpClient?.send(data.toByteArray())
    }

    /**
     * TCP has no separate synchronous path, so this is the same as write.
     */
    override fun writeWithSync(data: GatewayProtobuf.GatewayMessage) {
        write(data)
    }

    /**
     * After release, write does nothing and the old receiver and monitor are no longer referenced.
     */
    override fun release() {
        isReleased.set(true)
        mTcpClient?.disconnect()
        mTcpClient = null
        receive = null
        missingPacketMonitor = null
    }
}
