/*
 * Gateway client whose connect runs on a WORKER thread. That thread waits for the socket,
 * registers the handshake's seq in waiting, then writes the HANDSHAKE. That reply, like each
 * RESPONSE, comes back through onReceive and reply, which claim the waiting entry by seq and
 * decode the body. Each waiting entry also holds a TIMER task that fails its callback when no
 * reply comes. The executor field names the current link. Callbacks and drop compare against it,
 * so events from a replaced or dropped link are ignored. drop is the one place that tears a link
 * down.
 */
package com.dc.angry.sdk_client.client

import com.dc.angry.sdk_client.GatewayProtobuf
import com.dc.angry.sdk_client.GatewayProtobuf.GatewayMessage
import com.dc.angry.sdk_client.GatewayProtobuf.MessageType
import com.dc.angry.sdk_client.adapter.Message
import com.dc.angry.sdk_client.auxilliary.IDataOperator
import com.dc.angry.sdk_client.auxilliary.PayloadOperator
import com.dc.angry.sdk_client.callback.IConnectCallback
import com.dc.angry.sdk_client.callback.ISendCallback
import com.dc.angry.sdk_client.callback.IUnknownErrorHandler
import com.dc.angry.sdk_client.config.DataOperateConfig
import com.dc.angry.sdk_client.config.HeartbeatConfig
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * The gateway's TCP client. connect opens a link through a new IClientExecutor and sends a
 * HANDSHAKE with the app key, gateway key and body types; a HANDSHAKE reply whose Gw-Code is
 * absent or "1" makes it connected. Requests carry a seq that their RESPONSE repeats; one must
 * come within writeTimeout + readTimeout.
 */
class NClient private constructor(builder: Builder) : INClient, IClientReceiver {

    private val host = builder.host
    private val port = builder.port
    /**
     * All timeouts are kept as milliseconds in Long form, ready for the scheduler and await.
     */
    private val readTimeout = builder.readTimeout.toLong()
    private val writeTimeout = builder.writeTimeout.toLong()
    private val connectTimeout = builder.connectTimeout.toLong()
    private val dataOperateConfig = builder.dataOperateConfig
    private val unknownErrorHandler = builder.unknownErrorHandler
    private val appKey = builder.appKey
    private val gatewayKey = builder.gatewayKey
    private val heartbeatConfig = builder.heartbeatConfig
    /**
     * Construction throws IllegalArgumentException when withExecutor was not called.
     */
    private val executorFactory = requireNotNull(builder.executorFactory) { "withExecutor is required" }
    private val missingPacketMonitor = builder.missingPacketMonitor

    /**
     * Pairs the callback with its timer task, so a reply can cancel the timeout.
     */
    private class Waiting(val callback: ISendCallback, val timeout: ScheduledFuture<*>)

    /**
     * Keyed by seq. Reply, timeout and drop each call remove first and act only on what they got,
     * so whichever comes first answers the callback, and only once.
     */
    private val waiting = ConcurrentHashMap<Int, Waiting>()
    /**
     * Shared by handshakes and requests. The first id is 1, so seq 0, which the wire leaves out,
     * is not used at first.
     */
    private val seq = AtomicInteger()

    /**
     * Volatile because the worker, timer and receiver threads all read it.
     */
    @Volatile
    private var executor: IClientExecutor? = null

    @Volatile
    private var connectCallback: IConnectCallback? = null

    @Volatile
    private var gatewayConnected = false

    /**
     * Only read and written inside the synchronized gatewayConnected and drop.
     */
    private var heartbeat: ScheduledFuture<*>? = null

    /**
     * True only after an accepted handshake and before the next drop.
     */
    override val isConnected: Boolean
        get() = gatewayConnected && executor != null

