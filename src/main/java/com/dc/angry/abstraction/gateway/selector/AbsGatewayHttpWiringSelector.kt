/*
 * Picks a working HTTP(S) route from the gateway wiring data. multipleWiringTransmit turns each
 * configured host into a transmitter on a sub thread and starts the same request on every one of
 * them. Each result goes to a MultipleWiringTransmitAwait, along with the outer await, progress
 * and failure counters, the shared error list and the whole transmitter list. getTransmitter
 * builds a region-route request and keeps only the transmitter from the resulting tuple.
 * angryEventHttpsError turns the collected HttpRequestException failures into one
 * https_router_failed event; subclasses supply the transmitter factory and the timeouts.
 */
package com.dc.angry.abstraction.gateway.selector

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.dc.angry.abstraction.gateway.bean.GatewayProtocolWiringData
import com.dc.angry.abstraction.gateway.bean.HttpsRouterFailedData
import com.dc.angry.abstraction.gateway.exception.GatewayConnectException
import com.dc.angry.abstraction.gateway.exception.HttpRequestException
import com.dc.angry.abstraction.gateway.manager.GatewayAuxiliaryFunction
import com.dc.angry.abstraction.gateway.transmitter.AbsHttpTransmitter
import com.dc.angry.abstraction.impl.log.AKLogger
import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.common.DeviceUtil
import com.dc.angry.utils.common.MapUtils
import com.dc.angry.utils.common.UIHandler
import com.dc.angry.utils.log.Agl
import java.io.InterruptedIOException
import java.net.InetAddress
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

