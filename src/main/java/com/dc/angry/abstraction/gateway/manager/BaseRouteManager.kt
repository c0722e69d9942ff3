/*
 * Fetches the region route table for the SDK and builds gateway requesters for a chosen region.
 * The SDK fetch tries HTTPS lines first, then TCP (DCRPC), then DCDN. Each stage draws its hosts
 * from a region filter whose mode lives in regionConfigType. A failed fetch moves that mode on and
 * retries the whole chain. A successful fetch stores the parsed table in companion state, so every
 * instance and subclass shares it. getRouteData must succeed in SDK mode before game requests can
 * be served, because game route data is only ever set by that fetch. Separately,
 * angryEventHttpsError probes each HTTPS line with a HEAD request on a single looper thread and
 * reports every result as one logged event.
 */
package com.dc.angry.abstraction.gateway.manager

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.alibaba.fastjson.JSON
import com.dc.angry.abstraction.gateway.bean.GatewayProtocolWiringData
import com.dc.angry.abstraction.gateway.bean.GatewayRouteEntireData
import com.dc.angry.abstraction.gateway.bean.GatewayRouteRegionData
import com.dc.angry.abstraction.gateway.bean.GatewayRouteServerData
import com.dc.angry.abstraction.gateway.bean.HttpsRouterFailedData
import com.dc.angry.abstraction.gateway.bean.HttpsRouterFailedData.HttpsInfo
import com.dc.angry.abstraction.gateway.bean.NetConfig
import com.dc.angry.abstraction.gateway.bean.NetConfig.HostAndPortBean
import com.dc.angry.abstraction.gateway.bean.RouteStage
import com.dc.angry.abstraction.gateway.bean.SDKRouteBean
import com.dc.angry.abstraction.gateway.exception.GatewayConnectException
import com.dc.angry.abstraction.gateway.requester.IGatewayRequester
import com.dc.angry.abstraction.gateway.util.angryLogEvent
import com.dc.angry.abstraction.impl.log.AKLogger
import com.dc.angry.api.gateway.IBaseGatewayService.RegionInfo
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.INotifyService
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.common.ConvertUtils
import com.dc.angry.utils.common.MapUtils
import com.dc.angry.utils.common.NetworkUtils
import com.dc.angry.utils.common.UIHandler
import com.dc.angry.utils.log.Agl
import com.dc.angry.utils.time.SingleThread
import com.dc.angry.utils.time.WaitLock
import java.net.InetAddress
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Subclasses tune behaviour through the open members gameRegionInfo, ipRecommendRegionInfo,
 * saveRegionInfoFromIpAndSetGameRegionId and isNeedRequestRouter. The game route table, the
 * pending IP region and the region name-to-id mapping are companion fields, so all instances share
 * them.
 */
abstract class BaseRouteManager : IRouteManager {
    /**
     * Host lists for the DCDN, HTTPS and TCP stages, set by the update methods. A null config
     * makes its stage throw configDataError, which hands over to the next fallback or ends the
     * chain.
     */
    private var dcdnNetConfig: NetConfig? = null
    private var httpsNetConfig: NetConfig? = null
    private var tcpNetConfig: NetConfig? = null
    private var needIPPriority: Boolean = false
    private var mSdkRouteData: GatewayRouteEntireData? = null
    private var mClient: OkHttpClient? = null
    /**
     * Public so callers can inject a service. When it is null, the notifyService getter looks one
     * up on access.
     */
    var mNotifyService: INotifyService? = null
    /**
     * Default 15000 and 10000. These values are only stored and returned here; the probe client
     * uses its own fixed 5000 ms timeouts.
     */
    private var requestTimeout = 15000
    private var connectTimeout = 10000
    /**
     * In this class this map is only read, by the NOT_MATCH filter, and cleared after a successful
     * fetch. Nothing here adds entries to it.
     */
    private val regionInfoMap: HashMap<String, RegionInfo?> = HashMap()
    private var isFirstGetRouteData = true
    /**
     * Mode of the host filter in getRegionConfigByType. It moves from ALL to CACHE on the first
     * filtered call that has a cached region name. A failure in CACHE mode moves it to
     * EXCEPT_CACHE. Any other failure resets it to ALL, except error code 802011, which switches
     * it to NOT_MATCH.
     */
    private var regionConfigType = GET_ALL_REGION_CONFIG

    /**
     * Reads the companion-level table, so the same data comes back from every instance.
     */
    override fun getGameRouteData(): GatewayRouteEntireData? {
        return mGameRouteData
    }

