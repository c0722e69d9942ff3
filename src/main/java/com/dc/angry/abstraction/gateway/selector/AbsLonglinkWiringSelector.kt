/*
 * Picks a long-link route from the gateway wiring data by racing a transmitter for each configured
 * host. multipleWiringTransmit builds the transmitters on a sub thread through createTransmitter,
 * passing along the gatewayType given at construction. It then starts the same request on each
 * one, with a LonglinkWiringTransmitAwait that shares the round's WaitLock, the outer await and an
 * error list. If lockWithExpect reports false, the outer await fails with an unreachable error
 * that carries every collected error as suppressed. getTransmitter runs one region-route request
 * and keeps only the chosen transmitter.
 */
package com.dc.angry.abstraction.gateway.selector

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.dc.angry.abstraction.abs.exception.AbsBusinessCodeException
import com.dc.angry.abstraction.gateway.bean.GatewayProtocolWiringData
import com.dc.angry.abstraction.gateway.bean.RouteWiringData
import com.dc.angry.abstraction.gateway.exception.GatewayConnectException
import com.dc.angry.abstraction.gateway.manager.GatewayAuxiliaryFunction
import com.dc.angry.abstraction.gateway.ping.PingHelper
import com.dc.angry.abstraction.gateway.ping.TimeoutConfig
import com.dc.angry.abstraction.gateway.transmitter.ITransmitter
import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.common.MapUtils
import com.dc.angry.utils.common.UIHandler
import com.dc.angry.utils.log.Agl
import com.dc.angry.utils.time.WaitLock
import java.util.concurrent.CopyOnWriteArrayList

internal abstract class AbsLonglinkWiringSelector<Y>(
    private val mWiringData: GatewayProtocolWiringData,
    timeoutConfig: TimeoutConfig,
    private val gatewayType: String
) : IRouteWiringSelector<ITransmitter<Y>> {

    /**
     * The time limit for one selection round, 30 * 1000 = 30000 ms, passed to the round's
     * WaitLock.
     */
    private val MAX_SELECT_MILLISECOND: Int = 30 * 1000
    private var mPreferWiringData: RouteWiringData? = null
    /**
     * Built once per selector from the constructor's timeoutConfig.
     */
    val pingHelper = PingHelper(timeoutConfig)

    override fun getTransmitter(): ITask<ITransmitter<Y>> {
        return getTransmitter(3)
    }

    override fun multipleWiringTransmit(
        requestInfo: IBaseGatewayService.GatewayRequestInfo
    ): ITask<Tuple2<ITransmitter<Y>, IBaseGatewayService.GatewayRespondInfo>> {

        return Tasker.just(mWiringData)
                .map { data ->
                    val transmit = mutableListOf<ITransmitter<Y>>()
                    // Local hosts are split with no default port, and server hosts use data.port
                    // as the default. Entries with an empty host or port are skipped.
                    if (data.isLocalConfig) {
                        for (host in data.localHosts) {
                            val tuple = GatewayAuxiliaryFunction.splitHostIfWithPort(host)
                            if (!TextUtils.isEmpty(tuple.item1) && !TextUtils.isEmpty(tuple.item2)) {
                                val transmitter = createTransmitter(tuple.item1!!, tuple.item2!!, gatewayType)
                                Agl.d("--GAME isLocalConfig create--transmitter--%d--", transmitter.hashCode())
                                transmit.add(transmitter)
                            }
                        }
                    } else {
                        val port = data.port
                        for (host in data.hosts) {
                            val tuple = GatewayAuxiliaryFunction.splitHostIfWithPort(host, port)
                            if (!TextUtils.isEmpty(tuple.item1) && !TextUtils.isEmpty(tuple.item2)) {
                                val transmitter = createTransmitter(tuple.item1!!, tuple.item2!!, gatewayType)
                                Agl.d("--GAME create--transmitter--%d--", transmitter.hashCode())
                                transmit.add(transmitter)
                            }
                        }
                    }
                    // No usable host means the task fails at once with a config or server data
                    // error, before any request is started.
                    if (transmit.isEmpty()) {
                        if (data.isLocalConfig) {
                            throw GatewayConnectException.configDataError("config data error, wiring data:" + MapUtils.toJsonString(data))
                        } else {
                            throw GatewayConnectException.serverDataError("server data error, wiring data:" + MapUtils.toJsonString(data))
                        }
                    }
                    transmit

                }.runOnSubThread(UIHandler.sub())
                .hookMap { transmit: List<ITransmitter<Y>>, await:
                    IAwait<Tuple2<ITransmitter<Y>, IBaseGatewayService.GatewayRespondInfo>> ->
                    //超时等待
                    val lock = WaitLock(transmit.size, MAX_SELECT_MILLISECOND)
                    val errorList = CopyOnWriteArrayList<Throwable>()
                    transmit.forEach {
                        it.transmit(requestInfo).await(LonglinkWiringTransmitAwait(this@AbsLonglinkWiringSelector, lock,
                            it, await, errorList))
                    }
                    // When this returns true, nothing happens here and the result comes from the
                    // awaits. When it returns false, the error type depends on isLocalConfig, and
                    // all errors collected so far are attached before the outer await is failed.
                    if (!lock.lockWithExpect()) {
                        val error: AbsBusinessCodeException
                        if (mWiringData.isLocalConfig) {
                            error = GatewayConnectException.configDataUnreachable(
                                "wiring data: " + JSON.toJSONString(mWiringData)
                            )
                            error.addAllSuppressException(errorList)
                        } else {
                            error = GatewayConnectException.serverDataUnreachable(
                                "wiring data: " + JSON.toJSONString(
                                    mWiringData
                                )
                            )
                            error.addAllSuppressException(errorList)
                        }
                        await.onError(error)
                    }

                }.toTask()
    }

    override fun getTransmitter(count: Int): ITask<ITransmitter<Y>> {
        // Unlike the HTTP selector, the region-route request here is built from isGame() alone.
        return Tasker.from(multipleWiringTransmit(GatewayAuxiliaryFunction.generateRegionRouteRequestInfo(
            isGame()
        )))
            .map { tp2 ->
                tp2.item1
            }
            .toTask()
    }

    /**
     * Receives the gatewayType given to this selector's constructor, unchanged, for every host.
     */
    abstract fun createTransmitter(host: String, port: String, gatewayType: String): ITransmitter<Y>
}
