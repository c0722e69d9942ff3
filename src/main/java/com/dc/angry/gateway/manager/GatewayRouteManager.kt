/*
 * Keeps one shared route manager that decides whether a region route request is needed and runs
 * that request over HTTPS, plain HTTP or a long-link TCP connection. Each route method wraps the
 * wiring data in a task and picks a transmitter through the matching wiring selector. It then
 * releases the transmitter that answered and returns only the gateway response. Region reads and
 * writes go through RegionInfoManagerImpl. Whether a game gateway service exists is looked up once
 * and cached in the companion.
 */
package com.dc.angry.gateway.manager

import android.text.TextUtils
import com.dc.angry.abstraction.gateway.bean.GatewayProtocolWiringData
import com.dc.angry.abstraction.gateway.bean.GatewayRouteRegionData
import com.dc.angry.abstraction.gateway.manager.BaseRouteManager
import com.dc.angry.abstraction.gateway.manager.GatewayAuxiliaryFunction
import com.dc.angry.abstraction.gateway.manager.IConnectStateManager
import com.dc.angry.abstraction.gateway.ping.TimeoutConfig
import com.dc.angry.abstraction.gateway.requester.IGatewayRequester
import com.dc.angry.abstraction.gateway.transmitter.AbsHttpTransmitter
import com.dc.angry.abstraction.gateway.transmitter.ITransmitter
import com.dc.angry.api.gateway.IBaseGatewayService.GatewayRespondInfo
import com.dc.angry.api.gateway.IBaseGatewayService.RegionInfo
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IGameGatewayService
import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.api.service.internal.IGatewayInnerService
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.gateway.requster.HttpRequester
import com.dc.angry.gateway.requster.HttpsRequester
import com.dc.angry.gateway.requster.TimeoutRequester
import com.dc.angry.gateway.selector.HttpWiringSelector
import com.dc.angry.gateway.selector.HttpsWiringSelector
import com.dc.angry.gateway.selector.LonglinkWiringSelector
import com.dc.angry.sdk_client.client.INClient
import com.dc.angry.utils.log.Agl

class GatewayRouteManager private constructor() : BaseRouteManager() {

    companion object {
        // 0 = not yet checked, 1 = no game gateway service, 2 = game gateway service present
        private var gameRegionState = 0
        /**
         * Built eagerly in the companion init block; the private constructor leaves this as the
         * only instance.
         */
        val instance: GatewayRouteManager

        init {
            instance = GatewayRouteManager()
        }

        @JvmStatic
        private fun transmitHttp(protocolWiringData: GatewayProtocolWiringData): ITask<Tuple2<AbsHttpTransmitter, GatewayRespondInfo>> {
            // Route request info gets false, the manager's IP-priority flag, whether the game
            // region has a name, and true. multipleWiringTransmit yields the transmitter that
            // answered together with its response.
            return HttpWiringSelector(protocolWiringData).multipleWiringTransmit(GatewayAuxiliaryFunction.generateRegionRouteRequestInfo(false,
                    instance.isNeedIPPriority,
                    !TextUtils.isEmpty(instance.gameRegionInfo.regionName),
                    true))
        }

        @JvmStatic
        private fun transmitHttps(protocolWiringData: GatewayProtocolWiringData): ITask<Tuple2<AbsHttpTransmitter, GatewayRespondInfo>> {
            // Same request info as transmitHttp; only the selector type differs.
            return HttpsWiringSelector(protocolWiringData).multipleWiringTransmit(GatewayAuxiliaryFunction.generateRegionRouteRequestInfo(false,
                    instance.isNeedIPPriority,
                    !TextUtils.isEmpty(instance.gameRegionInfo.regionName),
                    true))
        }

        @JvmStatic
        private fun transmitLonglink(protocolWiringData: GatewayProtocolWiringData): ITask<Tuple2<ITransmitter<INClient>, GatewayRespondInfo>> {
            // Uses connectTimeout for both TimeoutConfig values and the gateway type "sdk". The
            // request info call leaves out the trailing true that the HTTP paths pass.
            return LonglinkWiringSelector(protocolWiringData, TimeoutConfig(instance.connectTimeout, instance.connectTimeout), "sdk")
                    .multipleWiringTransmit(GatewayAuxiliaryFunction.generateRegionRouteRequestInfo(false, instance.isNeedIPPriority, !TextUtils.isEmpty(instance.gameRegionInfo.regionName)))
        }

        @JvmStatic
        private fun markIpPriorityAndInterrupt(tuple2: Tuple2<AbsHttpTransmitter, GatewayRespondInfo>): GatewayRespondInfo {
            // Only the HTTPS path stamps the IP-priority flag onto the response, and it does so
            // before the transmitter is interrupted.
            tuple2.item2.isIPPriority = instance.isNeedIPPriority
            tuple2.item1.interrupt()
            return tuple2.item2
        }

        @JvmStatic
        private fun shutdownStateManager(tuple2: Tuple2<ITransmitter<INClient>, GatewayRespondInfo>): GatewayRespondInfo {
            // Only transmitters that implement IConnectStateManager are shut down, as
            // TcpTransmitter does; any other transmitter is left as it is.
            if (tuple2.item1 is IConnectStateManager) {
                (tuple2.item1 as IConnectStateManager).shutdown()
            }
            return tuple2.item2
        }

        @JvmStatic
        private fun interruptTransmitter(tuple2: Tuple2<AbsHttpTransmitter, GatewayRespondInfo>): GatewayRespondInfo {
            tuple2.item1.interrupt()
            return tuple2.item2
        }
    }