    /**
     * Default is an empty name and id -1. The route parser copies these into guide and region when
     * the server sends no guide.
     */
    open val gameRegionInfo: RegionInfo
        get() = RegionInfo("", -1)

    /**
     * No-op hook. The route parser calls it only when IP priority matched a region by id and the
     * cached game region name was empty.
     */
    open fun saveRegionInfoFromIpAndSetGameRegionId(regionInfo: RegionInfo) {}

    open val ipRecommendRegionInfo: RegionInfo
        get() = RegionInfo("", -1)

    fun getSDKCacheRouteData(): GatewayRouteEntireData? {
        return mSdkRouteData
    }

    /**
     * When false, getRouteData(false) returns mSdkRouteData without any network call.
     * getRequester's probe then also tries regions whose id is 0 or below.
     */
    open val isNeedRequestRouter: Boolean
        get() = true

    /**
     * Marks the wiring data as local config and labels its protocol. The labels used here are
     * "HTTPS", "DCRPC" and "DCDN", each matching the fallback stage that builds it.
     */
    private fun createConfiguredWiringData(
        hosts: List<HostAndPortBean>? = null,
        protocol: String
    ): GatewayProtocolWiringData {
        return GatewayProtocolWiringData().apply {
            setProtocol(protocol)
            setLocalConfig(true)
            resetLocalHosts(hosts)
        }
    }

    override fun getConnectTimeout(): Int {
        return connectTimeout
    }

    /**
     * Accepts any value unchecked, unlike setRequestTimeout.
     */
    override fun setConnectTimeout(connect_timeout: Int) {
        connectTimeout = connect_timeout
    }

    override fun getRequestTimeout(): Int {
        return requestTimeout
    }

    /**
     * Values of 4 or less are ignored. For example, setRequestTimeout(3) keeps the previous value,
     * such as the default 15000.
     */
    override fun setRequestTimeout(request_timeout: Int) {
        if (request_timeout <= 4) {
            return
        }
        requestTimeout = request_timeout
    }

    override fun isNeedIPPriority(): Boolean {
        return needIPPriority
    }

    override fun setNeedIPPriority(needIPPriority: Boolean) {
        this.needIPPriority = needIPPriority
    }

    override fun setSDKRouteData(gatewayRouteEntireData: GatewayRouteEntireData) {
        mSdkRouteData = gatewayRouteEntireData
    }

    override fun updateDCDNConfig(dcdnNetConfig: NetConfig?) {
        this.dcdnNetConfig = dcdnNetConfig
    }

    override fun updateHttpsConfig(httpsNetConfig: NetConfig?) {
        this.httpsNetConfig = httpsNetConfig
    }

    override fun updateTcpConfig(tcpNetConfig: NetConfig?) {
        this.tcpNetConfig = tcpNetConfig
    }

    /**
     * If the lookup returns null, the field stays null and the next access looks the service up
     * again. Callers use ?. so a missing service skips the notification.
     */
    private val notifyService: INotifyService?
        get() {
            if (mNotifyService == null) {
                mNotifyService = ServiceFinderProxy.findService(INotifyService::class.java)
            }
            return mNotifyService
        }

    /**
     * Returns a copy that keeps the source timeouts but holds only the hosts allowed by
     * regionConfigType. Calling it can change state, because ALL becomes CACHE here. Example:
     * hosts tagged A, B, A with cached region "A" give both A hosts in CACHE mode and the B host
     * in EXCEPT_CACHE mode.
     */
    private fun getRegionConfigByType(netConfig: NetConfig?): NetConfig? {
        if (netConfig == null) return null
        val newNetConfig = NetConfig(
            netConfig.request_timeout, netConfig.connect_timeout
        )
        val newList: MutableList<HostAndPortBean> = ArrayList()
        // NOT_MATCH keeps hosts whose region is a key of regionInfoMap. The filtered copy is
        // returned even when it is empty, and the cached region name is not consulted.
        if (GET_REGION_CONFIG_NOT_MATCH == regionConfigType) {
            for (hostAndPortBean in netConfig.allHost) {
                if (regionInfoMap.containsKey(hostAndPortBean.region)) {
                    newList.add(hostAndPortBean)
                }
            }
            newNetConfig.allHost = newList
            return newNetConfig
        }
        val currentRegionName = currentRegionName
        // With no cached region name, the original config comes back uncopied and the mode stays
        // unchanged. Every host is used in that case.
        if (TextUtils.isEmpty(currentRegionName)) return netConfig
        // 首次请求时只使用缓存大区的线路
        if (GET_ALL_REGION_CONFIG == regionConfigType) {
            regionConfigType = GET_CACHE_REGION_CONFIG
        }
        for (hostAndPortBean in netConfig.allHost) {
            if (GET_CACHE_REGION_CONFIG == regionConfigType && currentRegionName.equals(
                    hostAndPortBean.region,
                    ignoreCase = false
                )
            ) {
                newList.add(hostAndPortBean)
            }
            if (GET_EXCEPT_CACHE_REGION_CONFIG == regionConfigType && !currentRegionName.equals(
                    hostAndPortBean.region,
                    ignoreCase = false
                )
            ) {
                newList.add(hostAndPortBean)
            }
        }
        // If no host matched the mode, the full original config is returned instead of an empty
        // one.
        if (newList.size == 0) {
            return netConfig
        }
        newNetConfig.allHost = newList
        return newNetConfig
    }

