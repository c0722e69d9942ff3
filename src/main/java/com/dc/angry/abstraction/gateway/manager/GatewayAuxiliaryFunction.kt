/*
 * Builds gateway request headers, reads gateway state back out of response headers, creates
 * region-routing and health-check requests, and splits or cleans host strings. The services it
 * needs are looked up through ServiceFinderProxy on first use and cached in the nullable fields.
 * The Gw-Storage values, kept separately for game and non-game traffic, are written by
 * dumpRespondHeaders and sent back by fillUpRequestHeaders. The Gw-Token goes the same way through
 * the user service. So each response should pass through dumpRespondHeaders before the next
 * request's headers are built, or that request carries stale values.
 */
package com.dc.angry.abstraction.gateway.manager

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dc.angry.abstraction.gateway.bean.NetConfig.HostAndPortBean
import com.dc.angry.api.gateway.IBaseGatewayService.GatewayRequestInfo
import com.dc.angry.api.gateway.IBaseGatewayService.GatewayRespondInfo
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IDeviceService
import com.dc.angry.api.service.external.IPackageService
import com.dc.angry.api.service.internal.IDataProcessorService
import com.dc.angry.api.service.internal.IDeviceInnerService
import com.dc.angry.api.service.internal.IGameGatewayInnerService
import com.dc.angry.api.service.internal.IGatewayInnerService
import com.dc.angry.api.service.internal.IPackageInnerService
import com.dc.angry.api.service.internal.IUserService
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.sdk_client.GatewayProtobuf
import com.dc.angry.utils.common.DateUtil
import com.dc.angry.utils.common.DeviceUtil
import com.dc.angry.utils.log.Agl

object GatewayAuxiliaryFunction {

    const val mUrlSchema = "https://"

    /**
     * Maps an httpPath to the Api-Gateway-Path value. fillUpRequestHeaders uses it only when no
     * fixed service path or caller header decides the value, so "token/SaveToken" is sent as
     * "device_push".
     */
    private val map = HashMap<String, String>().apply {
        put("token/SaveToken", "device_push")
    }

    private var mDeviceInnerService: IDeviceInnerService? = null
    private var mGatewayInnerService: IGatewayInnerService? = null
    private var mGameGatewayInnerService: IGameGatewayInnerService? = null
    private var mUserService: IUserService? = null
    private var mPackageInnerService: IPackageInnerService? = null
    private var mDataProcessorService: IDataProcessorService? = null
    private var mDeviceService: IDeviceService? = null
    private var mPackageService: IPackageService? = null
    /**
     * Last Gw-Storage seen on non-game responses. It is sent back as the Gw-Storage request
     * header, and mGameGwStorage does the same for game traffic.
     */
    private var mGwStorage: String = ""
    private var mGameGwStorage: String = ""

    /**
     * Each getter below looks up its service on first access and caches it. The `!!` throws
     * NullPointerException while the finder returns null, and the next access retries the lookup.
     */
    private val dataProcessorService: IDataProcessorService
        get() {
            if (mDataProcessorService == null) {
                mDataProcessorService = ServiceFinderProxy.findService(IDataProcessorService::class.java)
            }
            return mDataProcessorService!!
        }

    private val deviceInnerService: IDeviceInnerService
        get() {
            if (mDeviceInnerService == null) {
                mDeviceInnerService = ServiceFinderProxy.findService(IDeviceInnerService::class.java)
            }
            return mDeviceInnerService!!
        }

    private val deviceService: IDeviceService
        get() {
            if (mDeviceService == null) {
                mDeviceService = ServiceFinderProxy.findService(IDeviceService::class.java)
            }
            return mDeviceService!!
        }

    /**
     * Unlike the other getters, this one may return null, so callers must handle a missing game
     * gateway service.
     */
    private val gameGatewayInnerService: IGameGatewayInnerService?
        get() {
            if (mGameGatewayInnerService == null) {
                mGameGatewayInnerService = ServiceFinderProxy.findService(IGameGatewayInnerService::class.java)
            }
            return mGameGatewayInnerService
        }

    private val gatewayInnerService: IGatewayInnerService
        get() {
            if (mGatewayInnerService == null) {
                mGatewayInnerService = ServiceFinderProxy.findService(IGatewayInnerService::class.java)
            }
            return mGatewayInnerService!!
        }

