/*
 * Keeps one TCP client connection to host and port and sends gateway requests over it. prepare
 * reuses a live client, or claims the CONNECTING state under a lock, pings the host on a sub
 * thread, replaces any old client with one from getNClient and connects it through
 * ConnectCallback. transmit runs prepare for every request, wraps the request in a Message, sends
 * it and turns the reply into a GatewayRespondInfo, logging both in debug mode. State sits in
 * mCurrentState behind synchronized accessors; noticeGatewayConnected and noticeDisconnected
 * change it and tell transmitterStatusListener only when the state actually changes. shutdown
 * disconnects the client, runs heartbeatRelease and raises isConnectionShutdown.
 */
package com.dc.angry.abstraction.gateway.transmitter

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONException
import com.alibaba.fastjson.JSONObject
import com.dc.angry.abstraction.gateway.bean.ConnectState
import com.dc.angry.abstraction.gateway.bean.ProtocolType
import com.dc.angry.abstraction.gateway.exception.DNSException
import com.dc.angry.abstraction.gateway.exception.PingException
import com.dc.angry.abstraction.gateway.exception.SocketException
import com.dc.angry.abstraction.gateway.manager.GatewayAuxiliaryFunction
import com.dc.angry.abstraction.gateway.manager.IConnectStateManager
import com.dc.angry.abstraction.gateway.ping.PingResult
import com.dc.angry.abstraction.impl.log.AKLogger
import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.internal.IPushInnerService
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.sdk_client.adapter.Message
import com.dc.angry.sdk_client.client.INClient
import com.dc.angry.utils.common.EmptyUtil
import com.dc.angry.utils.common.ExHandleUtils
import com.dc.angry.utils.common.UIHandler
import com.dc.angry.utils.log.Agl

/**
 * doPing decides whether the host is reachable before each new connection is attempted; its result
 * must be non-null or the map below throws.
 */