    /**
     * With a game gateway service present, the answer is always true. Otherwise a non-empty
     * authorization token gives false; with IP priority on, the answer is true only while the
     * IP-recommended region has no name. Example: no game service, empty token, IP priority on,
     * cached region name set → false.
     */
    override val isNeedRequestRouter: Boolean get() {
        val gameGatewayService: IGameGatewayService? = ServiceFinderProxy.findService(IGameGatewayService::class.java)
        if (gameGatewayService != null) {
            return true
        }

        val gatewayService = ServiceFinderProxy.findService(IGatewayInnerService::class.java)
        return if (!TextUtils.isEmpty(gatewayService?.authorizationToken)) {
            false
        } else if (isNeedIPPriority) {
            TextUtils.isEmpty(ipRecommendRegionInfo.regionName)
        } else {
            true
        }
    }

    /**
     * Tasker.just starts the chain and taskMap runs the transmit task. map then drops the
     * transmitter and keeps the response.
     */
    override fun getHttpsRespondInfo(it: GatewayProtocolWiringData): Tasker<GatewayRespondInfo> = Tasker.just(it).taskMap(::transmitHttps).map(::markIpPriorityAndInterrupt)

    override fun getDCDNRespondInfo(it: GatewayProtocolWiringData): Tasker<GatewayRespondInfo> = Tasker.just(it).taskMap(::transmitHttp).map(::interruptTransmitter)

    override fun getTcpRespondInfo(it: GatewayProtocolWiringData): Tasker<GatewayRespondInfo> = Tasker.just(it).taskMap(::transmitLonglink).map(::shutdownStateManager)

    override val ipRecommendRegionInfo: RegionInfo get() = RegionInfoManagerImpl.instance.getRegionInfoByIp()

    /**
     * Besides caching the IP region, this writes its id as a string into IGatewayService. If that
     * service is not found, only the cache is updated.
     */
    override fun saveRegionInfoFromIpAndSetGameRegionId(regionInfo: RegionInfo) {
        Agl.i("BaseRouteManager RouteManager 缓存 regionName : %s， regionID: %s", regionInfo.regionName, regionInfo.regionId)
        RegionInfoManagerImpl.instance.saveRegionInfoByIp(regionInfo)

        val gatewayService = ServiceFinderProxy.findService(IGatewayService::class.java)
        gatewayService?.gameRegionId = regionInfo.regionId.toString()
    }

    override fun saveRegionInfo(regionInfo: RegionInfo) {
        RegionInfoManagerImpl.instance.saveRegionInfo(regionInfo)
    }

    override fun clearRegionInfo(): Boolean {
        // Region info is removed only for an active Traefik gateway; the return value tells the
        // caller whether anything was cleared.
        if (isTraefikGatewayActive) {
            RegionInfoManagerImpl.instance.removeRegionInfo()
            return true
        }

        return false
    }

    override fun getCurrentRegionId(): Int = RegionInfoManagerImpl.instance.currentRegionId

    override val gameRegionInfo: RegionInfo
        get() {
            // The service lookup runs on the first read only; later reads use the cached 1 or 2.
            if (gameRegionState == 0) {
                gameRegionState = if (null == ServiceFinderProxy.findService(IGameGatewayService::class.java)) 1 else 2
            }

            // Without a game gateway service the game region falls back to the IP-recommended
            // region. Its regionName then drives the flag passed in the transmit helpers.
            return if (gameRegionState == 1) {
                ipRecommendRegionInfo
            } else {
                RegionInfoManagerImpl.instance.getGameRegionInfo()
            }
        }

    override fun getCurrentRegionName(): String = RegionInfoManagerImpl.instance.currentRegionName

    /**
     * Any class other than TimeoutRequester or HttpsRequester gets an HttpRequester.
     */
    override fun <T : IGatewayRequester?> createRequesterByClass(clazz: Class<T>, info: GatewayRouteRegionData): T {
        return when {
            // The timeout requester uses connectTimeout for both values, as the long-link selector
            // does.
            clazz == TimeoutRequester::class.java -> TimeoutRequester(info, TimeoutConfig(connectTimeout, connectTimeout)) as T
            clazz == HttpsRequester::class.java -> HttpsRequester(info) as T
            else -> HttpRequester(info) as T
        }

    }

    /**
     * Always false while a game gateway service is registered; otherwise it follows the inner
     * service's isTraefikGateway flag.
     */
    private val isTraefikGatewayActive: Boolean
        get() {
            if (ServiceFinderProxy.findService(IGameGatewayService::class.java) != null) {
                return false
            }

            val serviceGatewayInfo = ServiceFinderProxy.findService(IGatewayInnerService::class.java)
            return (serviceGatewayInfo != null) && serviceGatewayInfo.isTraefikGateway
        }
}