    /**
     * Wraps the pair in a RegionInfo and calls the RegionInfo overload.
     */
    fun saveRegionInfo(regionName: String?, newRegionId: Int) {
        this.saveRegionInfo(RegionInfo(regionName, newRegionId))
    }

    /**
     * Results of the current probe round. The list is cleared when a round starts and appended to
     * on the handler's looper thread. It is serialised whole when the last probe finishes.
     */
    val https_info_lists = ArrayList<HttpsInfo>()
    /**
     * True while a probe round is in flight. It is set before any message is posted and reset by
     * the handler after the last message, or by angryEventHttpsError when nothing was posted.
     */
    val startAngryEvent = AtomicBoolean(false)
    /**
     * Probes every HTTPS line and reports the results as one "https_router_failed" event. Only one
     * probe round runs at a time. The flag is cleared when the last probe finishes, or at once when
     * there is no line to probe.
     */
    fun angryEventHttpsError() {
        if (startAngryEvent.get()) {
            // 已经在处理中了 不响应新的请求
            return
        }

        startAngryEvent.set(true)
        https_info_lists.clear()
        // Built once and reused across rounds, with 5 s read, write and connect timeouts. These
        // are independent of requestTimeout and connectTimeout.
        if (mClient == null) {
            mClient = OkHttpClient.Builder()
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .writeTimeout(5000, TimeUnit.MILLISECONDS)
                .connectTimeout(5000, TimeUnit.MILLISECONDS).build()
        }

        var pos = 0;

        // Uses the same region filter as the route fetch, so starting a probe round can move
        // regionConfigType from ALL to CACHE.
        val netConfig = getRegionConfigByType(httpsNetConfig)
        if (netConfig != null) {
            val allHost = netConfig.allHost
            for (hostAndPortBean in allHost) {
                // Each message carries its host, its index and the round size, so the handler can
                // tell which probe is last. Delays are pos*300 ms. For example, four hosts fire at
                // 0, 300, 600 and 900 ms.
                val message = handler.obtainMessage()
                message.obj = hostAndPortBean
                message.arg1 = pos
                message.arg2 = allHost.size
                Agl.i("RouteManager sendMessage分析数据 pos:%d totalSize:%d; host:%s; port: %d",
                        pos, allHost.size, hostAndPortBean.host, hostAndPortBean.port)
                // 每隔300毫秒发送一个检测任务
                handler.sendMessageDelayed(message, (pos * 300).toLong())
                pos++
            }
        }
        // pos is still 0 when there is no HTTPS config or its filtered host list is empty. The
        // flag is released because no handler message will ever clear it.
        if (pos == 0) {
            startAngryEvent.set(false)
        }
    }