abstract class BaseTcpTransmitter(
    host: String,
    port: String,
    private val doPing: (Tuple2<String, String>) -> ITask<PingResult>
) : AbsTransmitter<INClient>(host, port), IConnectStateManager {
    /**
     * Only shutdown writes this in this class; volatile so that threads other than the one calling
     * shutdown see the true value.
     */
    @Volatile
    var isConnectionShutdown = false
    /**
     * Starts as IDLE and is read and written only through the synchronized connectState and
     * updateState.
     */
    private var mCurrentState = ConnectState.IDLE
    /**
     * The current client; prepare disconnects any previous one before assigning a new one, so at
     * most one client stays connected at a time.
     */
    var mNClient: INClient? = null
    private var mPushInnerService: IPushInnerService? = null
    /**
     * Invoked once by each shutdown call when it is set.
     */
    var heartbeatRelease: (() -> Unit)? = null
    /**
     * Looked up on first use and cached; while the service is not found the getter returns null
     * and retries on the next read.
     */
    val pushInnerService: IPushInnerService?
        get() {
            if (mPushInnerService == null) {
                mPushInnerService = ServiceFinderProxy.findService(
                    IPushInnerService::class.java
                )
            }
            return mPushInnerService
        }

    override fun prepare(): ITask<INClient> {

        // Fast path: a live, connected client is returned without pinging or reconnecting.
        if (connectState == ConnectState.CONNECTED && mNClient != null && mNClient!!.isConnected) {
            return Tasker.success(mNClient!!)
        } else if (connectState == ConnectState.CONNECTED) {
            // The state says connected but the client is gone, so the state is moved to
            // DISCONNECT. Without this the state would stay CONNECTED and the listener would never
            // hear of the drop.
            noticeDisconnected(
                SocketException.statusError(
                    "Socket连接状态异常，状态为已连接，实际上已经断开了"
                )
            )
        }
        // Check and set in one lock so only one caller starts connecting; concurrent callers fail
        // at once with a preparing error instead of waiting.
        synchronized(this) {
            if (connectState == ConnectState.CONNECTING) {
                return Tasker.error(SocketException.preparing("tcp 连接中..."))
            }
            updateState(ConnectState.CONNECTING)
        }
        // Handed to ConnectCallback so that the callback can report back to this transmitter.
        val transmitter = this
        // ping the host first, then create and connect a fresh client
        return Tasker.empty()
            .runOnSubThread(UIHandler.sub())
            .taskMap {
                // The ping runs on the sub thread given by UIHandler.sub(), so prepare itself
                // returns without blocking.
                Tasker
                    .from(doPing(Tuple2<String, String>(host, port)))
                    .map { pingResult: PingResult? ->
                        if (pingResult!!.isReachable) {
                            return@map pingResult
                        }
                        // An unreachable host becomes a timeout carrying the ping's error, time in
                        // ms and stack, for example a host whose ping took 3000ms and failed.
                        throw PingException.timeout(
                            "host \"" + host + "\", error("
                                    + pingResult.error + "), time taken("
                                    + pingResult.timeTaken + "ms), full stack(" +
                                    pingResult.fullStack + ")"
                        )
                    }
                    .toTask()
            }
            .doOnError { it: Throwable ->
                Tasker.error(
                    if (it is DNSException) {
                        // Ping failures are normalised: DNS errors become dnsError, PingException
                        // passes through and anything else is wrapped as unknown.
                        PingException.dnsError(it)
                    } else if (it is PingException) {
                        it
                    } else {
                        PingException.unknown(it.message, it)
                    }
                )
            }
            .map { pingResult: PingResult? ->
                if (mNClient != null) {
                    // Drops the old client before building a new one so two sockets are not open
                    // to the same address.
                    mNClient!!.disconnect()
                }
                // The subclass factory supplies the client; prepare then stores it and connects
                // it.
                getNClient()
            }
            .map { inClient: INClient? ->
                // save newly created client first
                synchronized(this) {
                    // Checked again under the lock because another thread may have set mNClient
                    // between the previous step and this one.
                    if (mNClient != null) {
                        mNClient!!.disconnect()
                    }
                    mNClient = inClient
                }
                Agl.d(
                    "prepare connect to: \n\t ip = " + host + "\n\t port = " + port
                )
                // The next hookMap calls connect with the await, so the task finishes only when
                // ConnectCallback resolves it.
                inClient
            }
            .hookMap { it: INClient?, await: IAwait<INClient?>? ->
                it!!.connect(
                    ConnectCallback(
                        transmitter,
                        await,
                        it
                    )
                )
            }

            .doOnError {
                // Catches failures from the ping and from the connect alike. Moving the state out
                // of CONNECTING here matters: otherwise every later prepare would fail with the
                // preparing error.
                noticeDisconnected(it)
                AKLogger.info(
                    "connect to address: "
                            + host
                            + " failed, port: "
                            + port
                            + ". \nstack:【 "
                            + ExHandleUtils.exMsg(it)
                            + " 】"
                )
                // The original error is passed on to the caller unchanged.
                Tasker.error(it)
            }
            .toTask()
    }

    /**
     * Every request goes through prepare, so the first request after a drop opens a new
     * connection.
     */
    override fun transmit(info: IBaseGatewayService.GatewayRequestInfo): ITask<IBaseGatewayService.GatewayRespondInfo> {
        return Tasker.from(prepare())
            .map { client: INClient ->
                log(info, null)
                // The header is copied into a new HashMap, so the Message does not share the
                // request's map.
                Tuple2<INClient, Message>(
                    client, Message(
                        info.servicePath,
                        info.httpPath,
                        info.bodyByte,
                        info.isOneWay,
                        HashMap(info.header)
                    )
                )
            }
            .hookMap { tuple2: Tuple2<INClient, Message>?, await: IAwait<Message>? ->
                tuple2!!.item1.sendData(
                    tuple2.item2,
                    if (tuple2.item2.isOneWay) null else SendCallback(await)
                )
                // one-way requests get no reply, so complete with an empty message
                if (info.isOneWay) {
                    // One-way sends pass no SendCallback, so the await is completed here with an
                    // empty message; the response below then has no body.
                    await!!.onSuccess(
                        Message("", "", byteArrayOf(), true)
                    )
                }
            }
            .map { message: Message ->
                val respondInfo = IBaseGatewayService.GatewayRespondInfo()
                // Headers are always copied, but the body is set only when it is non-empty and is
                // otherwise left as GatewayRespondInfo's default.
                respondInfo.header.putAll(message.header)
                if (!EmptyUtil.isEmpty(message.body)) {
                    respondInfo.body = String(message.body)
                }
                log(info, respondInfo)
                respondInfo
            }
            .toTask()
    }

    /**
     * Builds an ordered JSON record of the exchange for logging; it does nothing outside debug
     * mode, and any exception is printed and never reaches transmit.
     */
    private fun log(
        requestInfo: IBaseGatewayService.GatewayRequestInfo,
        respondInfo: IBaseGatewayService.GatewayRespondInfo?
    ) {
        if (!Agl.isDebugMode()) {
            return
        }
        try {
            // Passing true keeps insertion order, so host, port, req and rsp print in that order.
            val jo = JSONObject(true)
            val req = JSONObject(true)
            jo["host"] = host
            jo["port"] = port
            req["servicePath"] = requestInfo.servicePath
            req["httpPath"] = requestInfo.httpPath
            req["dataHandleType"] = GatewayAuxiliaryFunction
                .readValueFromMapIgnoreCase(
                requestInfo.header,
                "Gw-Datahandle-Type"
            )
            req["header"] = requestInfo.header
            try {
                // A JSON body is logged as an object; any other body falls back to the raw string.
                req["data"] = JSON.parseObject(
                    String(
                        requestInfo.bodyByte
                    )
                )
            } catch (e: JSONException) {
                req["data"] = String(requestInfo.bodyByte)
            }
            jo["req"] = req
            if (respondInfo != null) {
                val rsp = JSONObject(true)
                rsp["compressMethod"] = GatewayAuxiliaryFunction
                    .readValueFromMapIgnoreCase(
                    respondInfo.header,
                    "Gw-Compress-Type"
                )
                rsp["dataHandleType"] = GatewayAuxiliaryFunction
                    .readValueFromMapIgnoreCase(
                    respondInfo.header,
                    "Gw-Datahandle-Type"
                )
                rsp["header"] = respondInfo.header
                try {
                    // Catches Throwable, not just JSONException, so a body that cannot be parsed
                    // as JSON is logged as text instead.
                    rsp["data"] = JSON.parseObject(
                        respondInfo.body,
                        JSONObject::class.java
                    )
                } catch (e: Throwable) {
                    rsp["data"] = respondInfo.body
                }
                jo["rsp"] = rsp
            }
            // A null response marks the request log, made before sending; otherwise it is the
            // response log.
            if (respondInfo == null) {
                requestLogcat(jo)
            } else {
                responseLogcat(jo)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    abstract fun responseLogcat(jo: JSONObject?)
    abstract fun requestLogcat(jo: JSONObject?)
    /**
     * Synchronized on the same lock as connectState and the prepare block, so state reads and
     * writes never interleave.
     */
    @Synchronized
    override fun updateState(state: ConnectState) {
        mCurrentState = state
    }

    @get:Synchronized
    override val connectState: ConnectState?
        get() = mCurrentState

    /**
     * Disconnects the client and releases the heartbeat, but leaves mCurrentState and mNClient as
     * they are.
     */
    override fun shutdown() {
        Agl.lm("--tcp shutdown--transmitter--%d--", hashCode())
        if (mNClient != null) {
            mNClient!!.disconnect()
        }
        if (heartbeatRelease != null) {
            heartbeatRelease!!.invoke()
        }
        isConnectionShutdown = true
    }

    /**
     * The same three-part check as prepare's fast path: the state alone is not trusted.
     */
    override fun isConnected(): Boolean {
        return connectState == ConnectState.CONNECTED && mNClient != null && mNClient!!.isConnected
    }

    /**
     * 获取 tcp 对象
     *
     * @return tcp 对象
     */
    abstract fun getNClient(): INClient?
    override fun getProtocolType(): ProtocolType {
        return ProtocolType.DCRPC
    }

    /**
     * Only informs the listener and leaves the state unchanged; once the gateway is CONNECTED it
     * stays silent.
     */
    fun noticeSocketConnected() {
        if (connectState != ConnectState.CONNECTED &&
            transmitterStatusListener != null
        ) {
            transmitterStatusListener!!.onSocketConnected(this)
        }
    }

    /**
     * This is the only place that sets CONNECTED, which prepare's fast path and isConnected rely
     * on.
     */
    fun noticeGatewayConnected() {
        if (connectState != ConnectState.CONNECTED) {
            updateState(ConnectState.CONNECTED)
            if (transmitterStatusListener != null) {
                transmitterStatusListener!!.onGatewayConnected(this)
            }
        }
    }

    /**
     * Repeated calls notify the listener only once, until the state leaves DISCONNECT again.
     */
    fun noticeDisconnected(e: Throwable) {
        if (connectState != ConnectState.DISCONNECT) {
            updateState(ConnectState.DISCONNECT)
            if (transmitterStatusListener != null) {
                transmitterStatusListener!!.onDisconnected(this, e)
            }
        }
    }
}
