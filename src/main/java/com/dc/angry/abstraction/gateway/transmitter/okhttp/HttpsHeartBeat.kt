/*
 * Keeps an HTTPS link alive by sending HEAD requests to the healthcheck path of one host and port
 * from a TimeTask started by start(). Each failure, whether a non-200 status or an IOException,
 * raises a shared counter, and a 200 resets it. After three consecutive failures the heartbeat
 * stops itself. If the network is down it does nothing more; otherwise it sends a healthcheck
 * request through the gateway service. The isStart flag and releaseAction link start() and
 * interrupt(), so a second start() has no effect until interrupt() runs.
 */
package com.dc.angry.abstraction.gateway.transmitter.okhttp

import com.dc.angry.abstraction.gateway.util.TimeTask
import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.common.NetworkUtils
import com.dc.angry.utils.log.Agl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger

/**
 * 保活心跳, 定时对 healthcheck 做 HEAD 请求,
 * 连续失败达到次数后, 停止心跳, 并通过网关服务发送 healthcheck 请求
 */
internal class HttpsHeartBeat(
    private val gatewayServiceGetter: () -> IGatewayService,
    private val hostAndPort: Pair<String, String>
) {
    private var isStart = false
    private val healthCheck = "healthcheck"
    /**
     * Consecutive failures needed to escalate; for example fail, fail, 200 resets the count to 0,
     * while fail, fail, fail reaches 3.
     */
    private val failNumber = 3
    private val client = OkHttpClient().newBuilder().build()
    private val request: Request = Request.Builder()
        .url("https://${hostAndPort.first}:${hostAndPort.second}/${healthCheck}")
        .method("HEAD", null)
        .build()
    /**
     * Stops the current TimeTask; it is null until the first start().
     */
    private var releaseAction: (() -> Unit)? = null

    /**
     * 中断心跳
     */
    fun interrupt() {
        isStart = false

        //停止定时器
        releaseAction?.invoke()
    }

    /**
     * 保证只启动一次
     */
    fun start() {
        if (isStart) return
        else isStart = true

        //停止定时器
        releaseAction?.invoke()

        //计数器
        val errorRequestNumber = AtomicInteger(0)
        val task = TimeTask {
            try {
                val call = client.newCall(request)
                val respond = call.execute()
                val host = hostAndPort.first
                val port = hostAndPort.second
                val code = respond.code
                val isSuccess = respond.isSuccessful
                respond.close()
                Agl.lm("--sdk https--心跳--host--${host}--port--${port}--${code}--${isSuccess}")
                // Only exactly 200 counts as success, so a 204 raises the counter even though
                // isSuccessful is true.
                if (respond.code != 200) {
                    //失败次数
                    errorRequestNumber.addAndGet(1)
                }
                else {
                    //重置失败次数
                    errorRequestNumber.set(0)
                }
            }
            catch (throwable: IOException) {
                //失败次数
                errorRequestNumber.addAndGet(1)
            }

            //超过失败次数
            if (errorRequestNumber.get() >= failNumber) {

                //做最小的网络是否可用检查
                val isNetworkConnect = NetworkUtils.isConnected()
                if (!isNetworkConnect) {
                    Agl.lm("用户网络不可用, 不做保活连接")
                    // When the device is offline the heartbeat only stops and does not escalate.
                    interrupt()
                    return@TimeTask
                }

                //停掉心跳
                interrupt()

                //通过网关服务发送 healthcheck 请求
                val service = gatewayServiceGetter.invoke()
                val reconnect = IBaseGatewayService.GatewayRequestInfo()
                reconnect.servicePath = healthCheck
                // The request uses servicePath "healthcheck", so OkHttpClientTransmitter tags it
                // as a heartbeat and does not add the encryption header.
                service.distribute(reconnect).await(Tasker.StubAwait())
            }
            Unit
        }
        releaseAction = task::stop
    }
}