    override fun connect(callback: IConnectCallback) {
        // Any earlier link is dropped first, and its waiting requests fail with "client
        // disconnected".
        disconnect()
        val executor = executorFactory(host, port)
        // The receiver and monitor are registered before the link opens.
        executor.registerDataReceiver(this)
        missingPacketMonitor?.let { executor.monitorMissingPacket(it) }
        // Set before the worker starts; this is the instance the later identity checks compare
        // with.
        this.executor = executor
        connectCallback = callback
        WORKER.execute {
            try {
                // Blocks this worker thread for up to connectTimeout.
                executor.connect().await(connectTimeout)
            } catch (e: IOException) {
                fail(executor, callback, e)
                return@execute
            }
            // A disconnect or another connect during the wait replaced the executor. This attempt
            // reports and stops without touching the new link.
            if (this.executor !== executor) {
                callback.onDisconnected(IOException("client disconnected while connecting"))
                return@execute
            }
            callback.onSocketConnected()
            val id = seq.incrementAndGet()
            // The handshake waits readTimeout only, not writeTimeout plus readTimeout.
            expect(id, readTimeout, object : ISendCallback {
                override fun onSuccess(message: Message) {
                    val code = message.header["Gw-Code"]
                    // A Gw-Code of "1" or no Gw-Code is accepted. Any other value, e.g. "0", drops
                    // the link and reports Gw-Info.
                    if (code != null && code != "1") {
                        fail(executor, callback, IOException("gateway refused the handshake, code: $code, info: ${message.header["Gw-Info"]}"))
                    } else if (gatewayConnected(executor)) {
                        callback.onConnected()
                    }
                }

                override fun onFailed(e: Throwable) = fail(executor, callback, e)
            })
            // The reply is expected before the write, so even an immediate reply finds its waiting
            // entry.
            executor.writeWithSync(
                GatewayMessage.newBuilder()
                    .setType(MessageType.HANDSHAKE)
                    .setSeq(id)
                    .setAppKey(appKey)
                    .setGatewayKey(gatewayKey)
                    .setCompressType(dataOperateConfig.compressType)
                    .setEncryptionType(dataOperateConfig.encryptionType)
                    .setTimestamp(System.currentTimeMillis())
                    .build()
            )
        }
    }

    /**
     * Drops the link without telling the connect callback; a connect still under way fails.
     */
    override fun disconnect() {
        // With no current link there is nothing to drop.
        val executor = this.executor ?: return
        drop(executor, IOException("client disconnected"))
    }

    override fun sendData(message: Message, callback: ISendCallback?) {
        val executor = this.executor
        // Fails at once, before any encoding. With a null callback, the message is silently not
        // sent.
        if (!gatewayConnected || executor == null) {
            callback?.onFailed(IOException("not connected to $host:$port"))
            return
        }
        val id = seq.incrementAndGet()
        // The payload carries the seq and receives the timestamp PayloadOperator sets, which goes
        // out as field 9.
        val payload = IDataOperator.Payload(id)
        val body = try {
            PayloadOperator(dataOperateConfig.compressType, dataOperateConfig.encryptionType, true)
                .operate(message.body, payload)
        } catch (e: IOException) {
            callback?.onFailed(e)
            return
        }
        // Registered before the write. With defaults the timeout is 15000 + 15000 = 30000 ms. A
        // null callback registers nothing, so no timeout runs.
        callback?.let { expect(id, writeTimeout + readTimeout, it) }
        executor.write(
            GatewayMessage.newBuilder()
                .setType(if (message.isOneWay) MessageType.ONE_WAY else MessageType.REQUEST)
                .setSeq(id)
                .setService(message.service)
                .setPath(message.path)
                .putAllHeader(message.header)
                .setBody(body)
                .setCompressType(dataOperateConfig.compressType)
                .setEncryptionType(dataOperateConfig.encryptionType)
                .setTimestamp(payload.timestamp)
                .build()
        )
    }

