/*
 * Wraps the TradPlus ad SDK as the "tradplus" ad manager service, with creation, loading, showing
 * and destroying of ads keyed by a ref string that TradPlusManager returns. SDK startup is
 * deferred: onServiceStart waits for the user's protocol agreement and then fetches the OAID, and
 * lazyInit, called on each createWithType, initializes only once both steps are done. Progress is
 * tracked in an AtomicReference whose Status value is replaced by copies. setEvent stores the ad
 * scene id and client data that show and the log listener read, and show clears them when an ad
 * finishes. onServiceLoad must supply the config before lazyInit runs.
 */
package com.dc.angry.plugin_ad_tradplus

import android.text.TextUtils
import com.alibaba.fastjson.annotation.JSONCreator
import com.alibaba.fastjson.annotation.JSONField
import com.beizi.fusion.BeiZis
import com.dc.angry.api.service.IServiceLifecycle
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IAdManagerService
import com.dc.angry.api.service.external.IBigDataMonitorService
import com.dc.angry.api.service.external.IDCOaidService
import com.dc.angry.api.service.external.IDeviceService
import com.dc.angry.api.service.external.IMsaMdidService
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.api.service.internal.IDeviceInnerService
import com.dc.angry.base.apt.ano.ServiceProvider
import com.dc.angry.base.arch.AngryVoid
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.libs_ad_tradplus.ShowCancelWatch
import com.dc.angry.libs_ad_tradplus.ShowCloseWithReward
import com.dc.angry.libs_ad_tradplus.ShowCloseWithoutReward
import com.dc.angry.libs_ad_tradplus.TradPlusAdType
import com.dc.angry.libs_ad_tradplus.TradPlusListener
import com.dc.angry.libs_ad_tradplus.TradPlusManager
import com.dc.angry.libs_ad_tradplus.TradPlusResultShow
import com.dc.angry.libs_ad_tradplus.log.AdEventDelegate
import com.dc.angry.libs_ad_tradplus.log.TradPlusMonitor
import com.dc.angry.utils.common.UIHandler
import com.dc.angry.utils.log.Agl
import com.gm.mediation.adapters.InitManager
import com.safe.guard.sdk.GuardManager
import com.tradplus.ads.base.bean.TPAdError
import com.tradplus.ads.base.bean.TPAdInfo
import com.tradplus.ads.toutiao.ToutiaoInitManager
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

@ServiceProvider(value = IAdManagerService::class, extra = "tradplus")
class TradPlusService : IAdManagerService, IServiceLifecycle<TradPlusService.Config> {

    /**
     * Holds an immutable-by-convention snapshot; every change reads it, copies it with one flag
     * flipped and sets the copy back.
     */
    private val status = AtomicReference<Status>(Status())
    private lateinit var config: Config
    /**
     * Filled by the PROCEED_TO_WATCH and ENTER_SCENE events, passed to TradPlusManager.show, and
     * reset to empty when a show callback arrives.
     */
    private var adSceneId: String = ""
    /**
     * Set only by PROCEED_TO_WATCH and cleared by the show callback, so adPlacement falls back to
     * the default between shows.
     */
    private var clientData: Map<String, Any>? = null

    lateinit var androidService: IAndroidService

    lateinit var deviceService: IDeviceService

    lateinit var deviceInnerService: IDeviceInnerService

    lateinit var oaidService: IMsaMdidService

    lateinit var dcOaidService: IDCOaidService

    /**
     * Example: clientData {"ad_placement": "home"} gives "home"; null clientData or no such key
     * gives "default".
     */
    private val adPlacement: Any
        get() = clientData?.get("ad_placement") ?: DEFAULT_AD_PLACEMENT