    private val packageInnerService: IPackageInnerService
        get() {
            if (mPackageInnerService == null) {
                mPackageInnerService = ServiceFinderProxy.findService(IPackageInnerService::class.java)
            }
            return mPackageInnerService!!
        }

    private val packageService: IPackageService
        get() {
            if (mPackageService == null) {
                mPackageService = ServiceFinderProxy.findService(IPackageService::class.java)
            }
            return mPackageService!!
        }

    private val userService: IUserService
        get() {
            if (mUserService == null) {
                mUserService = ServiceFinderProxy.findService(IUserService::class.java)
            }
            return mUserService!!
        }

    val appKey: String
        get() = packageService.appKey

    /**
     * The compression type is read fresh from the data processor on every call. Compress and
     * decompress therefore use whatever type it reports at that moment.
     */
    fun compress(raw: ByteArray): ByteArray? {
        return dataProcessorService.compress(currentCompressType(), raw)
    }

    fun currentCompressType(): GatewayProtobuf.CompressType? {
        return dataProcessorService.getCompressType()
    }

    fun decompress(raw: ByteArray): ByteArray? {
        return dataProcessorService.decompress(currentCompressType(), raw)
    }

    private fun str2Ascii(value: String): String {
        val sbu = StringBuilder()
        val chars = value.toCharArray() //将字符串转为字符数组
        for (i in chars.indices) {
            if (chars[i] <= '\u007f') {
                sbu.append(chars[i])
            } else {
                sbu.append("\\u" + String.format("%04x", chars[i].code)) //中文字符转为 ascii
            }
        }
        return sbu.toString()
    }

    /**
     * Reads the Gw-Token, Gw-Storage and Client-Ip headers with case-insensitive keys. Each value
     * is acted on only if the header is present, so a missing header leaves the previous value in
     * place.
     */
    fun dumpRespondHeaders(respondHead: Map<String, String>, isGame: Boolean) {

        //如果返回有gw-token更新gw-token
        val token = readValueFromMapIgnoreCase(respondHead, "Gw-Token")
        token?.let {
            userService.updateGWToken(it)
        }
        val gwStorage = readValueFromMapIgnoreCase(respondHead, "Gw-Storage")
        gwStorage?.apply {
            // The log compares against the non-game storage value, whatever isGame is.
            if (gwStorage != mGwStorage) {
                Agl.i(
                    "${gwStorage::class.java.simpleName}gw-storage has changed : gw-storage $gwStorage"
                )
            }

            if (isGame) {
                mGameGwStorage = gwStorage
            } else {
                mGwStorage = gwStorage
            }
        }
        //记录下上次请求的clientIp
        val clientIp = readValueFromMapIgnoreCase(respondHead, "Client-Ip")

        clientIp?.let {
            deviceInnerService.updateClientIp(it)
        }
    }