    override fun onReceive(message: GatewayMessage) {
        try {
            when (message.type) {
                MessageType.HEARTBEAT -> {
                    // When the client sends no heartbeats of its own, it answers each gateway
                    // heartbeat with one. When active, the timer sends them instead.
                    if (heartbeatConfig?.isActive != true) {
                        executor?.writeWithSync(heartbeatMessage())
                    }
                    heartbeatConfig?.ticker?.tick(this)
                }
                // Handshake replies are matched by seq just like responses.
                MessageType.RESPONSE, MessageType.HANDSHAKE -> reply(message)
                else -> throw IOException("unexpected ${message.type} from gateway $host:$port")
            }
        } catch (e: Throwable) {
            // Errors here, including ones thrown by request callbacks inside reply, go to the
            // handler. They are lost when no handler is set.
            unknownErrorHandler?.onUnknownError(e)
        }
    }

    /**
     * Before the handshake reply, the failed handshake tells the connect callback instead.
     */
    override fun onDisconnected(e: Throwable) {
        // A link already dropped by disconnect or a failed connect reports nothing more.
        val executor = this.executor ?: return
        val callback = connectCallback
        // Read before drop, which resets it to false.
        val wasConnected = gatewayConnected
        // Before the handshake, drop fails the handshake's waiting entry, and its onFailed reaches
        // fail. drop there returns false, but fail still calls onDisconnected, so the callback
        // hears exactly once.
        if (drop(executor, e) && wasConnected) {
            callback?.onDisconnected(e)
        }
    }

    private fun reply(message: GatewayMessage) {
        // The atomic remove claims the entry against the timer and drop.
        val waiting = this.waiting.remove(message.seq)
        if (waiting == null) {
            missingPacketMonitor?.missed(IMissingPacketMonitor.TYPE_LATE_REPLY,
                "${message.type} ${message.seq} from $host:$port came with no request waiting")
            return
        }
        // cancel(false) does not interrupt. A timeout task already running finds the entry gone
        // and does nothing.
        waiting.timeout.cancel(false)
        val body = try {
            // Decoded with the message's own compression, encryption and timestamp, not the
            // client's config.
            PayloadOperator(message.compressType, message.encryptionType, false)
                .operate(message.body, IDataOperator.Payload(message.seq, message.timestamp))
        } catch (e: IOException) {
            waiting.callback.onFailed(e)
            return
        }
        // The header is copied into a mutable HashMap, since the message's map is unmodifiable.
        waiting.callback.onSuccess(Message(message.service, message.path, body, false, HashMap(message.headerMap)))
    }

    private fun expect(id: Int, timeoutMillis: Long, callback: ISendCallback) {
        // One timer thread runs every timeout and heartbeat.
        val timeout = TIMER.schedule({
            waiting.remove(id)?.let {
                missingPacketMonitor?.missed(IMissingPacketMonitor.TYPE_NO_REPLY,
                    "packet $id to $host:$port got no reply in $timeoutMillis ms")
                it.callback.onFailed(SocketTimeoutException("no reply from $host:$port in $timeoutMillis ms"))
            }
        }, timeoutMillis, TimeUnit.MILLISECONDS)
        waiting[id] = Waiting(callback, timeout)
    }

    /**
     * Marks the handshake done and starts client heartbeats, if executor is still the current one.
     */
    @Synchronized
    private fun gatewayConnected(executor: IClientExecutor): Boolean {
        // A handshake reply from a link already dropped or replaced changes nothing.
        if (this.executor !== executor) {
            return false
        }
        gatewayConnected = true
        if (heartbeatConfig?.isActive == true) {
            // The first heartbeat goes out 5000 ms after the handshake, then every 5000 ms until
            // drop cancels it.
            heartbeat = TIMER.scheduleAtFixedRate({ executor.writeWithSync(heartbeatMessage()) },
                HEARTBEAT_INTERVAL, HEARTBEAT_INTERVAL, TimeUnit.MILLISECONDS)
        }
        return true
    }

    private fun heartbeatMessage(): GatewayMessage {
        return GatewayMessage.newBuilder()
            .setType(MessageType.HEARTBEAT)
            .setTimestamp(System.currentTimeMillis())
            .build()
    }

