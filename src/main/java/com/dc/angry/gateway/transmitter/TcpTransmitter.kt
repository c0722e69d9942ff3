/*
 * Opens and maintains one TCP client to a gateway host and port. getNClient builds the client from
 * the route manager's timeouts, the app and gateway keys, and an encryption type chosen by
 * RemoteCompatUtil. Heartbeat ticks from the current client restart a 10-second one-shot timer
 * whose expiry calls the stayActive callback. heartbeatRelease lets the base transmitter cancel
 * that timer. A tick from a stale client, or one after shutdown, shuts the transmitter down
 * instead.
 */
package com.dc.angry.gateway.transmitter

import com.alibaba.fastjson.JSONObject
import com.dc.angry.abstraction.compat.RemoteCompatUtil
import com.dc.angry.abstraction.gateway.manager.GatewayAuxiliaryFunction
import com.dc.angry.abstraction.gateway.manager.IConnectStateManager
import com.dc.angry.abstraction.gateway.newlog.MissingPacketProcess
import com.dc.angry.abstraction.gateway.ping.PingResult
import com.dc.angry.abstraction.gateway.transmitter.BaseTcpTransmitter
import com.dc.angry.abstraction.gateway.util.SingleTimeTask
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.ITask
import com.dc.angry.gateway.manager.GatewayRouteManager
import com.dc.angry.s_client.SClientExecutor
import com.dc.angry.sdk_client.GatewayProtobuf
import com.dc.angry.sdk_client.callback.IHeartbeatTicker
import com.dc.angry.sdk_client.client.IClientExecutor
import com.dc.angry.sdk_client.client.IMissingPacketMonitor
import com.dc.angry.sdk_client.client.INClient
import com.dc.angry.sdk_client.client.NClient
import com.dc.angry.sdk_client.config.DataOperateConfig
import com.dc.angry.sdk_client.config.HeartbeatConfig
import com.dc.angry.utils.common.ConvertUtils
import com.dc.angry.utils.log.Agl

internal class TcpTransmitter(host: String,
                              port: String,
                              doPing: (Tuple2<String, String>) -> ITask<PingResult>,
                              private val stayActive: () -> Unit) : BaseTcpTransmitter(host, port, doPing), IConnectStateManager {

    override fun getNClient(): INClient {
        // The port string is converted with s2i. Read and write timeouts use requestTimeout, while
        // connect uses connectTimeout, all read from the shared route manager when the client is
        // built.
        return NClient.Builder(host, ConvertUtils.s2i(port))
                .readTimeout(GatewayRouteManager.instance.requestTimeout)
                .writeTimeout(GatewayRouteManager.instance.requestTimeout)
                .connectTimeout(GatewayRouteManager.instance.connectTimeout)
                .dataOperateConfig(DataOperateConfig(GatewayProtobuf.CompressType.NONE_COMPRESS, if (RemoteCompatUtil.mustProtectNetwork()) GatewayProtobuf.EncryptionType.CHAHCA20 else GatewayProtobuf.EncryptionType.ENCRYPTION))
                .unknownErrorHandler(UnknownErrorHandler())
                .appKey(GatewayAuxiliaryFunction.appKey)
                .gatewayKey(GatewayAuxiliaryFunction.getGatewayKey(false))
                .heartbeatConfig(HeartbeatConfig(false, HeartbeatTicker(this)))
                .withExecutor(::createExecutor)
                .monitorMissingPacket(MissingPacketMonitor())
                .build()
    }

    override fun requestLogcat(jo: JSONObject?) {
        // Pretty-prints the request JSON into the debug log with the sdk-checkRequest tag.
        Agl.d { Tuple2("(sdk-checkRequest) %s", arrayOf(JSONObject.toJSONString(jo, true))) }
    }

    override fun responseLogcat(jo: JSONObject?) {
        Agl.d { Tuple2("(sdk-checkResponse) %s", arrayOf(JSONObject.toJSONString(jo, true))) }
    }

    class MissingPacketMonitor: IMissingPacketMonitor {
        override fun missed(type: Int, message: String) {
            // Missed packets are reported under the "sdk" gateway type.
            MissingPacketProcess.logPacketMissed(type, message, "sdk")
        }
    }

    class HeartbeatTicker(private val tcpTransmitter: TcpTransmitter) : IHeartbeatTicker {

        /**
         * Holds the timer from the latest tick, or null before the first tick.
         */
        private var heartbeatTimeoutTask: SingleTimeTask? = null

        override fun tick(client: INClient) {
            // A tick from a client that is no longer mNClient, or one after shutdown, only
            // triggers shutdown and starts no timer.
            if (tcpTransmitter.isConnectionShutdown || tcpTransmitter.mNClient != client) {
                Agl.lm("--SDK  清理--游离--client--%d--transmitter--%d--", client.hashCode(), this.hashCode())
                tcpTransmitter.shutdown()
            } else {
                Agl.lm("--SDK  网络--连接--心跳包--client--%d--transmitter--%d--host--%s--port--%s--", client.hashCode(), this.hashCode(), tcpTransmitter.host, tcpTransmitter.port)
                // Stopping the previous timer first leaves at most one pending timeout per ticker.
                heartbeatTimeoutTask?.stop()

                // If the next heartbeat does not arrive within 10 seconds, the keep-alive callback fires
                this.heartbeatTimeoutTask = SingleTimeTask({ onHeartbeatTimeout(tcpTransmitter) }, 10 * 1000L)
                // Each tick replaces heartbeatRelease, so releasing cancels only the most recent
                // timer.
                tcpTransmitter.heartbeatRelease = { cancelTimeoutTask(this) }
            }
        }

        companion object {

            @JvmStatic
            private fun cancelTimeoutTask(ticker: HeartbeatTicker) {
                ticker.heartbeatTimeoutTask?.stop()
            }

            @JvmStatic
            private fun onHeartbeatTimeout(tcpTransmitter: TcpTransmitter) {
                Agl.d("--网络--连接--心跳包--超时--保活策略开始--")
                // stayActive is the callback the selector passed in.
                tcpTransmitter.stayActive()
            }
        }
    }

    companion object {

        @JvmStatic
        private fun createExecutor(host: String, port: Int): IClientExecutor {
            return SClientExecutor(host, port)
        }
    }
}