    /**
     * Caller headers with empty values are dropped first. Every gateway header written afterwards
     * overwrites a caller header that has exactly the same key.
     */
    fun fillUpRequestHeaders(
        info: GatewayRequestInfo,
        regionId: Int?,
        isGame: Boolean,
        host: String?,
    ): Map<String, String> {
        val map = HashMap<String, String>()
        val headers = info.header

        val it: Iterator<MutableMap.MutableEntry<String, String>> =
            headers.entries.iterator()
        while (it.hasNext()) {
            var entry = it.next()
            val key = entry.key
            val value = entry.value
            if (value == null || value.isEmpty()) {
                continue
            }
            map[key] = value
        }

        if (!TextUtils.isEmpty(userService.getGWToken())) {
            map["Gw-Token"] = userService.getGWToken()
        }
        map["Gw-Key"] = getGatewayKey(isGame)
        // The nonce joins a timestamp and the device UUID with "@", so it changes with every
        // request.
        map["Gw-Nonce"] = "${DateUtil.timestamp(false)}@${DeviceUtil.getUUID()}"
        map["SDK-Version"] = packageService.getSdkVersion()
        map["SDK-OS-TYPE"] = "android"
        if (isGame) {
            regionId?.apply {
                map["Logical-Region-Id"] = regionId.toString()
            }
        } else {
            regionId?.apply {
                map["Gw-SDK-Logical-Region-Id"] = regionId.toString()
            }
            val logicalRegionIdValue = gameGatewayInnerService?.getLogicalRegionId()
            if (logicalRegionIdValue != null && logicalRegionIdValue != -1) {
                map["Logical-Region-Id"] = logicalRegionIdValue.toString()
            } else if (!TextUtils.isEmpty(gatewayInnerService.getGameRegionId())) {
                map["Logical-Region-Id"] = gatewayInnerService.getGameRegionId()
            } else {
                regionId?.apply {
                    map["Logical-Region-Id"] = regionId.toString()
                }
            }
        }
        map["Retail-Id"] = packageService.getRetailId()
        map["App-Key"] = packageService.getAppKey()
        map["Game-Id"] = packageService.getGameId()
        map["App-Id"] = packageService.getGameId()
        map["sdk-device-id"] = deviceService.getDcDeviceId()
        if (!TextUtils.isEmpty(host)) {
            map["sdk-gateway-addr"] = host!!
        }
        //请求时间戳
        map["X-Request-Ts"] = System.currentTimeMillis().toString()
        if (isGame) {
            map["Gw-Storage"] = mGameGwStorage
            // Both timestamps come from separate System.currentTimeMillis calls, so they can
            // differ by a few milliseconds.
            map["Client-Req-Time"] = System.currentTimeMillis().toString()
        } else {
            map["Gw-Storage"] = mGwStorage

            val authorizationToken = gatewayInnerService.getAuthorizationToken()
            // Without an authorization token the method returns here. Authorization, Event-Payload
            // and Api-Gateway-Path are then never added, and Logical-Region-Id is kept.
            if (TextUtils.isEmpty(authorizationToken)) {
                return map
            }

            map["Authorization"] = authorizationToken

            // 支持 Event-Payload
            if (packageInnerService.isEventPayloadHeader()) {
                val jsonStr = JSON.toJSONString(packageInnerService.getEventPayload())
                val eventPayload = str2Ascii(jsonStr)
                map["Event-Payload"] = eventPayload
            }
            // Api-Gateway-Path 头字段
            if (USER_CENTER == info.servicePath) {
                map["Api-Gateway-Path"] = "user_center_v4"
            } else if (THIRD_PART_SERVICE == info.servicePath) {
                map["Api-Gateway-Path"] = "third_part_service"
            } else if (ANTI_ADDICTION == info.servicePath) {
                map["Api-Gateway-Path"] = "anti_addiction"
            } else if (info.header.containsKey("Api-Gateway-Path")
                && !TextUtils.isEmpty(info.header["Api-Gateway-Path"])
            ) {
                map["Api-Gateway-Path"] = info.header["Api-Gateway-Path"]!!
            } else {
                map["Api-Gateway-Path"] = if (!TextUtils.isEmpty(GatewayAuxiliaryFunction.map[info.httpPath])) GatewayAuxiliaryFunction.map[info.httpPath]!! else info.servicePath
            }
            // With an authorization token present, Logical-Region-Id is removed. Only the
            // Gw-SDK-Logical-Region-Id header carries the region in that case.
            map.remove("Logical-Region-Id")
        }
        return map
    }

    private const val THIRD_PART_SERVICE = "thirdpartcenter"
    private const val ANTI_ADDICTION = "anti-addiction"
    private const val USER_CENTER = "usercenter-v4"

    /**
     * Builds a bare health probe with no headers or body. Only non-game HTTP requests that hold an
     * authorization token use the "ping" httpPath; every other case uses the "healthcheck" service
     * path.
     */
    fun generateRegionRouteRequestInfo(
        isGame: Boolean,
        isHttpRequest: Boolean = false,
    ): GatewayRequestInfo {
        val info = GatewayRequestInfo()
        val isTraefikAndHttpRequest =
            !isGame && !TextUtils.isEmpty(gatewayInnerService.getAuthorizationToken()) && isHttpRequest
        info.isTraefikAndHttpRequest = isTraefikAndHttpRequest
        if (isTraefikAndHttpRequest) {
            info.httpPath = "ping"
        } else
            info.servicePath = "healthcheck"
        return info
    }

