package com.dc.angry.sdk_client

import com.dc.angry.plugin_libs_ksc.KSNetMeta
import com.dc.angry.plugin_libs_ksc.KSecureValidation
import com.dc.angry.s_client.SClientExecutor
import com.dc.angry.sdk_client.GatewayProtobuf.GatewayMessage
import com.dc.angry.sdk_client.GatewayProtobuf.MessageType
import com.dc.angry.sdk_client.adapter.Message
import com.dc.angry.sdk_client.callback.IConnectCallback
import com.dc.angry.sdk_client.callback.IHeartbeatTicker
import com.dc.angry.sdk_client.callback.ISendCallback
import com.dc.angry.sdk_client.client.INClient
import com.dc.angry.sdk_client.client.NClient
import com.dc.angry.sdk_client.config.DataOperateConfig
import com.dc.angry.sdk_client.config.HeartbeatConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * NClient over SClientExecutor and DcTcpClient against a loopback gateway that speaks the framing:
 * handshake, a gateway heartbeat, and a chacha20 request echoed back.
 */
class NClientLoopbackTest {

    private val wireBodies = LinkedBlockingQueue<String>()

    @Test
    fun requestRoundTripsOverLoopback() {
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            thread(isDaemon = true) { serve(server.accept()) }
            val connected = CountDownLatch(1)
            val ticked = CountDownLatch(1)
            val client = NClient.Builder("127.0.0.1", server.localPort)
                .appKey("app")
                .gatewayKey("gw")
                .dataOperateConfig(DataOperateConfig(GatewayProtobuf.CompressType.NONE_COMPRESS, GatewayProtobuf.EncryptionType.CHAHCA20))
                .heartbeatConfig(HeartbeatConfig(false, object : IHeartbeatTicker {
                    override fun tick(client: INClient) = ticked.countDown()
                }))
                .withExecutor(::SClientExecutor)
                .build()
            client.connect(object : IConnectCallback {
                override fun onSocketConnected() {}
                override fun onConnected() = connected.countDown()
                override fun onDisconnected(e: Throwable) {}
            })
            assertTrue(connected.await(5, TimeUnit.SECONDS))
            assertTrue(client.isConnected)
            assertTrue(ticked.await(5, TimeUnit.SECONDS))

            val replies = LinkedBlockingQueue<Any>()
            client.sendData(Message("svc", "echo", "hello".toByteArray(), false), object : ISendCallback {
                override fun onSuccess(message: Message) { replies.add(message) }
                override fun onFailed(e: Throwable) { replies.add(e) }
            })
            val reply = replies.poll(5, TimeUnit.SECONDS) as Message
            assertEquals("svc/echo:hello", String(reply.body))
            assertEquals("1", reply.header["Gw-Code"])
            assertNotEquals("hello", wireBodies.poll(5, TimeUnit.SECONDS))
            client.disconnect()
            assertTrue(!client.isConnected)
        }
    }

    /**
     * The gateway: accepts the handshake only with the right keys, sends one heartbeat, and answers
     * each request with "service/path:body", decrypted and encrypted again with KS.
     */
    private fun serve(socket: Socket) {
        socket.use {
            val input = DataInputStream(it.getInputStream())
            val output = DataOutputStream(it.getOutputStream())
            fun send(message: GatewayMessage) {
                val bytes = message.toByteArray()
                output.writeInt(bytes.size)
                output.write(bytes)
                output.flush()
            }
            try {
                while (true) {
                    val packet = ByteArray(input.readInt()).also { bytes -> input.readFully(bytes) }
                    val request = GatewayMessage.parseFrom(packet)
                    val reply = GatewayMessage.newBuilder().setSeq(request.seq)
                    when (request.type) {
                        MessageType.HANDSHAKE -> {
                            val ok = request.appKey == "app" && request.gatewayKey == "gw"
                            send(reply.setType(MessageType.HANDSHAKE).putAllHeader(mapOf("Gw-Code" to if (ok) "1" else "0")).build())
                            send(GatewayMessage.newBuilder().setType(MessageType.HEARTBEAT).build())
                        }
                        MessageType.REQUEST -> {
                            wireBodies.add(String(request.body))
                            val plain = KSNetMeta(request.body, request.timestamp).also { meta -> KSecureValidation.GET().flip(meta) }
                            val sealed = KSNetMeta("${request.service}/${request.path}:${String(plain.dt)}".toByteArray())
                                .also { meta -> KSecureValidation.GET().flip(meta) }
                            send(reply.setType(MessageType.RESPONSE).putAllHeader(mapOf("Gw-Code" to "1"))
                                .setBody(sealed.dt).setEncryptionType(GatewayProtobuf.EncryptionType.CHAHCA20)
                                .setTimestamp(sealed.ct).build())
                        }
                        else -> {}
                    }
                }
            } catch (e: IOException) {
                // the client hung up
            }
        }
    }
}