    private fun fail(executor: IClientExecutor, callback: IConnectCallback, e: Throwable) {
        // Calls the callback even when drop returns false because the link was already gone.
        drop(executor, e)
        callback.onDisconnected(e)
    }

    /**
     * Releases executor if it is still the current one and fails every waiting request with e;
     * false if it was not.
     */
    private fun drop(executor: IClientExecutor, e: Throwable): Boolean {
        // Only the field swaps hold the lock. Release and the callbacks run outside it, so
        // callback code never runs while the lock is held.
        synchronized(this) {
            if (this.executor !== executor) {
                return false
            }
            this.executor = null
            connectCallback = null
            gatewayConnected = false
            heartbeat?.cancel(false)
            heartbeat = null
        }
        executor.release()
        // Iterates over a copy of the keys. Each remove claims its entry, so a timeout firing at
        // the same moment cannot call the same callback again.
        for (id in ArrayList(waiting.keys)) {
            waiting.remove(id)?.let {
                it.timeout.cancel(false)
                it.callback.onFailed(e)
            }
        }
        return true
    }

    class Builder(internal val host: String, internal val port: Int) {
        /**
         * Defaults are 15 s read, 15 s write and 10 s connect.
         */
        internal var readTimeout = 15000
        internal var writeTimeout = 15000
        internal var connectTimeout = 10000
        /**
         * By default bodies travel uncompressed and unencrypted.
         */
        internal var dataOperateConfig = DataOperateConfig(
            GatewayProtobuf.CompressType.NONE_COMPRESS, GatewayProtobuf.EncryptionType.ENCRYPTION)
        internal var unknownErrorHandler: IUnknownErrorHandler? = null
        /**
         * A null key reaches the builder as "" through setAppKey and setGatewayKey, and is then
         * left out of the handshake.
         */
        internal var appKey: String? = null
        internal var gatewayKey: String? = null
        internal var heartbeatConfig: HeartbeatConfig? = null
        internal var executorFactory: ((String, Int) -> IClientExecutor)? = null
        internal var missingPacketMonitor: IMissingPacketMonitor? = null

        /** Milliseconds. */
        fun readTimeout(millis: Int) = apply { readTimeout = millis }

        /** Milliseconds. */
        fun writeTimeout(millis: Int) = apply { writeTimeout = millis }

        /** Milliseconds. */
        fun connectTimeout(millis: Int) = apply { connectTimeout = millis }

        fun dataOperateConfig(config: DataOperateConfig) = apply { dataOperateConfig = config }

        fun unknownErrorHandler(handler: IUnknownErrorHandler) = apply { unknownErrorHandler = handler }

        fun appKey(appKey: String?) = apply { this.appKey = appKey }

        fun gatewayKey(gatewayKey: String?) = apply { this.gatewayKey = gatewayKey }

        fun heartbeatConfig(config: HeartbeatConfig) = apply { heartbeatConfig = config }

        /**
         * Builds the executor of each connect from host and port.
         */
        fun withExecutor(factory: (String, Int) -> IClientExecutor) = apply { executorFactory = factory }

        fun monitorMissingPacket(monitor: IMissingPacketMonitor) = apply { missingPacketMonitor = monitor }

        fun build() = NClient(this)
    }

    companion object {
        /** Client-sent heartbeats come this often, under the 10 s the gateway layer waits. */
        private const val HEARTBEAT_INTERVAL = 5000L

        /**
         * Daemon threads, so neither pool keeps the JVM alive.
         */
        private val TIMER = Executors.newSingleThreadScheduledExecutor { r ->
            Thread(r, "nclient-timer").apply { isDaemon = true }
        }

        /**
         * A cached pool gives each concurrent connect its own thread.
         */
        private val WORKER = Executors.newCachedThreadPool { r ->
            Thread(r, "nclient-connect").apply { isDaemon = true }
        }
    }
}