    var handler: Handler
    init {
        // The handler runs on SingleThread's looper, so probes run one after another in posting
        // order. The message with the highest index is therefore handled last.
        handler = object : Handler(SingleThread.getLooper()) {
            override fun handleMessage(msg: Message) {
                val bean = msg.obj as HostAndPortBean
                var pos = msg.arg1
                val totalSize = msg.arg2
                val info = HttpsInfo()
                info.network_type = NetworkUtils.getNetworkType().name
                info.url = bean.host
                info.port = bean.port.toString() + ""
                var domainName = bean.host
                Agl.i("RouteManager handleMessage分析数据 pos:%d totalSize:%d; host:%s; port: %d",
                        pos, totalSize, bean.host, bean.port)
                try {
                    // A DNS failure here throws out to the outer catch, which records -1006. No
                    // dns_resolve_ip or HTTP attempt is recorded in that case.
                    val inetAddress = InetAddress.getByName(domainName)
                    domainName = inetAddress.hostAddress
                    // Prefers the numeric address and falls back to the host name. dns_resolve_ip
                    // stays unset if both are empty.
                    if (!TextUtils.isEmpty(domainName)) {
                        info.dns_resolve_ip = domainName
                    } else {
                        domainName = inetAddress.hostName
                        if (!TextUtils.isEmpty(domainName)) {
                            info.dns_resolve_ip = domainName
                        }
                    }
                    // HEAD request to /healthcheck on the line's own host and port over HTTPS.
                    val request = Request.Builder()
                            .url("https://" + bean.host + ":" + bean.port + "/healthcheck")
                            .method("HEAD", null)
                            .build()
                    var response: Response? = null
                    try {
                        val client = mClient
                        if (client != null) {
                            val call = client.newCall(request)
                            if (call != null) {
                                response = call.execute()
                            }
                        }
                        // Every response records its status code. Only unsuccessful ones also
                        // record the reason phrase in des.
                        if (response != null) {
                            info.code = response.code
                            if (!response.isSuccessful) {
                                info.des = response.message
                            }
                        }
                    } catch (ex: Exception) {
                        info.des = ex.message
                        info.class_type = ex.javaClass.name
                        // Order matters: NoRouteToHostException extends SocketException, so it
                        // must be tested before the SocketException branch. If it were not, it
                        // would be reported as -1017 instead of -1003.
                        if (ex is SocketTimeoutException) {
                            info.code = -1001
                        } else if (ex is NoRouteToHostException) {
                            info.code = -1003
                        } else if (ex is UnknownHostException) {
                            info.code = -1004
                        } else if (ex is UnknownServiceException) {
                            info.code = -1011
                        } else if (ex is SocketException) {
                            info.code = -1017
                        } else {
                            info.code = -1
                        }
                    } finally {
                        // Closes the response to release the connection whether the call succeeded
                        // or threw.
                        response?.close()
                    }
                } catch (e: Exception) {
                    info.code = -1006
                    info.des = e.message
                }
                https_info_lists.add(info)
                // Turns the zero-based index into a count. With totalSize 3, the message with arg1
                // 2 reaches 3 and closes the round.
                pos++
                if (totalSize == pos) {
                    // Reports every probe result, successful ones included, as one
                    // "https_router_failed" event. The object goes through a JSON string round
                    // trip into a JSON object.
                    val httpsError = HttpsRouterFailedData(this@BaseRouteManager.https_info_lists)
                    AKLogger.event("android_net", "https_router_failed", JSON.parseObject(JSON.toJSONString(httpsError)))

                    startAngryEvent.set(false)
                }
            }
        }
    }
    /**
     * Resolves route data, picks a region and wraps it in a requester of the given class. Region
     * choice goes in this order: explicit regionName, then the cached region name, then the
     * table's default region. If none of these yields a region, every eligible region is probed in
     * parallel. Any error ends as a GatewayConnectException.
     */
    override fun <T : IGatewayRequester> getRequester(
        clazz: Class<T>, regionName: String?, isGame: Boolean
    ): ITask<T> {
        Agl.i("--gateway isGame:%s 请求大区路由开始 getRequester", isGame)
        return Tasker.from(getRouteData(isGame))
                .taskMap { gatewayRouteEntireData ->
                    // 非游戏路由时，用游戏路由的大区ID补全SDK路由数据
                    if (!isGame && mRegionNameMapping.size == 0) {
                        if (mGameRouteData != null) {
                            for (gatewayRouteRegionData in mGameRouteData!!.routeItemDataList) {
                                mRegionNameMapping[gatewayRouteRegionData.regionName] = gatewayRouteRegionData.regionId
                                Agl.i("--gateway isGame:false 遍历将获取到的大区缓存到mRegionNameMapping中 regionName : %s-- regionId:%s",
                                        gatewayRouteRegionData.regionName,
                                        gatewayRouteRegionData.regionId)
                            }
                            if (mSdkRouteData != null) {
                                Agl.i(
                                    "--gateway isGame:false 将获取到的大区regionId映射到mSdkRouteData中"
                                )
                                for (sdkRegionData in mSdkRouteData!!.routeItemDataList) {
                                    if (sdkRegionData.regionId <= 0) {
                                        if (mRegionNameMapping.containsKey(sdkRegionData.regionName)) {
                                            sdkRegionData.regionId =
                                                    mRegionNameMapping[sdkRegionData.regionName]!!
                                            Agl.i(
                                                "--gateway isGame:false 找到开始开始映射到mSdkRouteData中 regionName:%s；regionId:%s",
                                                sdkRegionData.regionName,
                                                sdkRegionData.regionId
                                            )
                                        }
                                    }
                                    Agl.i(
                                        "--gateway isGame:false mSdkRouteData!!.routeItemDataList  gatewayRouteRegionData regionName : %s",
                                        sdkRegionData.regionName
                                    )
                                }
                            }
                        }
                    }
                    // For SDK requests the route table is mSdkRouteData, not the task result. It
                    // must be non-null here or !! throws.
                    val routeData = if (isGame) gatewayRouteEntireData else mSdkRouteData!!
                    // 如果有用户选中的大区 则使用用户选中的大区
                    val cacheRegionName: String? = this.currentRegionName
                    val cacheRegionId: Int = this.currentRegionId
                    Agl.d("--gateway isGame:%s getRequester cacheRegionName: %s", isGame, cacheRegionName)
                    var defaultRegionData: GatewayRouteRegionData? = null
                    // An explicit region name must match exactly. If nothing matches, the result
                    // is regionNotFound carrying the full table, with no fallback to the cache or
                    // the default region.
                    if (regionName != null) {
                        return@taskMap routeData.routeItemDataList.firstOrNull { data ->
                            return@firstOrNull data.regionName == regionName
                        }?.let { data ->
                            return@taskMap Tasker.success(this@BaseRouteManager.createRequesterByClass(clazz, data))
                        } ?: Tasker.error(
                            GatewayConnectException.regionNotFound(
                                "select region is: $regionName, but region data is: ${MapUtils.toJsonString(routeData)}"))
                    } else if (!TextUtils.isEmpty(cacheRegionName)) {
                        // Returns on the first name match with the cached region, saving its id if
                        // it changed. While scanning, it also remembers the entry named by
                        // routeData.region, in case no cached match turns up.
                        for (regionData in routeData.routeItemDataList) {
                            // 命中缓存的大区
                            if (regionData.regionName == cacheRegionName
                            ) {
                                // 更新一下缓存
                                if (cacheRegionId != regionData.regionId) {
                                    saveRegionInfo(cacheRegionName, regionData.regionId)
                                }
                                return@taskMap Tasker.success(
                                    createRequesterByClass(
                                        clazz,
                                        regionData
                                    )
                                )
                            }
                            if (regionData.regionName == routeData.region) {
                                defaultRegionData = regionData
                            }
                        }
                    } else {
                        // 游戏类型未用户没有做过选择
                        for (regionData in routeData.routeItemDataList) {
                            if (regionData.regionName == routeData.region) {
                                defaultRegionData = regionData
                            }
                        }
                    }
                    // Reached only when no cached region matched. The default region becomes the
                    // new cache before its requester is returned.
                    val existRegionData = defaultRegionData
                    // 如果走到这里证明没用缓存 更新缓存
                    if (existRegionData != null) {
                        saveRegionInfo(existRegionData.regionName, existRegionData.regionId)
                        Agl.d("gateway--game getRequester 返回数据中直接有 regionName: %s  requestProtocol11 ", existRegionData.regionName)
                        return@taskMap Tasker.success(
                            createRequesterByClass(
                                clazz,
                                existRegionData
                            )
                        )
                    }

                    // No default region exists, so every eligible region's transmitter is prepared
                    // in parallel on a sub thread. RouteRequesterAwait receives the shared
                    // WaitLock and the outer await. If lockWithExpect returns false, the task
                    // fails with serverDataUnreachable and the whole table is attached.
                    Tasker.just(routeData)
                        .runOnSubThread(UIHandler.sub())
                        .hookMap { routeData1, await ->
                            val lock = WaitLock(routeData1.routeItemDataList.size)
                            for (data in routeData1.routeItemDataList) {
                                if (isNeedRequestRouter &&
                                    data.regionId <= 0
                                ) {
                                    // 需要请求路由但regionId小于等于0，无法处理，跳过。
                                    continue
                                }
                                val requester = this@BaseRouteManager.createRequesterByClass(clazz, data)
                                Tasker.from(requester.prepareTransmitter())
                                    .map { it.item2 }
                                    .await(
                                        RouteRequesterAwait(
                                            lock,
                                            requester,
                                            this@BaseRouteManager,
                                            await
                                        )
                                    )
                            }
                            if (!lock.lockWithExpect()) {
                                await.onError(GatewayConnectException.serverDataUnreachable(
                                    "${clazz.simpleName} find route failed, entire route data: ${MapUtils.toJsonString(routeData1)}"))
                            }
                        }.toTask()
                }
                .doOnError {
                    // Passes GatewayConnectException through unchanged and wraps any other
                    // throwable with unknown.
                    Tasker.error<T>(if (it is GatewayConnectException) it else GatewayConnectException.unknown(it))
                }.toTask()
    }


