/*
 * Sends gateway requests for one route region through a transmitter that subclasses store. If no
 * transmitter is held, it gets one through the wiring selector. request() reuses getTransmitter()
 * or calls prepareTransmitter(), which stores the new transmitter via updateTransmitter and tells
 * the registered connect listener; it then copies the request, rewrites its headers, transmits it
 * and returns the response. Around transmission, statisticsLogStart and statisticsLogEnd keep a
 * network log entry keyed by a trace key, using services that are looked up once and cached in
 * fields. Subclasses supply the transmitter type T, its storage and whether traffic counts as game
 * traffic.
 */
package com.dc.angry.abstraction.gateway.requester

import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.dc.angry.abstraction.gateway.bean.GatewayRouteRegionData
import com.dc.angry.abstraction.gateway.bean.RouteWiringData
import com.dc.angry.abstraction.gateway.manager.GatewayAuxiliaryFunction
import com.dc.angry.abstraction.gateway.newlog.NewDistributeLog
import com.dc.angry.abstraction.gateway.selector.IRouteWiringSelector
import com.dc.angry.abstraction.gateway.transmitter.ITransmitter
import com.dc.angry.api.bean.log.NetworkLogInfo
import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.api.interfaces.gateway.IGatewayNetworkChangeListener
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IGameGatewayService
import com.dc.angry.api.service.internal.IBackendLogService
import com.dc.angry.api.service.internal.IDataProcessorService
import com.dc.angry.api.service.internal.IDeviceInnerService
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.common.ExHandleUtils
import com.dc.angry.utils.common.NetworkUtils

abstract class AbstractGatewayRequester<T>(mRegionData: GatewayRouteRegionData) : IGatewayRequester {

    private var mBackendLogService: IBackendLogService? = null
    private var mDataProcessorService: IDataProcessorService? = null
    private var mDeviceInnerService: IDeviceInnerService? = null
    private var mGameGatewayService: IGameGatewayService? = null
    /**
     * There is a single slot, so registering a new listener replaces the old one. Every connect
     * notification in this class goes to whichever listener is set at that moment.
     */
    private var mGatewayConnectListener: IGatewayNetworkChangeListener? = null
    private val mRegionData = mRegionData

    /**
     * Builds a separate request so request() can replace headers without touching the caller's
     * object. The header map gets a fresh copy of the entries, and the body is round-tripped
     * through a UTF-8 string.
     */
    private fun deepCopyRequestInfo(info: IBaseGatewayService.GatewayRequestInfo): IBaseGatewayService.GatewayRequestInfo {
        val destInfo = IBaseGatewayService.GatewayRequestInfo()
        destInfo.servicePath = info.servicePath
        destInfo.httpPath = info.httpPath
        destInfo.isOneWay = info.isOneWay
        destInfo.isGame = info.isGame
        destInfo.isTraefikAndHttpRequest = info.isTraefikAndHttpRequest
        destInfo.header.putAll(info.header)
        destInfo.setBody(String(info.getBodyByte(), Charsets.UTF_8))
        return destInfo
    }

    /**
     * Each lookup is cached after it first succeeds. A null result leaves the field null, so the
     * lookup is tried again on the next call.
     */
    private fun getBackendLogService(): IBackendLogService? {
        if (null == mBackendLogService) {
            mBackendLogService = ServiceFinderProxy.findService(IBackendLogService::class.java)
        }
        return mBackendLogService
    }

    /**
     * Unlike the other two lookups, this one throws if the service cannot be found. Both callers
     * here run inside try blocks that print and swallow the exception.
     */
    private fun getDataProcessorService(): IDataProcessorService {
        if (null == mDataProcessorService) {
            mDataProcessorService = ServiceFinderProxy.findService(IDataProcessorService::class.java)
        }
        return mDataProcessorService!!
    }

    private fun getDeviceInnerService(): IDeviceInnerService? {
        if (null == mDeviceInnerService) {
            mDeviceInnerService = ServiceFinderProxy.findService(IDeviceInnerService::class.java)
        }
        return mDeviceInnerService
    }

