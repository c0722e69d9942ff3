package com.dc.angry.plugin_m_dc_refactor.api

/**
 * The big-data monitor's records, as the log service stores and sends them.
 */
interface IBigDataMonitor {

    /**
     * One event of a msg tag such as "client_sdk_event"; time in milliseconds.
     */
    data class CustomInfo(
        val time: Long,
        val dcdeviceid: String?,
        val appid: String?,
        val msgTag: String,
        val extra: Map<String, Any?>
    )

    /**
     * What the app-open report collects: device, network, screen, memory and storage data, the
     * four asynchronously read ids (aaid, oaid, afPreInstalled, dcOaid) and extend, the JSON of
     * AndroidReserveInfo.
     */
    data class ClientOpenInfo(
        val ua: String?,
        val clientIP: String?,
        val deviceId: String?,
        val afId: String?,
        val bundleId: String?,
        val dcDeviceId: String?,
        val virtualRetailId: String?,
        val network: String?,
        val os: String?,
        val language: String?,
        val deviceType: String?,
        val osVersion: String?,
        val idType: String?,
        val androidId: String?,
        val deviceModel: String?,
        val sdkVersion: String,
        val appid: String?,
        val operator: String?,
        val timestamp: String,
        val time: Long,
        val timeZone: String?,
        val clientVersion: String?,
        val virtualMachine: Int,
        val jailbreak: Int,
        val shortWidth: Int,
        val longWidth: Int,
        val usedSize: Long,
        val availableSize: Long,
        val internalTotalSize: Long,
        val internalUsedSize: Long,
        val firstOpen: Boolean,
        val aaid: String?,
        val oaid: String?,
        val afPreInstalled: String?,
        val dcOaid: String?,
        val extend: String,
        val engineType: String?,
        val engineVersion: String?
    )

    /**
     * Android build details and extra ids of the app-open report.
     */
    data class AndroidReserveInfo(
        val product: String?,
        val cpu_abi: Array<String>?,
        val deviceName: String?,
        val brand: String?,
        val board: String?,
        val manufacturer: String?,
        val buildUser: String?,
        val hardware: String?,
        val buildHost: String?,
        val sdkVersion: Int,
        val androidBootloader: String?,
        val androidBaseband: String?,
        val deviceDeviceUtilId: String?,
        val glesVersion: String,
        val sdkDcid: String?,
        val sdkFydcid: String?,
        val adjustId: String?,
        val openTimes: Int,
        val isAndroidOnPC: Int
    )
}