    /**
     * Game requests never reach the network. They succeed only after an SDK fetch has stored
     * mGameRouteData. SDK requests run the HTTPS → DCRPC → DCDN chain under the current region
     * filter. On failure, the error handler can rerun this whole method with a new filter mode.
     */
    override fun getRouteData(isGame: Boolean): ITask<GatewayRouteEntireData> {
        if (!isGame && !isNeedRequestRouter) {
            return Tasker.success(mSdkRouteData)
        }
        // Once game data exists, SDK calls return the cached mSdkRouteData without fetching. A
        // region picked by IP priority is saved on the next game call and then cleared, so it is
        // saved only once.
        if (mGameRouteData != null) {
            if (isGame) {
                if (mRegionInfo != null) {
                    saveRegionInfo(mRegionInfo!!)
                    mRegionInfo = null
                }
                return Tasker.success(mGameRouteData)
            } else {
                return Tasker.success(mSdkRouteData)
            }
        }
        //如果Game路由未拿到，直接返回异常
        if (isGame) {
            return Tasker.error(GatewayConnectException.configDataUnreachable("Game route is not found"))
        }

        // Collects the errors of the HTTPS and TCP stages. They are attached to the final error
        // only when this call gives up. A retry creates its own list.
        val suppressList = CopyOnWriteArrayList<Throwable>()

        val bean = SDKRouteBean()
        // One traceId shared by the START, PROCESS and END events of this call, so the log can
        // group them.
        bean.traceId = bean.hashCode()
        return Tasker.just<Any?> {
                if (!isGame) {
                    Agl.i("--gateway isGame: false getRouteData start")
                    notifyService?.notify("region_get_start", null, null)
                    bean.process = GET_SDK_ROUTE_START
                    angryLogEvent(SDK_ROUTE, bean)
                }
                Tasker.success(null)
        }.map {
                // 优先使用HTTPS线路
                val httpRouteConfig = getRegionConfigByType(httpsNetConfig)
                    ?: throw GatewayConnectException.configDataError("https 线路未配置！")
                createConfiguredWiringData(httpRouteConfig.allHost, "HTTPS")
            }.taskMap { data ->
                Agl.d("--gateway isGame: false  请求Https开始")
                bean.process = GET_SDK_ROUTE_PROCESS;
                bean.protocol = "HTTPS";
                angryLogEvent(SDK_ROUTE, bean)
                return@taskMap getHttpsRespondInfo(data).toTask()
            }.doOnError {
                // Runs only when the HTTPS stage failed. It records that error and tries the TCP
                // lines under the same region filter.
                Agl.w("--gateway isGame: false  请求Https异常，开始请求TCP\n  %s", Log.getStackTraceString(it))
                GatewayErrorMapperManager.fillWithSuppressedErrors(suppressList, it)
                Tasker.just {
                        val tcpRouteConfig = getRegionConfigByType(tcpNetConfig)
                            ?: throw GatewayConnectException.configDataError("tcp 线路未配置！")
                        createConfiguredWiringData(tcpRouteConfig.allHost, "DCRPC")
                    }.taskMap { data ->
                        bean.process = GET_SDK_ROUTE_PROCESS
                        bean.protocol = "DCRPC"
                        angryLogEvent(SDK_ROUTE, bean)
                        getTcpRespondInfo(data).toTask()
                    }.toTask()
            }.doOnError {
                GatewayErrorMapperManager.fillWithSuppressedErrors(suppressList, it)
                Agl.w("--gateway isGame: false 请求TCP异常，开始请求DCDN  \n%s", Log.getStackTraceString(it))
                Tasker.just {
                        val dcdnRouteConfig = getRegionConfigByType(dcdnNetConfig)
                            ?: throw GatewayConnectException.configDataError("dcdn 线路未配置！")
                        if (dcdnRouteConfig.allHost.size == 0) {
                            throw GatewayConnectException.configDataError("dcdn 线路未配置！")
                        }
                        createConfiguredWiringData(dcdnRouteConfig.allHost, "DCDN")
                    }.taskMap { data ->
                        bean.process = GET_SDK_ROUTE_PROCESS
                        bean.protocol = "DCDN"
                        angryLogEvent(SDK_ROUTE, bean)
                        getDCDNRespondInfo(data).toTask()
                    }.toTask()
            }.map {
                // A response counts only if the gateway reports success, the body parses with a
                // success flag, and the route list is non-empty. Anything else throws and reaches
                // the error handler below.
                if (GatewayAuxiliaryFunction.isGatewayRespondSuccess(it!!)) {
                    val headers = it.header
                    GatewayAuxiliaryFunction.dumpRespondHeaders(headers, isGame)
                    val result = JSON.parseObject(it.body, GatewayRouteServerData::class.java)
                    if (result.isRespondSuccess) {
                        val responseData = result.data
                        if (responseData != null && !responseData.routeItemDataList.isNullOrEmpty()) {
                            val gameCacheRegionName = gameRegionInfo.regionName
                            Agl.i("--gateway isGame: false BaseRouteManager 是否开启优先通过IP获取大区路由： isIPPriority： %s",
                                    it.isIPPriority)
                            // With no guide from the server, the table takes the cached game
                            // region's id and name and is stored as is. This return, like the ones
                            // at 541 and 584, skips the state reset further down.
                            if (TextUtils.isEmpty(responseData.guide)) {
                                //数据为空，直接缓存并返回当前缓存数据
                                responseData.guide = gameRegionInfo.regionId.toString()
                                responseData.region = gameRegionInfo.regionName
                                Agl.i("--gateway isGame: false BaseRouteManager guide is null 将缓存的RegionInfo设置到请求回来的数据中 regionName:%s; regionId:%s",
                                        responseData.guide,
                                        responseData.region)
                                mGameRouteData = responseData
                                return@map responseData
                            } else if (it.isIPPriority) {
                                Agl.i("--gateway isGame: false 请求大区路由成功 勾选了IP推荐")
                                responseData.region = gameCacheRegionName
                                responseData.guide =
                                    if (!TextUtils.isEmpty(responseData.guide)) responseData.guide else gameRegionInfo.regionId.toString()
                                if (!TextUtils.isEmpty(gameCacheRegionName)) {
                                    mGameRouteData = responseData
                                    return@map responseData
                                }
                                val routeItemList: List<GatewayRouteRegionData?> =
                                    ArrayList(responseData.routeItemDataList)
                                Agl.i("--gateway isGame: false BaseRouteManager  guide : %s--isIPPriority:%s",
                                        responseData.guide,
                                        it.isIPPriority)
                                var isFound = false
                                // Inside this branch isIPPriority is true, so the guide is
                                // compared with each region id as text. Example: guide "12"
                                // matches the region whose id is 12. That region's name becomes
                                // the table's region.
                                for (data in routeItemList) {
                                    val info = RegionInfo(data!!.regionName, data.regionId)
                                    val currentGuide: String? = if (it.isIPPriority) {
                                        responseData.guide
                                    } else {
                                        responseData.region
                                    }
                                    val compareName = if (it.isIPPriority) data.regionId.toString() else data.regionName
                                    if (!TextUtils.isEmpty(compareName) && compareName == currentGuide) {
                                        isFound = true
                                        responseData.region = data.regionName
                                        mGameRouteData = responseData
                                        //找到了，也要设置缓存，不要走空RegionInfo的缓存逻辑
                                        if (it.isIPPriority && TextUtils.isEmpty(
                                                gameRegionInfo.regionName
                                            )
                                        ) {
                                            // Stored for getRouteData(true) to save later, and
                                            // passed to the subclass hook right away.
                                            mRegionInfo = info
                                            saveRegionInfoFromIpAndSetGameRegionId(info)
                                        }
                                        break
                                    }
                                }
                                // No id matched the guide, so region is cleared. getRequester then
                                // finds no default entry by name unless a region has an empty
                                // name.
                                if (!isFound) {
                                    Agl.i("--gateway isGame: false BaseRouteManager isFound: %s  guide: %s",
                                            false,
                                            responseData.guide)
                                    // 没有 指定，使用默认
                                    responseData.region = ""
                                    mGameRouteData = responseData
                                }
                            } else {
                                Agl.i("--gateway isGame: false 请求大区路由成功 没有勾选了IP推荐")
                                //IP推荐走IP大区，否则走导量服推荐的大区
                                mGameRouteData = responseData
                                return@map responseData
                            }
                            // The IP-search path resets the filter: regionInfoMap is emptied and
                            // the next fetch starts again from ALL.
                            isFirstGetRouteData = true
                            regionInfoMap.clear()
                            regionConfigType = GET_ALL_REGION_CONFIG
                            return@map mGameRouteData!!
                        }
                    }
                    //如果不成功，抛出异常（把Body和Headers含出来）
                    throw GatewayConnectException.serverDataError("server route data error, respond data is: ${MapUtils.toJsonString(it)}")
                } else {
                    // Gateway-level failure. Its code comes from the Gw-Code header, converted to
                    // an int, and its text from Gw-Info, with header names matched without regard
                    // to case.
                    throw GatewayConnectException.gatewayRespondError(
                        ConvertUtils.s2i(
                            GatewayAuxiliaryFunction.readValueFromMapIgnoreCase(
                                it.header,
                                "Gw-Code"
                            )
                        ),
                        GatewayAuxiliaryFunction.readValueFromMapIgnoreCase(it.header, "Gw-Info")
                    )
                }
            }.map {
                // Runs only after a successful parse. It sends region_get_end and the END event
                // with state 1.
                Agl.d("--gateway isGame: false  获取大区路由成功 ")
                if (!isGame) {
                    val service = notifyService
                    service?.notify("region_get_end", null, null)
                    bean.state = 1;
                    bean.process = GET_SDK_ROUTE_END;
                    angryLogEvent(SDK_ROUTE, bean);
                }
                return@map it
            }.doOnError {
                // Every failed attempt logs END with state 0, including attempts that are about to
                // be retried.
                bean.state = 0;
                bean.process = GET_SDK_ROUTE_END;
                angryLogEvent(SDK_ROUTE, bean);
                var result: ITask<GatewayRouteEntireData>? = null
                var declaration: GatewayConnectException?
                if (it is GatewayConnectException) {
                    declaration = it
                    // Error code 802011 switches the filter to NOT_MATCH and reruns the whole
                    // fetch. Hosts are then limited to regions listed in regionInfoMap.
                    if (null != declaration.code && declaration.code == 802011) {
                        regionConfigType = GET_REGION_CONFIG_NOT_MATCH
                        return@doOnError getRouteData(isGame)
                    }
                }
                // Example with cached region "A": the first attempt uses only A's lines across all
                // three protocols. If it fails, the mode becomes EXCEPT_CACHE and a retry uses
                // only the other regions' lines. A second failure resets the mode to ALL and
                // returns the error.
                if (regionConfigType == GET_CACHE_REGION_CONFIG) {
                    regionConfigType = GET_EXCEPT_CACHE_REGION_CONFIG
                    result = getRouteData(isGame)
                } else {
                    regionConfigType = GET_ALL_REGION_CONFIG
                    Agl.e("--gateway isGame: false  请求大区路由策底失败 \n%s", Log.getStackTraceString(it))
                    GatewayErrorMapperManager.printErrorChain(it)
                    declaration = if (it is GatewayConnectException) {
                        it
                    } else {
                        GatewayConnectException.unknown(it)
                    }
                    // The final error carries the HTTPS and TCP errors of this attempt only, not
                    // those of earlier retries.
                    declaration.addAllSuppressException(suppressList)
                    result = Tasker.error(declaration)
                }
                return@doOnError result
            }.toTask()
    }