    /**
     * Builds the region-router request with body {"app_key": appKey}. "guide/GetGuideAndRegion" is
     * used only when IP priority is needed and the result is not cached. For example,
     * isNeedIPPriority=true with isCache=false picks the guide path, and any other combination
     * picks approuter.
     */
    fun generateRegionRouteRequestInfo(
        isGame: Boolean,
        isNeedIPPriority: Boolean,
        isCache: Boolean,
        isHttpRequest: Boolean = false
    ): GatewayRequestInfo {
        val info = GatewayRequestInfo()
        val jsonObject = JSONObject()
        info.servicePath = "region_router"
        jsonObject.put("app_key", appKey)
        info.isGame = isGame
        if (isNeedIPPriority) {
            info.httpPath = if (isCache) "approuter/GetRegionRouterByAppKey" else "guide/GetGuideAndRegion"
        } else {
            info.httpPath = "approuter/GetRegionRouterByAppKey"
        }

        Agl.i(
            "BaseRouteManager isCache: %s  isNeedIPPriority: %s  isGame: %s  httpPath: %s",
            isCache,
            isNeedIPPriority,
            isGame,
            info.httpPath
        )
        info.setBody(jsonObject.toJSONString())
        info.isTraefikAndHttpRequest = !isGame && !TextUtils.isEmpty(
            gatewayInnerService.getAuthorizationToken()
        ) && isHttpRequest
        // Headers are filled with no region id and no host, so neither region header nor
        // sdk-gateway-addr depends on caller input here. With an authorization token on non-game
        // traffic, Api-Gateway-Path ends up "region_router".
        info.header.putAll(fillUpRequestHeaders(info, null, isGame, null))
        return info
    }

    fun getGatewayKey(isGame: Boolean): String {
        if (isGame)
            // For game traffic the game gateway service must already be registered, or the `!!`
            // throws.
            return gameGatewayInnerService!!.getGwKey()
        return gatewayInnerService.getGwKey()
    }

    /**
     * A response with no Gw-Code header, in any letter case, counts as success. If the header is
     * present, only the exact value "1" counts, so "Gw-Code: 0" or "01" is a failure.
     */
    fun isGatewayRespondSuccess(info: GatewayRespondInfo): Boolean {
        var hasKey = false
        run loop@{
            info.header.apply {
                keys.forEach {
                    if (it.equals("Gw-Code", true)) {
                        hasKey = true
                        return@loop
                    }
                }
            }
        }

        return if (hasKey) {
            info.header.run {
                return "1" == readValueFromMapIgnoreCase(info.header, "Gw-Code")
            }
        } else {
            true
        }
    }

    /**
     * Returns the value of the first key, in the map's iteration order, that matches ignoring
     * case, or null if none does.
     */
    fun readValueFromMapIgnoreCase(map: Map<String, String>, key: String): String? {
        var entry: Map.Entry<String, String>? = null
        for (item in map.entries) {
            if (item.key.equals(key, true)) {
                entry = item
                break
            }
        }
        return entry?.value
    }

    /**
     * "gw.example.com:8080" gives ("gw.example.com", "8080"). "gw.example.com:" gives
     * ("gw.example.com", the bean's port), because the port part is empty. With more than one
     * colon, only the text before the first colon is kept, and the bean's port is used.
     */
    fun splitHostIfWithPort(host: HostAndPortBean): Tuple2<String, String> {

        return if (host.host.contains(":")) {
            val split = host.host.split(":")
            if (split.size == 2 && !TextUtils.isEmpty(split[1])) {
                Tuple2(split[0], split[1])
            } else {
                Tuple2(split[0], host.port.toString())
            }
        } else {
            Tuple2(host.host, host.port.toString())
        }
    }

    /**
     * Splits the same way as the overload above, but falls back to defaultPort, which may be null,
     * so the second element can be null.
     */
    fun splitHostIfWithPort(host: String, defaultPort: String?): Tuple2<String, String> {
        return if (host.contains(":")) {
            val split = host.split(":")
            if (split.size == 2 && !TextUtils.isEmpty(split[1])) {
                Tuple2(split[0], split[1])
            } else {
                Tuple2(split[0], defaultPort)
            }
        } else {
            Tuple2(host, defaultPort)
        }
    }

    fun stripHostSchema(host: String): String {
        return if (host.startsWith(mUrlSchema)) {
            host.replace(mUrlSchema, "")
        } else {
            host
        }
    }
}
