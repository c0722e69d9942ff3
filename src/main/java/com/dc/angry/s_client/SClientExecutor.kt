/*
 * Keeps one TCP link to a gateway host for GatewayMessage protobufs. connect hands a ConnectTask
 * to a worker thread and returns an SConnectFuture. The task installs its client in mTcpClient
 * only if the future is still open and the executor not released. Incoming packets are parsed and
 * passed to the registered receiver, unreadable ones go to the missing-packet monitor, and a lost
 * link is reported. Callbacks from a client that is no longer mTcpClient are ignored. release sets
 * a flag and drops the client and callbacks, so a connect still in flight closes its own socket.
 */
package com.dc.angry.s_client

import com.dc.angry.sdk_client.GatewayProtobuf
import com.dc.angry.sdk_client.client.IClientExecutor
import com.dc.angry.sdk_client.client.IClientReceiver
import com.dc.angry.sdk_client.client.IConnectFuture
import com.dc.angry.sdk_client.client.IMissingPacketMonitor
import com.vilyever.socketclient.DcTcpClient
import com.vilyever.socketclient.util.ThreadExecTool
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class SClientExecutor(private val host: String, private val port: Int) : IClientExecutor {

    /**
     * Written by the ConnectTask worker thread, read by write callers and listener callbacks.
     */
    @Volatile
    private var mTcpClient: DcTcpClient? = null

    private var receive: IClientReceiver? = null

    private var missingPacketMonitor: IMissingPacketMonitor? = null

    @Volatile
    private var isReleased = AtomicBoolean(false)


    override fun connect(): IConnectFuture {
        val connectFuture = SConnectFuture()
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

    /**
     * When mTcpClient is null, before a connect succeeds or after release, nothing is sent.
     */
    override fun write(data: GatewayProtobuf.GatewayMessage) {
        // 使用TCP发送，直接发送buff(无前缀)即可
        mTcpClient?.send(data.toByteArray())
    }

    override fun writeWithSync(data: GatewayProtobuf.GatewayMessage) {
        write(data)
    }

    override fun release() {
        // The flag is set first so that a ConnectTask finishing at the same time closes its
        // client, and the onDisconnected fired by this disconnect is not forwarded.
        isReleased.set(true)
        mTcpClient?.disconnect()
        mTcpClient = null
        receive = null
        missingPacketMonitor = null
    }

    /**
     * Opens the socket off the caller's thread. The client becomes mTcpClient unless the executor
     * was released or the future gave up meanwhile; then it is closed again. Packets and the loss
     * of the link reach the receiver only while the client is mTcpClient.
     */
    class ConnectTask(private val executor: SClientExecutor, private val future: SConnectFuture) : Runnable {
        override fun run() {
            val client = DcTcpClient(executor.host, executor.port, object : DcTcpClient.Listener {
                override fun onReceive(client: DcTcpClient, packet: ByteArray) {
                    // Packets from a replaced or released client are dropped.
                    if (client !== executor.mTcpClient) return
                    val message = try {
                        GatewayProtobuf.GatewayMessage.parseFrom(packet)
                    } catch (e: IOException) {
                        // A packet that fails to parse is reported as TYPE_BROKEN with its size
                        // and address, and is not delivered.
                        executor.missingPacketMonitor?.missed(IMissingPacketMonitor.TYPE_BROKEN,
                            "unreadable packet of ${packet.size} bytes from ${executor.host}:${executor.port}: ${e.message}")
                        return
                    }
                    executor.receive?.onReceive(message)
                }

                override fun onDisconnected(client: DcTcpClient, cause: IOException) {
                    // Both checks keep the disconnects caused by release, or by a superseded
                    // client, from reaching the receiver.
                    if (client === executor.mTcpClient && !executor.isReleased.get()) {
                        executor.receive?.onDisconnected(cause)
                    }
                }
            })
            try {
                // On failure, the future takes the IOException and mTcpClient stays untouched.
                client.connect(0)
            } catch (e: IOException) {
                future.complete(e)
                return
            }
            // Published before the future completes, so a caller returning from await can already
            // write.
            executor.mTcpClient = client
            // If the executor was released or await already gave up, the client is rolled back.
            // mTcpClient is cleared only if it still holds this client, since another task may
            // have replaced it.
            if (executor.isReleased.get() || !future.complete(null)) {
                if (executor.mTcpClient === client) executor.mTcpClient = null
                client.disconnect()
            }
        }
    }

    /**
     * Completes once: with null when the socket is open, else with why not. A wait that times out
     * completes it with the timeout, so a socket that opens later is closed.
     */
    class SConnectFuture : IConnectFuture {
        private val latch = CountDownLatch(1)
        private val done = AtomicBoolean(false)

        @Volatile
        private var error: IOException? = null

        /**
         * Only the first caller wins. For example, when await times out first, complete(timeout)
         * returns true, the task's later complete(null) returns false and the task closes its
         * socket.
         */
        fun complete(error: IOException?): Boolean {
            if (!done.compareAndSet(false, true)) return false
            this.error = error
            latch.countDown()
            return true
        }

        override fun await(timeoutMillis: Long) {
            try {
                // If completing with the timeout loses the race, the task has just completed. The
                // wait for its countdown ensures that error then holds the task's result.
                if (!latch.await(timeoutMillis, TimeUnit.MILLISECONDS)
                    && !complete(SocketTimeoutException("connect timed out after $timeoutMillis ms"))) {
                    latch.await()
                }
            } catch (e: InterruptedException) {
                // An interrupted wait becomes an InterruptedIOException, unless a result was
                // already set.
                complete(InterruptedIOException("connect interrupted"))
            }
            // A null error means the socket opened and await returns normally.
            error?.let { throw it }
        }
    }
}