    /**
     * Returns true if the SDK is already started or is started by this call, false while the OAID
     * or the agreement is still missing.
     */
    private fun lazyInit(): Boolean {
        val status = status.get()
        if (status.tradplusInit) return true
        // The OAID flag is set only after agreement, so before agreement this returns false
        // without logging.
        if (!status.tradplusOaid) return false
        if (!status.protocolAgree) {
            Agl.e("TradPlus initialization failed, user did not agree to agreement: $status")
            return false
        }
        // Requires config.ads to hold a Boolean under "beizi".
        val beiziConfig = config.ads["beizi"] as Boolean

        if (beiziConfig) {
            // 北极星协议更新同意接口
            try {
                BeiZis.setTransferProtocol(true)
            } catch (e: Throwable) {
            }
        }
        // The flag is set before the UI-thread block is posted, so later calls return true at once
        // even though SDK setup finishes asynchronously.
        this.status.set(status.copy(tradplusInit = true))
        UIHandler.runOnUiThread {
            //获取穿山甲与GroMore开关配置
            val tt = config.ads["toutiao"] as Boolean
            // The "gromore" entry is turned into a string and parsed as a JSON object that must
            // carry a Boolean "gromore" and may carry a string "application_id".
            val gromore = config.ads["gromore"].toString()
            val obj = JSONObject(gromore);
            val gm = obj.get("gromore") as Boolean
            if (obj.has("application_id")) {
                // The mixed SDK start runs only when both the toutiao flag and the gromore flag
                // are true and an application id is present.
                if (tt && gm) {
                    try {
                        var tt_id = obj.get("application_id") as String
                        InitManager.getInstance().initSDKwithMixCSJ(androidService.application, tt_id);

                        ToutiaoInitManager.getInstance().sendResult(tt_id, true);
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // Uses the Status snapshot read at the top of lazyInit, whose protocolAgree is true by
            // this point.
            TradPlusManager.init(
                androidService.application,
                config.appId,
                deviceService.isChineseMainland,
                status.protocolAgree,
            )

            // is_open_monitor is a JSON string. The guard starts only when it has a non-empty
            // "guard_key". Parse errors and a missing key are caught and printed.
            config.is_open_monitor?.let {
                try {
                    val obj = JSONObject(it)
                    val guardKey = obj.getString("guard_key")
                    if (!TextUtils.isEmpty(guardKey)) {
                        Agl.i("TradPlus initGuard start")
                        GuardManager.getInstance()
                            .initGuard(androidService.application, guardKey)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // The event reports of AdEventDelegate go to the big-data monitor, when one is registered.
            TradPlusMonitor.init { event, data ->
                ServiceFinderProxy.findService(IBigDataMonitorService::class.java)?.doMonitor(event, data)
            }
            //绑定广告回调
            TradPlusManager.registerListener(AdEventListener(this))
        }
        return true
    }


    /**
     * Same as createWithType with the reward type.
     */
    override fun create(placementId: String): String {
        return createWithType(placementId, "REWARD")
    }

    /**
     * The type is matched without regard to case. Types other than REWARD and INTERSTITIAL, and
     * any call made before lazyInit succeeds, return an empty ref.
     */
    override fun createWithType(placementId: String, type: String): String {
        return if (lazyInit()) {
            var adResult = "";
            if ("REWARD".equals(type, ignoreCase = true)) {
                adResult =
                    TradPlusManager.create(
                        androidService.getActivity(),
                        placementId,
                        TradPlusAdType.REWARD
                    )
            } else if ("INTERSTITIAL".equals(type, ignoreCase = true)) {
                adResult =
                    TradPlusManager.create(
                        androidService.getActivity(),
                        placementId,
                        TradPlusAdType.INTERSTITIAL
                    )
            }
            adResult
        } else ""
    }

    override fun destroy(ref: String) {
        TradPlusManager.destroy(ref)
    }

    override fun getStatus(ref: String): Boolean {
        return TradPlusManager.isReady(ref)
    }

    /**
     * The task always completes through onSuccess, even when loading fails. Success, code and
     * error travel inside AdLoadResult for the caller to check.
     */
    override fun load(ref: String, timeout: Int): ITask<IAdManagerService.AdLoadResult> {
        return Tasker.empty()
            .hookMap { _, await: IAwait<IAdManagerService.AdLoadResult> ->
                TradPlusManager.load(ref, timeout) { success, code, error ->
                    await.onSuccess(IAdManagerService.AdLoadResult(success, code, error))
                }
            }.toTask()
    }

    /**
     * On agreement, protocolAgree is set first. tradplusOaid is set only once wrapperOaid delivers
     * a value and the OAID has been handed to TradPlusManager, which lets lazyInit proceed.
     */
    override fun onServiceStart() {
        //监听用户协议
        androidService.lifeCycle.onAgreeProtocol.subscribe {
            this@TradPlusService.status.set(status.get().copy(protocolAgree = true))
            //获取Oaid
            Tasker.from(deviceInnerService.wrapperOaid())
                .map { oa: String ->
                    Agl.i("TradPlusService oaid:%s", oa)
                    TradPlusManager.setOaid(oa)
                    this@TradPlusService.status.set(status.get().copy(tradplusOaid = true))
                }
                .await()
        }
    }

    override fun setEvent(name: String?, data: Map<String, Any>?) {
        // Names are uppercased with the default locale. A null name matches no branch, and
        // CANCEL_WATCH and ENTER_SCREEN do nothing.
        when (name?.uppercase(Locale.getDefault())) {
            "CANCEL_WATCH" -> {
            }

            "PROCEED_TO_WATCH" -> {
                // The whole map is stored even when it has no string ad_scene_id, so adPlacement
                // can still come from it.
                this.clientData = data
                val adSceneId = data?.get("ad_scene_id")
                if (adSceneId is String) {
                    this.adSceneId = adSceneId
                    TradPlusManager.entryAdScenario(adSceneId)
                }
            }

            "ENTER_SCENE" -> {
                val adSceneId = data?.get("ad_scene_id")
                if (adSceneId is String) {
                    this.adSceneId = adSceneId
                    TradPlusManager.entryAdScenario(adSceneId)
                }
            }

            "SET_CUSTOM_INFO" -> {
                // A null map ends the call with no effect.
                data ?: return
                // Example: {"ad_unit_id": "u1", "level": 3} sends {"ad_unit_id": "u1", "level":
                // "3"} to the "u1" placement. Without a string ad_unit_id, every value is
                // stringified and set globally.
                val adUnitId = data.get("ad_unit_id")
                if (adUnitId is String) {
                    val mapInfo =
                        data.mapValues { entry -> entry.value.toString() }
                    TradPlusManager.initPlacementCustomMap(adUnitId, mapInfo)
                } else {
                    val mapInfo =
                        data.mapValues { entry -> entry.value.toString() }
                    TradPlusManager.initCustomMap(mapInfo)
                }
            }

            "ENTER_SCREEN" -> {
            }
        }
    }

    //设置隐私
    override fun setRegulationsStatus(statusCOPPA: Boolean, statusCCPA: Boolean, statusGDPR: Boolean) {
        // Forwards the three flags with the application context.
        TradPlusManager.setRegulationsStatus(androidService.application, statusCOPPA, statusCCPA, statusGDPR)
    }

    override fun show(ref: String): ITask<AngryVoid> {

        // The callback clears the scene id and client data before mapping the result. Both close
        // outcomes succeed with null, a cancel fails with the user-cancel error, and any other
        // result fails with the not-permitted-reward error naming the ref.
        return Tasker.empty()
            .hookMap { _, await: IAwait<AngryVoid> ->
                TradPlusManager.show(androidService.getActivity(), this@TradPlusService.adSceneId, ref) { result: TradPlusResultShow ->
                    adSceneId = ""
                    clientData = null
                    when (result) {
                        is ShowCloseWithReward,
                        is ShowCloseWithoutReward -> await.onSuccess(null)

                        is ShowCancelWatch -> await.onError(
                            IAdManagerService.AdExFactory.AD_USER_CANCEL_WATCH.create(
                                null, null, "ref: $ref"
                            )
                        )

                        else -> await.onError(
                            IAdManagerService.AdExFactory.AD_NOT_PERMIT_REWARD.create(null, null, "ref: $ref")
                        )
                    }
                }
            }.toTask()
    }

    /**
     * Must run before the first createWithType, because lazyInit reads the lateinit config.
     */
    override fun onServiceLoad(config: Config) {
        this.config = config
    }

    override fun onServiceUnload() {

    }

    /**
     * Flags move from false to true only. tradplusInit stays false until both tradplusOaid and
     * protocolAgree are true.
     */
    private data class Status(
        var tradplusInit: Boolean = false,
        var tradplusOaid: Boolean = false,
        var protocolAgree: Boolean = false,
    )

    /**
     * Turns SDK callbacks into AdEventDelegate log calls keyed by ref. adPlacement is read at
     * callback time, so it reflects whatever clientData holds then.
     */
    class AdEventListener(private val service: TradPlusService) : TradPlusListener() {

        private val tag = "TradPlus"

        /**
         * Covers both enum values, so the when needs no else branch.
         */
        private fun adTypeName(adType: TradPlusAdType): String {
            return when (adType) {
                TradPlusAdType.REWARD -> "reward"
                TradPlusAdType.INTERSTITIAL -> "interstitial"
            }
        }

        override fun adLoadSuccess(
            ref: String,
            adType: TradPlusAdType,
            adUnitId: String,
            adInfo: TPAdInfo,
        ) {

            AdEventDelegate.logAdLoadSuccess(
                tag,
                ref,
                adInfo.adSourceName,
                adUnitId,
                service.adPlacement.toString(),
                adInfo.requestId,
                null,
                adTypeName(adType)
            )

        }

        /**
         * A failure to open is logged as a cancel, the same as adCancelWatch.
         */
        override fun adOpenFailure(
            ref: String,
            adType: TradPlusAdType,
            adUnitId: String,
            adInfo: TPAdInfo,
            adError: TPAdError,
        ) {
            AdEventDelegate.logAdPlayCancel(ref)
        }

        /**
         * Logs the price details of the opened ad first, then the play start for the same ref.
         */
        override fun adOpenSuccess(
            ref: String,
            adType: TradPlusAdType,
            adUnitId: String,
            adInfo: TPAdInfo,
        ) {

            AdEventDelegate.logAdGetPrice(
                tag,
                ref,
                adInfo.adSourceName,
                adUnitId,
                service.adPlacement.toString(),
                adInfo.requestId,
                null,
                null,
                null,
                adInfo.ecpmPrecision,
                adTypeName(adType),
                adInfo.ecpm,
                adInfo.ecpmcny,
                adInfo.ecpmLevel
            )

            AdEventDelegate.logAdPlayStart(ref)

        }

        /**
         * Earning the reward and closing without it both log a play finish.
         */
        override fun adRewardEarn(
            ref: String,
            adType: TradPlusAdType,
            adUnitId: String,
            adInfo: TPAdInfo,
        ) {
            AdEventDelegate.logAdPlayFinish(ref)
        }

        override fun adCloseWithoutReward(
            ref: String,
            adType: TradPlusAdType,
            adUnitId: String,
            adInfo: TPAdInfo,
        ) {
            AdEventDelegate.logAdPlayFinish(ref)
        }

        override fun adCancelWatch(
            ref: String,
            adType: TradPlusAdType,
            adUnitId: String,
            adInfo: TPAdInfo,
        ) {
            AdEventDelegate.logAdPlayCancel(ref)
        }
    }

    companion object {
        private const val DEFAULT_AD_PLACEMENT = "default"
    }

    /**
     * fastjson builds Config through the JSONCreator constructor, mapping the JSON keys appId,
     * tradplus_ads and is_open_monitor to the three properties.
     */
    @Suppress("unused")
    data class Config @JSONCreator constructor(
        @JSONField(name = "appId")
        val appId: String,
        @JSONField(name = "tradplus_ads")
        val ads: Map<String, Any>,
        @JSONField(name = "is_open_monitor")
        val is_open_monitor: String?

    )
}