    /**
     * Completes the log entry that statisticsLogStart opened for the same trace key. A non-null
     * response records success from its content; a null one records failure with the error
     * message.
     */
    private fun statisticsLogEnd(
        traceKey: String,
        gatewayRespondInfo: IBaseGatewayService.GatewayRespondInfo?,
        errorMessage: String?
    ) {
        try {
            // No entry exists when the start was skipped (one-way, error report or heartbeat) or
            // when the log service is missing, so nothing is recorded in those cases.
            val logInfo =
                getBackendLogService()?.getNetworkDetector()?.getLogInfo(traceKey) ?: return
            if (null != gatewayRespondInfo) {
                val body = JSONObject()
                body["traceKey"] = traceKey
                body["header"] = gatewayRespondInfo.header
                body["body"] = gatewayRespondInfo.body
                // The header name is matched ignoring case, so a response that sends it in lower
                // case still fills the field.
                logInfo.rsp_crypt = GatewayAuxiliaryFunction.readValueFromMapIgnoreCase(
                    gatewayRespondInfo.header,
                    "Gw-Datahandle-Type"
                )
                logInfo.setNetworkContext(body, false)
                logInfo.isSuccess =
                    GatewayAuxiliaryFunction.isGatewayRespondSuccess(gatewayRespondInfo)
            } else {
                logInfo.isSuccess = false
                logInfo.net_error_stack = errorMessage
            }
            // The entry is closed only after its success flag and context are set.
            getBackendLogService()?.getNetworkDetector()?.end(traceKey)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens a network log entry that describes the outgoing request. It is called after the
     * headers are filled, so the logged headers are the ones actually sent.
     */
    private fun statisticsLogStart(traceKey: String, info: IBaseGatewayService.GatewayRequestInfo) {
        try {
            if (info.isOneWay || "sdkerr" == info.servicePath || NewDistributeLog.isHealthCheck(
                    info
                )
            ) { // 单向传输、错误上报或者心跳不需要记录
                return
            }
            val logInfo = NetworkLogInfo()
            logInfo.req_ip = getDeviceInnerService()?.getClientIPAddress()
            logInfo.req_path = info.servicePath
            logInfo.req_net_type = NetworkUtils.getNetworkType().name
            // Host and port fall back to empty strings when no transmitter is held.
            logInfo.req_host = getTransmitter()?.getHost() ?: ""
            logInfo.req_port = getTransmitter()?.getPort() ?: ""
            logInfo.req_compress = getDataProcessorService().getCompressType().name
            logInfo.req_crypt = getDataProcessorService().getEncryptType().name
            val body = JSONObject()
            body["traceKey"] = traceKey
            body["header"] = info.header
            body["body"] = String(info.getBodyByte() ?: kotlin.ByteArray(0), Charsets.UTF_8)
            logInfo.setNetworkContext(body, true)
            getBackendLogService()?.getNetworkDetector()?.start(traceKey, logInfo)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns a JSON summary. Host and port keys appear only while a transmitter is held, so a
     * requester that has none dumps just the region name, region id and protocol.
     */
    override fun dump(): String {
        val transmitter = this.getTransmitter()
        val info = JSONObject()
        info["regionName"] = getRegionName()
        info["regionId"] = getRegionId()
        if (transmitter != null) {
            info["host"] = transmitter.getHost()
            info["port"] = transmitter.getPort()
        }
        info["protocol"] = protocol().name
        return info.toJSONString()
    }

    fun getConnectListener(): IGatewayNetworkChangeListener? {
        return mGatewayConnectListener
    }

    fun getGatewayService(): IGameGatewayService? {
        if (null == mGameGatewayService) {
            mGameGatewayService = ServiceFinderProxy.findService(IGameGatewayService::class.java)
        }
        return mGameGatewayService
    }

    override fun getInUseRouteWiringData(): RouteWiringData {
        val transmitter = getTransmitter()
        if (null == transmitter) {
            return RouteWiringData("0.0.0.0", "0000")
        }
        return RouteWiringData(
            if (!TextUtils.isEmpty(transmitter.getHost())) transmitter.getHost() else "0.0.0.0",
            if (!TextUtils.isEmpty(transmitter.getPort())) transmitter.getPort() else "0000"
        )
    }

    override fun getRegionId(): Int {
        return mRegionData.getRegionId()
    }

    override fun getRegionName(): String {
        return mRegionData.getRegionName()
    }

    abstract fun getTransmitter(): ITransmitter<T>?
    abstract fun getWiringSelector(): IRouteWiringSelector<out ITransmitter<T>>

    /**
     * Each call asks the selector for a new transmitter without checking whether one is already
     * held. It installs the transmitter through updateTransmitter, which in both subclasses
     * releases the previous one, and then notifies the connect listener.
     */
    override fun prepareTransmitter(): ITask<Tuple2<ITransmitter<*>, Long>> {
        val startPrepare = System.currentTimeMillis()
        return Tasker
            .just(startPrepare)
            .taskMap { startTime -> // 开启连接网关
                Tasker.from(getWiringSelector().getTransmitter(3))
                    .map { transmitter: ITransmitter<T> ->
                        updateTransmitter(transmitter)
                        getConnectListener()?.onConnected()
                        val endPrepare = System.currentTimeMillis()
                        // The cost runs from before the selector call to after the listener
                        // returns; for example, a start of 1000 ms and an end of 1250 ms gives
                        // 250.
                        val cost = (endPrepare - startTime)
                        Tuple2<ITransmitter<*>, Long>(transmitter, cost)
                    }.toTask()
            }.toTask()
    }

    abstract fun isGame(): Boolean

    override fun registerGatewayConnectListener(listener: IGatewayNetworkChangeListener) {
        mGatewayConnectListener = listener
    }

    override fun removeGatewayConnectListener() {
        mGatewayConnectListener = null
    }

    /**
     * Getting a transmitter is lazy: only a request made while none is held pays for
     * prepareTransmitter.
     */
    override fun request(originInfo: IBaseGatewayService.GatewayRequestInfo): ITask<IBaseGatewayService.GatewayRespondInfo> {
        // The trace key is the original request's hash code, and it links the start and end log
        // calls for this request.
        val traceKey = originInfo.hashCode().toString()
        return Tasker
            .empty<Unit>().taskMap {
                if (getTransmitter() != null) {
                    return@taskMap Tasker.success(getTransmitter()!!)
                }
                // The elapsed time from the prepared tuple is discarded; only the transmitter is
                // passed on, cast back to ITransmitter<T>.
                Tasker.from(prepareTransmitter()).map {
                    @Suppress("UNCHECKED_CAST")
                    return@map it.item1 as ITransmitter<T>
                }.toTask()
            }.map { transmitter ->
                val requestInfo = deepCopyRequestInfo(originInfo)
                val header = GatewayAuxiliaryFunction.fillUpRequestHeaders(
                    requestInfo,
                    getRegionId(),
                    isGame(),
                    transmitter.getHost()
                )
                // The headers are replaced as a whole by the filled-up set, which is built from
                // the copied request, the region id, the game flag and the transmitter's host.
                requestInfo.header.clear()
                requestInfo.header.putAll(header)
                statisticsLogStart(traceKey, requestInfo)
                Tuple2(transmitter, requestInfo)
            }.taskMap {
                // The previous step always sets item2, so the non-null assertion holds.
                return@taskMap it.item1.transmit(it.item2!!)
            }.map {
                // Response headers are dumped and the log entry is closed as a success check, then
                // the response is returned to the caller unchanged.
                GatewayAuxiliaryFunction.dumpRespondHeaders(it.header, isGame())
                statisticsLogEnd(traceKey, it, null)
                return@map it
            }.doOnError {
                // A failure in getting the transmitter, filling headers or transmitting closes the
                // log entry as failed with the exception message.
                statisticsLogEnd(traceKey, null, ExHandleUtils.exMsg(it))
                Tasker.error(it)
            }
            .toTask()
    }

    /**
     * prepareTransmitter calls this with each newly selected transmitter; both subclasses destroy
     * the previous transmitter before storing the new one.
     */
    abstract fun updateTransmitter(transmitter: ITransmitter<T>)

}