abstract class AbsGatewayHttpWiringSelector (
    val mWiringData: GatewayProtocolWiringData
): IRouteWiringSelector<AbsHttpTransmitter> {

    //避免重复上传https选路失败埋点
    val startAngryEvent = AtomicBoolean(false)

    /**
     * Calls on the same selector run one at a time, so the get-then-set on startAngryEvent below
     * cannot interleave between two threads.
     */
    @Synchronized
    internal fun angryEventHttpsError(suppressedErrors: CopyOnWriteArrayList<Throwable>) {
        if (isGame()) {
            Agl.d( "OkHttpClientTransmitter angryEventHttpsError 游戏网关https选路不上传埋点")
            return
        }
        // The comparison is case-sensitive: only a protocol of exactly "HTTPS" is reported, and
        // game gateways were already excluded above.
        if (!"HTTPS".equals(mWiringData.protocol)) {
            Agl.d(  "OkHttpClientTransmitter angryEventHttpsError 只上传HTTPS失败埋点，其它忽略 protocol:%s", mWiringData.protocol)
            return
        }

        // An empty error list sends no event and leaves startAngryEvent untouched.
        if (suppressedErrors.size == 0) {
            return
        }

        if (startAngryEvent.get()) {
            return
        }
        startAngryEvent.set(true)

        val errors = ArrayList<HttpsRouterFailedData.HttpsInfo>()
        Agl.d(  "OkHttpClientTransmitter angryEventHttpsError 开始上传https选路失败日志 size: %s", suppressedErrors.size)
        // Only HttpRequestException entries produce an HttpsInfo; other throwables are skipped, so
        // the event can carry an empty list even when suppressedErrors is not empty.
        suppressedErrors.forEach { exception ->
            if (exception is HttpRequestException) {
                val e = exception.e
                val httpsInfo = HttpsRouterFailedData.HttpsInfo()
                errors.add(httpsInfo)
                //域名
                val host = exception.host
                httpsInfo.url = host
                //端口号
                httpsInfo.port = exception.port
                Agl.i("OkHttpClientTransmitter angryEventHttpsError分析数据 host:%s; port: %s", host,exception.port)
                try {
                    // A blocking DNS lookup on the failed host. The textual IP is preferred and
                    // the host name is the fallback. If the lookup throws, code and des are set
                    // here, but the e branch below sets code and des again in both of its cases.
                    val inetAddress = InetAddress.getByName(host)
                    var resolvedIp = inetAddress.hostAddress
                    if (TextUtils.isEmpty(resolvedIp)) {
                        resolvedIp = inetAddress.hostName
                    }
                    if (!TextUtils.isEmpty(resolvedIp)) {
                        httpsInfo.dns_resolve_ip = resolvedIp
                    }
                } catch (dnsException: Exception) {
                    httpsInfo.code = -1006
                    httpsInfo.des = dnsException.message
                }
                if (e != null) {
                    httpsInfo.des = e.message
                    httpsInfo.class_type = e.javaClass.name
                    // The order of checks matters because SocketTimeoutException is an
                    // InterruptedIOException and NoRouteToHostException is a SocketException. For
                    // example, a NoRouteToHostException gets -1003 here instead of the -1017 used
                    // for the general SocketException.
                    if (e is SocketTimeoutException){
                        httpsInfo.code = -1001
                    } else if (e is NoRouteToHostException){
                        httpsInfo.code = -1003
                    } else if (e is UnknownHostException){
                        httpsInfo.code = -1004
                    }else if (e is UnknownServiceException){
                        httpsInfo.code = -1011
                    } else if (e is SocketException){
                        httpsInfo.code = -1017
                    } else if (e is InterruptedIOException){//网络异常
                        // A plain InterruptedIOException counts as a timeout (-1001) only when the
                        // wrapper's userMessage is exactly "timeout"; any other message gives -1.
                        httpsInfo.code = if ("timeout" == exception.userMessage) -1001 else -1
                    } else {
                        httpsInfo.code = -1
                    }
                } else {
                    // With no underlying cause, the code falls back to -1006 and the description
                    // comes from the wrapper's userMessage.
                    httpsInfo.code = -1006
                    httpsInfo.des = exception.userMessage
                }

            }
        }

        // The data object is serialized to a JSON string and parsed back into a JSON object to
        // form the event payload.
        AKLogger.event(
            "android_net",
            "https_router_failed",
            JSON.parseObject(JSON.toJSONString(HttpsRouterFailedData(errors) ))
        )

        // Cleared after the upload so that a later selection round can report its own failures.
        startAngryEvent.set(false)

    }

    override fun getTransmitter(): ITask<AbsHttpTransmitter> {
        return getTransmitter(3)
    }

    override fun multipleWiringTransmit(
        requestInfo: IBaseGatewayService.GatewayRequestInfo
    ): ITask<Tuple2<AbsHttpTransmitter, IBaseGatewayService.GatewayRespondInfo>> {

        return Tasker.just(mWiringData)
                .map { data ->
                    val transmit = mutableListOf<AbsHttpTransmitter>()
                    // Local hosts are split with no default port, while server hosts get data.port
                    // as the default. Any entry whose host or port comes out empty is skipped.
                    if (data.isLocalConfig) {
                        for (host in data.localHosts) {
                            val tuple = GatewayAuxiliaryFunction.splitHostIfWithPort(host)
                            if (!TextUtils.isEmpty(tuple.item1) && !TextUtils.isEmpty(tuple.item2)) {
                                transmit.add(createTransmitter(tuple.item1!!, tuple.item2!!))
                            }
                        }
                    } else {
                        val port = data.port
                        for (host in data.hosts) {
                            val tuple = GatewayAuxiliaryFunction.splitHostIfWithPort(host, port)
                            if (!TextUtils.isEmpty(tuple.item1) && !TextUtils.isEmpty(tuple.item2)) {
                                transmit.add(createTransmitter(tuple.item1!!, tuple.item2!!))
                            }
                        }
                    }
                    // If no host produced a transmitter, the task fails with a config or server
                    // data error that includes the wiring data as JSON, depending on where the
                    // hosts came from.
                    if (transmit.isEmpty()) {
                        if (data.isLocalConfig) {
                            throw GatewayConnectException.configDataError("config data error, wiring data:" + MapUtils.toJsonString(data))
                        } else {
                            throw GatewayConnectException.serverDataError("server data error, wiring data:" + MapUtils.toJsonString(data))
                        }
                    }
                    transmit

                }.runOnSubThread(UIHandler.sub())
                .hookMap { transmit: List<AbsHttpTransmitter>, await:
                    IAwait<Tuple2<AbsHttpTransmitter, IBaseGatewayService.GatewayRespondInfo>> ->
                    //存储错误集合
                    val errorList = CopyOnWriteArrayList<Throwable>()
                    // A random id tags every log line of this selection round, so parallel rounds
                    // can be told apart.
                    val uuidSelect = DeviceUtil.getRandomId()
                    Agl.d("OkHttpClientTransmitter uuid:%s; 开始https选路 isGame %s; transmit.size(%s)", uuidSelect, isGame(), transmit.size)
                    //失败次数
                    val failedCount = AtomicInteger(0)
                    // Both counters and errorList are created fresh for each round and shared by
                    // all of that round's awaits.
                    val currProgress = AtomicInteger(0)
                    transmit.forEach {
                        Agl.d("OkHttpClientTransmitter uuid:%s; 选路开始，线路为（%d）", uuidSelect, it.hashCode())
                        it.transmit(requestInfo).await(
                            MultipleWiringTransmitAwait(
                                currProgress, uuidSelect, it,
                                this@AbsGatewayHttpWiringSelector, await = await, failedCount, errorList, transmit
                            )
                        )
                    }

                }.toTask()
    }

    override fun getTransmitter(count: Int): ITask<AbsHttpTransmitter> {
        // Sends a region-route request built with isGame() and true, then keeps only item1 (the
        // transmitter) and discards the response.
        return Tasker.from(multipleWiringTransmit(GatewayAuxiliaryFunction.generateRegionRouteRequestInfo(
            isGame(),
            true
        )))
            .map { tp2 ->
                tp2.item1
            }
            .toTask()
    }

    /**
     * Called once for each usable host on the sub thread, every time multipleWiringTransmit runs.
     */
    abstract fun createTransmitter(host: String, port: String): AbsHttpTransmitter

    /**
     * Timeouts for subclasses to define; this class does not read them.
     */
    abstract val connectTimeout: Int
    abstract val requestTimeout: Int

}
