/*
 * Runs NClient end to end against BackendServer's TCP port, with SClientExecutor as its executor.
 * A route for "svc/echo" answers with the request's text and records the headers it received, so
 * the test checks both the reply and how the request was marked on the wire. Latches wait for the
 * connect callback and for the first heartbeat tick. Then one Message is sent, and its reply or
 * error is taken from a queue. The test ends by disconnecting and checking that isConnected is
 * false.
 */
package com.dc.angry.sdk_client

import com.alibaba.fastjson.JSONObject
import com.dc.angry.s_client.SClientExecutor
import com.dc.angry.sdk_client.adapter.Message
import com.dc.angry.sdk_client.callback.IConnectCallback
import com.dc.angry.sdk_client.callback.IHeartbeatTicker
import com.dc.angry.sdk_client.callback.ISendCallback
import com.dc.angry.sdk_client.client.INClient
import com.dc.angry.sdk_client.client.NClient
import com.dc.angry.sdk_client.config.DataOperateConfig
import com.dc.angry.sdk_client.config.HeartbeatConfig
import com.dc.angry.stub.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * NClient over SClientExecutor and DcTcpClient against the backend stand-in's TCP line: handshake,
 * a gateway heartbeat, and a chacha20 request routed to a handler and answered.
 */
class NClientLoopbackTest {

    @Test
    fun requestRoundTripsOverLoopback() {
        BackendServer.start()
        val seenHeaders = LinkedBlockingQueue<Map<String, String>>()
        // The headers are copied into a new HashMap, so the queue holds the test's own map.
        BackendServer.route("svc/echo") { body, headers ->
            seenHeaders.add(HashMap(headers))
            JSONObject().fluentPut("echo", body.getString("text"))
        }
        // Each latch is opened by one callback. await gives false after 5 s, and the assertTrue
        // around it then fails.
        val connected = CountDownLatch(1)
        val ticked = CountDownLatch(1)
        val client = NClient.Builder(BackendServer.HOST, BackendServer.TCP_PORT)
            .appKey("app")
            .gatewayKey("gw")
            .dataOperateConfig(DataOperateConfig(GatewayProtobuf.CompressType.NONE_COMPRESS, GatewayProtobuf.EncryptionType.CHAHCA20))
            .heartbeatConfig(HeartbeatConfig(false, object : IHeartbeatTicker {
                // Only the first tick matters; countDown on a latch already at zero does nothing.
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
        // Service "svc" and method "echo" reach the route registered as "svc/echo", and the body
        // is the JSON text as bytes.
        client.sendData(Message("svc", "echo", """{"text":"hello"}""".toByteArray(), false), object : ISendCallback {
            override fun onSuccess(message: Message) { replies.add(message) }
            override fun onFailed(e: Throwable) { replies.add(e) }
        })
        // poll gives null on timeout, and a Throwable is queued on failure; in either case the
        // cast to Message fails the test.
        val reply = replies.poll(5, TimeUnit.SECONDS) as Message
        assertEquals("""{"echo":"hello"}""", String(reply.body))
        // The gateway marks the reply with Gw-Code "1".
        assertEquals("1", reply.header["Gw-Code"])
        assertEquals("chacha20", seenHeaders.poll(5, TimeUnit.SECONDS)!!["Gw-Encrypt-Type"])
        client.disconnect()
        assertTrue(!client.isConnected)
    }
}