    /**
     * Reports APP_ROUTE as soon as any instance has stored game route data.
     */
    override fun getRouteStage(): RouteStage {
        return if (mGameRouteData != null) RouteStage.APP_ROUTE else RouteStage.WEB_CONFIG
    }

    companion object {
        /**
         * Companion-level, so one successful SDK fetch serves game requests on every instance.
         */
        private var mGameRouteData: GatewayRouteEntireData? = null
        /**
         * Set only by the IP-priority match. getRouteData(true) saves it once and then clears it.
         */
        private var mRegionInfo: RegionInfo? = null

        /**
         * 获取所有类型的配置数据
         */
        private val GET_ALL_REGION_CONFIG = 1

        /**
         * 只获取缓存的大区数据
         */
        private val GET_CACHE_REGION_CONFIG = 2

        /**
         * 获取缓存以外的大区数据
         */
        private val GET_EXCEPT_CACHE_REGION_CONFIG = 3

        /**
         * 配置与服务器匹配不上
         */
        private val GET_REGION_CONFIG_NOT_MATCH = 4
        /**
         * Shared name-to-id mapping from the game table. getRequester fills it only while it is
         * empty and never clears it.
         */
        private val mRegionNameMapping = HashMap<String, Int>()
        /**
         * Event name and process labels for the angryLogEvent calls that trace one getRouteData
         * call.
         */
        private val SDK_ROUTE = "sdk_route"
        private val GET_SDK_ROUTE_START = "START"
        private val GET_SDK_ROUTE_PROCESS = "PROCESS"
        private val GET_SDK_ROUTE_END = "END"
    }
}
