/*
 * Gathers a one-time snapshot of device, app and environment data into an
 * IBigDataMonitor.ClientOpenInfo. buildClientOpenInfoTask first reads the values it can get at
 * once. Inside the task it then asks the device services for four ids, which come back through
 * callbacks. Each callback posts a message to a main-looper Handler, which fills the shared id
 * fields and counts how many have arrived. The Handler completes the stored IAwait once four
 * messages have come or one second has passed, and the map step then passes that tuple to
 * buildClientOpenInfo.
 */
package com.dc.angry.plugin_m_dc_refactor.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.SDCardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IAdjustMonitor
import com.dc.angry.api.service.external.IAppsFlyer
import com.dc.angry.api.service.external.IDeviceService
import com.dc.angry.api.service.external.IPackageService
import com.dc.angry.api.service.external.ISolarEngineMonitorService
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.api.service.internal.IDeviceInnerService
import com.dc.angry.api.service.internal.ISolarEngineMonitorInnerService
import com.dc.angry.base.arch.tuple.Tuple4
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.plugin_m_dc_refactor.api.IBigDataMonitor
import com.dc.angry.utils.common.DateUtil
import com.dc.angry.utils.common.DeviceUtil
import com.dc.angry.utils.common.SPUtils
import com.dc.angry.utils.common.TelephonyHelper
import com.dc.angry.utils.log.Agl
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ClientOpenInfoBuilder(private val clientOpenHelper: ClientOpenHelper){

    companion object{
        /**
         * The number of id messages (one per requested id) that ends the wait before the timeout.
         */
        private const val MAX_COUNT: Int = 4
        /**
         * Written to count once the callback has been answered. It sits so far below MAX_COUNT
         * that late id messages incrementing it cannot trigger a second answer.
         */
        private const val NO_VALUE: Int = -10000
        private const val MSG_AAID = 0x11
        private const val MSG_OAID = 0x12
        private const val MSG_AF_PRE_INSTALLED = 0x13
        private const val MSG_DC_OAID = 0x14
        private const val MSG_TIMEOUT = 0x20
    }

    /**
     * Tallies messages rather than distinct kinds, so a repeated delivery of one kind also counts
     * toward MAX_COUNT.
     */
    private var count: Int = 0
    /**
     * Set in hookMap and nulled after answering, so the timeout and the count check cannot both
     * answer.
     */
    private var callback: IAwait<Tuple4<String, String, String, String>>? = null

    /**
     * Only handleMessage writes these, on the main looper. An id that has not arrived by the
     * timeout is reported with whatever the field holds, which is an empty string if it was never
     * set.
     */
    private var aaid: String = ""
    private var oaid: String = ""
    private var afPreInstalled: String = ""
    private var dcOaid: String = ""

    // Collects the four asynchronously delivered ids and answers the callback
    // once all of them have arrived or the timeout message fires.
    private val handler: Handler = object: Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_AAID -> {
                    count++
                    aaid = msg.obj as String
                }
                MSG_OAID -> {
                    count++
                    oaid = msg.obj as String
                }
                MSG_AF_PRE_INSTALLED -> {
                    count++
                    afPreInstalled = msg.obj as String
                }
                MSG_DC_OAID -> {
                    count++
                    dcOaid = msg.obj as String
                }
                // After one second without all four ids, answer with what has arrived. Pushing
                // count to NO_VALUE makes late messages harmless.
                MSG_TIMEOUT -> {
                    count = NO_VALUE
                    callback?.onSuccess(Tuple4(aaid, oaid, afPreInstalled, dcOaid))
                    callback = null
                }
            }
            // Runs after every branch. The timeout branch has already set count to NO_VALUE, so
            // only the fourth id message reaches this point, and it cancels the pending timeout
            // before answering.
            if (count >= MAX_COUNT) {
                removeMessages(MSG_TIMEOUT)
                count = NO_VALUE
                callback?.onSuccess(Tuple4(aaid, oaid, afPreInstalled, dcOaid))
                callback = null
            }
        }
    }
    /**
     * Each service getter looks its service up through ServiceFinderProxy on first read and caches
     * it. A null result is not cached, so the next read retries, and call sites using !! throw
     * NullPointerException in that case.
     */
    private var androidService: IAndroidService? = null
        get() {
            if (field == null) {
                field = ServiceFinderProxy.findService(IAndroidService::class.java)
            }
            return field
        }
    private var deviceService: IDeviceService? = null
        get() {
            if (field == null) {
                field = ServiceFinderProxy.findService(IDeviceService::class.java)
            }
            return field
        }

    private var deviceInnerService: IDeviceInnerService? = null
        get() {
            if (field == null) {
                field = ServiceFinderProxy.findService(IDeviceInnerService::class.java)
            }
            return field
        }

    private var packageService: IPackageService? = null
        get() {
            if (field == null) {
                field = ServiceFinderProxy.findService(IPackageService::class.java)
            }
            return field
        }

    /**
     * Like the SolarEngine and Adjust getters below, this is read only with ?., so a missing
     * service yields a null field instead of an exception.
     */
    private var appsFlyer: IAppsFlyer? = null
        get() {
            if (field == null) {
                field = ServiceFinderProxy.findService(IAppsFlyer::class.java)
            }
            return field
        }

    private var solarEngineMonitorInnerService: ISolarEngineMonitorInnerService? = null
        get() {
            if (field == null) {
                field = ServiceFinderProxy.findService(ISolarEngineMonitorInnerService::class.java)
            }
            return field
        }
    private var solarEngineMonitorService: ISolarEngineMonitorService? = null
        get() {
            if (field == null) {
                field = ServiceFinderProxy.findService(ISolarEngineMonitorService::class.java)
            }
            return field
        }
    private var adjustMonitor: IAdjustMonitor? = null
        get() {
            if (field == null) {
                field = ServiceFinderProxy.findService(IAdjustMonitor::class.java)
            }
            return field
        }

    /**
     * Values computed before the return are captured when this method is called, so timestamp and
     * time mark the call itself. androidService and deviceService must resolve, or the !! reads
     * throw before any task exists.
     */
    fun buildClientOpenInfoTask(): ITask<IBigDataMonitor.ClientOpenInfo> {
        Agl.i("Sensitive information ClientOpenInfoBuilder build() 开始获取clientopen信息")
        val timestamp: String = DateUtil.getISO8601Timestamp(Date())
        val time: Long = System.currentTimeMillis()
        var usedSize: Long = 0L
        var availableSize: Long = 0L
        var glEsVersion: String = ""
        var clientVersion: String? = null
        val activity: Activity = androidService!!.getActivity()
        val telephonyHelper = TelephonyHelper(activity)
        val screenWidth: Int = ScreenUtils.getScreenWidth()
        val screenHeight: Int = ScreenUtils.getScreenHeight()
        val activityManager =
            androidService!!.getActivity()
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        if (activityManager != null) {
            val mi = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(mi)
            // availableSize receives total RAM, and usedSize is total minus free RAM. For example,
            // totalMem 8 GiB with availMem 3 GiB gives usedSize 5 GiB.
            availableSize = mi.totalMem
            usedSize = availableSize - mi.availMem
            // glEsVersion stays empty when the activity manager is missing or this read throws.
            try {
                // The upper 16 bits hold the major version, the lower 16 bits the minor version.
                val reqGlEsVersion: Int = activityManager.deviceConfigurationInfo.reqGlEsVersion
                // Infix calls group left to right, so the mask applies before the shift. For
                // example, 0x00030001 gives major 3 and minor 1, producing "3.1".
                val major = reqGlEsVersion and -0x10000 shr 16
                val minor = reqGlEsVersion and 0x0000ffff
                glEsVersion = String.format(Locale.US, "%d.%d", major, minor)
            } catch (e: Exception) {
            }
        }
        // clientVersion stays null only for a failed package lookup; other exceptions propagate.
        try {
            clientVersion = deviceService!!.getClientVersion()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // -1 marks a failed preference read, while 1 is the default when the key is absent.
        var openTimes: Int = -1
        try {
            openTimes = SPUtils.getInstance().getInt("open_times", 1)
        } catch (e: Throwable) {
        }
        // hookMap stores the IAwait, arms the one-second timeout and only then fires the four
        // requests, so a request that never calls back still ends the wait. map receives the
        // Tuple4 that the Handler delivers.
        return Tasker.empty<Unit>()
            .hookMap { v: Unit?, ca: IAwait<Tuple4<String, String, String, String>>? ->
                callback = ca
                handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 1000)
                // Whatever thread these callbacks run on, the send helpers funnel them through the
                // main-looper Handler. This keeps count and the id fields changing on one thread.
                deviceService!!.getAaid { aaid -> sendAaid(aaid) }
                deviceInnerService!!.getMsaOaid { oaid -> sendOaid(oaid) }
                deviceService!!.getAfPreInstalled { afPreInstalled ->
                    sendAfPreInstalled(
                        afPreInstalled
                    )
                }
                deviceInnerService!!.getDcOaid { dcOaid -> sendDcOaid(dcOaid) }
            }
            .map {
                buildClientOpenInfo(telephonyHelper,timestamp,time, clientVersion, screenWidth, screenHeight, usedSize, availableSize, glEsVersion, openTimes, it)
            }.toTask()
    }

    /**
     * Each send helper tags one id with its message code, and handleMessage casts obj back to
     * String.
     */
    private fun sendAaid(aaid: String) {
        val msg : Message = handler.obtainMessage()
        msg.what = MSG_AAID
        msg.obj = aaid
        handler.sendMessage(msg)
    }

    private fun sendOaid(oaid: String) {
        val msg: Message = handler.obtainMessage()
        msg.what = MSG_OAID
        msg.obj = oaid
        handler.sendMessage(msg)
    }

    private fun sendAfPreInstalled(afPreInstalled: String) {
        val msg: Message = handler.obtainMessage()
        msg.what = MSG_AF_PRE_INSTALLED
        msg.obj = afPreInstalled
        handler.sendMessage(msg)
    }

    private fun sendDcOaid(dcOaid: String) {
        val msg: Message = handler.obtainMessage()
        msg.what = MSG_DC_OAID
        msg.obj = dcOaid
        handler.sendMessage(msg)
    }

    /**
     * Runs after the id wait and reads every other value at that moment, so fields such as network
     * and clientIP reflect completion time rather than the call to buildClientOpenInfoTask.
     */
    private fun buildClientOpenInfo(
        telephonyHelper: TelephonyHelper,
        timestamp: String,
        time: Long,
        clientVersion: String?,
        screenWidth: Int,
        screenHeight: Int,
        usedSize: Long,
        availableSize: Long,
        glEsVersion: String,
        openTimes: Int,
        tuple4: Tuple4<*, *, *, *>
    ): IBigDataMonitor.ClientOpenInfo {
        var ua: String? = null
        try {
            ua = System.getProperty("http.agent")
        } catch (e: Throwable) {
        }
        val clientIP: String? = deviceService!!.getIpAddress()
        val deviceId: String? = DeviceUtil.getUUID()
        val afId: String? = appsFlyer?.getAfId()
        val bundleId: String? = androidService!!.getPackageName()
        val dcDeviceId: String? = deviceService!!.getDcDeviceId()
        val virtualRetailId: String? = deviceService!!.getVirtualRetailId()
        val network: String? = deviceService!!.getNetworkType()
        val os: String? = deviceService!!.getDeviceOs()
        val language: String? = deviceService!!.getDeviceLanguage()
        val deviceType: String? = deviceService!!.getDeviceType()
        val osVersion: String? = deviceService!!.getOsVersion()
        val idType: String? = DeviceUtil.getDeviceIdType()
        val androidId: String? = DeviceUtil.getAndroidID()
        val deviceModel: String? = DeviceUtil.getModel()
        val sdkVersion: String = "3.2.11-rc.60"
        val appid: String? = packageService!!.getAppKey()
        val operator: String? = telephonyHelper.getOperatorCode()
        val locale: Locale? = Locale.getDefault()
        val timeZone: String? =
            SimpleDateFormat("ZZZZ", locale).format(System.currentTimeMillis())
        val virtualMachine: Int = deviceService!!.isEmulator()
        val jailbreak: Int = if (DeviceUtils.isDeviceRooted()) 1 else 0
        // Independent of orientation: both 2400x1080 and 1080x2400 give shortWidth 1080 and
        // longWidth 2400.
        val shortWidth: Int = Math.min(screenWidth, screenHeight)
        val longWidth: Int = Math.max(screenWidth, screenHeight)
        val internalTotalSize: Long = SDCardUtils.getInternalTotalSize()
        // Used internal storage is total minus available; for example, 128 GB total with 40 GB
        // free gives 88.
        val internalUsedSize: Long =
            (SDCardUtils.getInternalTotalSize() - SDCardUtils.getInternalAvailableSize())
        val firstOpen: Boolean = clientOpenHelper.isFirstOpen()
        // Tuple positions follow the Handler's order: aaid, oaid, afPreInstalled, dcOaid.
        val aaidResult = tuple4.getItem1() as String?
        val oaidResult = tuple4.getItem2() as String?
        val afPreInstalledResult = tuple4.getItem3() as String?
        val dcOaidResult = tuple4.getItem4() as String?
        val baseband = Build.getRadioVersion()
        val deviceUtilId = DeviceUtil.getDeviceId()
        val sdkdcid = solarEngineMonitorInnerService?.getSolarEngineId()
        val sdkfydcid = solarEngineMonitorService?.getChannelId()
        val adjustId = adjustMonitor?.getAdjustId()
        val isAndroidOnPC: Int = deviceService!!.isAndroidOnPC()
        val extend = IBigDataMonitor.AndroidReserveInfo(
            product = Build.PRODUCT,
            cpu_abi = Build.SUPPORTED_ABIS,
            deviceName = Build.DEVICE,
            brand = Build.BRAND,
            board = Build.BOARD,
            manufacturer = Build.MANUFACTURER,
            buildUser = Build.USER,
            hardware = Build.HARDWARE,
            buildHost = Build.HOST,
            sdkVersion = Build.VERSION.SDK_INT,
            androidBootloader = Build.BOOTLOADER,
            androidBaseband = baseband,
            deviceDeviceUtilId = deviceUtilId,
            glesVersion = glEsVersion,
            sdkDcid = sdkdcid,
            sdkFydcid = sdkfydcid,
            adjustId = adjustId,
            openTimes = openTimes,
            isAndroidOnPC = isAndroidOnPC
        )
        // The Android build details travel as one JSON string produced by fastjson.
        val extendJson = JSON.toJSONString(extend)
        val engineType: String? = "engineType"
        val engineVersionName: String? = "engineVersion"
        val engineType1 = DeviceUtil.getEngineInfo(engineType)
        val engineVersion = DeviceUtil.getEngineInfo(engineVersionName)
        // Arguments are positional, so their order must match the ClientOpenInfo constructor.
        // Swapping two String? entries would still compile and mislabel the data.
        return IBigDataMonitor.ClientOpenInfo(
            ua,
            clientIP,
            deviceId,
            afId,
            bundleId,
            dcDeviceId,
            virtualRetailId,
            network,
            os,
            language,
            deviceType,
            osVersion,
            idType,
            androidId,
            deviceModel,
            sdkVersion,
            appid,
            operator,
            timestamp,
            time,
            timeZone,
            clientVersion,
            virtualMachine,
            jailbreak,
            shortWidth,
            longWidth,
            usedSize,
            availableSize,
            internalTotalSize,
            internalUsedSize,
            firstOpen,
            aaidResult,
            oaidResult,
            afPreInstalledResult,
            dcOaidResult,
            extendJson,
            engineType1,
            engineVersion
        )
    }
}
