/*
 * Wraps the TradPlus SDK behind string refs. init installs the mainland privacy manager and starts
 * the SDK. create builds an Ad that owns one TPReward or one TPInterstitial and keeps it in a
 * shared map, where load, show, isReady, entryAdScenario and destroy find it by ref. Each Ad is
 * the listener of its own SDK object: it passes SDK callbacks to every registered
 * TradPlusListener, both as objects and as the report map built by data. It ends its pending load
 * callback and its pending show callback at most once each, and a load races a UIHandler timer
 * against the SDK.
 */
package com.dc.angry.libs_ad_tradplus

import android.app.Activity
import android.content.Context
import com.dc.angry.utils.common.UIHandler
import com.tradplus.ads.base.bean.TPAdError
import com.tradplus.ads.base.bean.TPAdInfo
import com.tradplus.ads.base.util.SegmentUtils
import com.tradplus.ads.open.TPPrivacyManager
import com.tradplus.ads.open.TradPlusSdk
import com.tradplus.ads.open.interstitial.InterstitialAdListener
import com.tradplus.ads.open.interstitial.TPInterstitial
import com.tradplus.ads.open.reward.RewardAdListener
import com.tradplus.ads.open.reward.TPReward
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Wrapper of the TradPlus SDK. Each ad is addressed by the ref that create hands out; its events go
 * to every registered TradPlusListener.
 */
object TradPlusManager {

    private const val AGG_PLATFORM = "TradPlus"

    /**
     * Copy-on-write, so a listener added while an event is being delivered does not disturb that
     * delivery; add does not check for duplicates, so a listener registered twice receives each
     * event twice.
     */
    private val listeners = CopyOnWriteArrayList<TradPlusListener>()
    /**
     * Entries are added only by create and removed only by destroy.
     */
    private val ads = ConcurrentHashMap<String, Ad>()

    /**
     * getDevOaid below reads this field each time it is called, possibly off the thread that ran
     * setOaid, so after a later setOaid it returns the new value.
     */
    @Volatile
    private var oaid = ""

    /**
     * Mainland builds hand the OAID to TradPlus themselves, and only once the user agreed to the
     * protocol.
     */
    fun init(context: Context, appId: String, isChineseMainland: Boolean, isAgreeProtocol: Boolean) {
        // Outside the mainland no privacy manager is installed, so setOaid never reaches the SDK.
        if (isChineseMainland) {
            TradPlusSdk.setPrivacyManager(object : TPPrivacyManager() {
                // isAgreeProtocol is captured at this call; a later change of the user's answer is
                // seen only if init runs again.
                override fun isCanUseOaid() = isAgreeProtocol

                override fun getDevOaid() = oaid
            })
        }
        // The privacy manager is set before initSdk so that it is in place when the SDK starts.
        TradPlusSdk.initSdk(context, appId)
    }

    fun setOaid(oaid: String) {
        this.oaid = oaid
    }

    fun registerListener(listener: TradPlusListener) {
        listeners.add(listener)
    }

    /**
     * @return the new ad's ref
     */
    fun create(activity: Activity, adUnitId: String, adType: TradPlusAdType): String {
        // A fresh random UUID, so each create gives a distinct ref and its own SDK object, even
        // for the same adUnitId.
        val ref = UUID.randomUUID().toString()
        ads[ref] = Ad(ref, adUnitId, adType, activity)
        return ref
    }

    fun destroy(ref: String) {
        // An unknown or already destroyed ref does nothing.
        ads.remove(ref)?.destroy()
    }

    fun isReady(ref: String): Boolean = ads[ref]?.isReady == true

    /**
     * Loads the ad; callback gets (loaded, code, message) once: -501 for an unknown ref, -1 when
     * timeout seconds pass first, else the SDK's error.
     */
    fun load(ref: String, timeout: Int, callback: (Boolean, Int, String) -> Unit) {
        // With an unknown ref the callback runs at once, on the caller's thread, and no listener
        // is told.
        val ad = ads[ref] ?: return callback(false, -501, "ref is not found")
        ad.load(timeout, callback)
    }

    /**
     * Shows a ready ad over activity; callback gets how the show ended.
     */
    fun show(activity: Activity, sceneId: String, ref: String, callback: (TradPlusResultShow) -> Unit) {
        val ad = ads[ref]
        // This ShowFailed comes back synchronously and reaches no listener, unlike a playback
        // error, which also fires adOpenFailure.
        if (ad == null || !ad.isReady) return callback(ShowFailed)
        ad.show(activity, sceneId, callback)
    }

    /** Tells every created ad that the player entered the ad scene. */
    fun entryAdScenario(sceneId: String) {
        ads.values.forEach { it.entryAdScenario(sceneId) }
    }

    fun initCustomMap(map: Map<String, String>) {
        SegmentUtils.initCustomMap(map)
    }

    fun initPlacementCustomMap(adUnitId: String, map: Map<String, String>) {
        SegmentUtils.initPlacementCustomMap(adUnitId, map)
    }

    /**
     * Each flag true means restricted: an under-age user (COPPA), no data sale (CCPA), no
     * personalized ads (GDPR).
     */
    fun setRegulationsStatus(context: Context, statusCOPPA: Boolean, statusCCPA: Boolean, statusGDPR: Boolean) {
        TradPlusSdk.setCOPPAIsAgeRestrictedUser(context, statusCOPPA)
        // The CCPA flag is inverted: statusCCPA true, meaning no data sale, turns the SDK's CCPA
        // data collection off.
        TradPlusSdk.setCCPADataCollection(context, !statusCCPA)
        TradPlusSdk.setGDPRDataCollection(context, if (statusGDPR) TradPlusSdk.NONPERSONALIZED else TradPlusSdk.PERSONALIZED)
    }

    /** The report fields of an ad event; info is null when the SDK gave none. */
    private fun data(adUnitId: String, adType: TradPlusAdType, info: TPAdInfo?): Map<String, String?> = mapOf(
        "ad_agg_platform" to AGG_PLATFORM,
        "ad_source_name" to info?.adSourceName,
        "ad_unit_id" to adUnitId,
        "ad_request_id" to info?.requestId,
        "ad_type" to adType.name.lowercase(),
        "ad_value" to info?.ecpm?.toDoubleOrNull()?.let { (it / 1000).toString() },
        "ad_value_currency" to "USD",
        "ad_precision" to info?.ecpmPrecision,
        "ad_ecpm_usd" to info?.ecpm,
        "ad_ecpm_cny" to info?.ecpmcny,
        "ad_ecpm_level" to info?.ecpmLevel,
    )

    /**
     * One ad and its SDK object; the SDK's callbacks come here for both formats.
     */
    private class Ad(
        private val ref: String,
        private val adUnitId: String,
        private val adType: TradPlusAdType,
        context: Context,
    ) : RewardAdListener, InterstitialAdListener {

        // Exactly one of reward and interstitial is non-null, chosen by adType, so each pair of
        // safe calls below reaches only the SDK object of this ad's format.
        private val reward = if (adType == TradPlusAdType.REWARD) TPReward(context, adUnitId) else null
        private val interstitial = if (adType == TradPlusAdType.INTERSTITIAL) TPInterstitial(context, adUnitId) else null
        private var loadCallback: ((Boolean, Int, String) -> Unit)? = null
        private var showCallback: ((TradPlusResultShow) -> Unit)? = null
        // show resets it, onAdReward sets it, and onAdClosed reads it to pick the show result.
        private var rewarded = false
        // One Runnable per ad, so cancelPost can remove the exact post that load made.
        private val loadTimeout = Runnable {
            // A timeout has no TPAdInfo, so this map carries only platform, unit id, type and
            // currency; the other fields are null.
            listeners.forEach { it.onAdLoadCancel(data(adUnitId, adType, null)) }
            loaded(false, -1, "load timeout")
        }

        init {
            reward?.setAdListener(this)
            interstitial?.setAdListener(this)
        }

        val isReady: Boolean
            get() = reward?.isReady ?: interstitial?.isReady ?: false

        fun load(timeout: Int, callback: (Boolean, Int, String) -> Unit) {
            loadCallback = callback
            // timeout is in seconds, so 5 posts the timer 5000 ms ahead. The timer is posted
            // before loadAd so that an SDK answer arriving during loadAd can still cancel it, and
            // no stray onAdLoadCancel follows.
            UIHandler.postDelay(loadTimeout, timeout * 1000L)
            reward?.loadAd()
            interstitial?.loadAd()
        }

        fun show(activity: Activity, sceneId: String, callback: (TradPlusResultShow) -> Unit) {
            // Set before showAd so that a close or error reported during the call still finds the
            // callback.
            showCallback = callback
            // Cleared so that a reward earned in an earlier show does not count for this one.
            rewarded = false
            reward?.showAd(activity, sceneId)
            interstitial?.showAd(activity, sceneId)
        }

        fun entryAdScenario(sceneId: String) {
            reward?.entryAdScenario(sceneId)
            interstitial?.entryAdScenario(sceneId)
        }

        fun destroy() {
            // Cancelling the timer keeps a destroyed ad from reporting onAdLoadCancel later.
            UIHandler.cancelPost(loadTimeout)
            reward?.onDestroy()
            interstitial?.onDestroy()
        }

        /** Ends the load once; a late SDK answer after the timeout is dropped. */
        private fun loaded(success: Boolean, code: Int, msg: String) {
            UIHandler.cancelPost(loadTimeout)
            // The callback is taken and cleared first, so a second call, from a late SDK answer or
            // from the timer, returns here and reports nothing.
            val callback = loadCallback ?: return
            loadCallback = null
            // Each load that gets this far fires onAdLoadFinish once, after its success, failure
            // or cancel event and before its callback runs.
            listeners.forEach { it.onAdLoadFinish(data(adUnitId, adType, null)) }
            callback(success, code, msg)
        }

        private fun showEnded(result: TradPlusResultShow) {
            val callback = showCallback ?: return
            showCallback = null
            callback(result)
        }

        override fun onAdLoaded(info: TPAdInfo) {
            // SDK load events that arrive with no load pending, such as after the timeout, reach
            // no listener.
            if (loadCallback == null) return
            listeners.forEach {
                it.adLoadSuccess(ref, adType, adUnitId, info)
                // Each listener gets the object form and then the map form before the next
                // listener is called.
                it.onAdLoadSuccess(data(adUnitId, adType, info))
            }
            loaded(true, 0, "")
        }

        override fun onAdFailed(error: TPAdError) {
            if (loadCallback == null) return
            listeners.forEach { it.onAdLoadFailed(data(adUnitId, adType, null)) }
            // The failure map carries no TPAdInfo, so its source, request id and prices are null.
            loaded(false, error.errorCode, error.errorMsg)
        }

        override fun onAdImpression(info: TPAdInfo) {
            listeners.forEach {
                it.adOpenSuccess(ref, adType, adUnitId, info)
                // In this map ad_value is the ecpm divided by 1000, in USD: an ecpm of "2.5" gives
                // "0.0025", and an ecpm that is not a number gives null.
                it.onAdGetPrice(data(adUnitId, adType, info))
                it.onAdPlayStart(data(adUnitId, adType, info))
            }
        }

        override fun onAdReward(info: TPAdInfo) {
            rewarded = true
            listeners.forEach { it.adRewardEarn(ref, adType, adUnitId, info) }
        }

        /**
         * A rewarded ad closed before its reward counts as a cancelled watch; an interstitial has
         * no reward.
         */
        override fun onAdClosed(info: TPAdInfo) {
            // The format is checked first, so rewarded matters only for rewarded ads.
            when {
                adType == TradPlusAdType.INTERSTITIAL -> {
                    listeners.forEach {
                        it.adCloseWithoutReward(ref, adType, adUnitId, info)
                        it.onAdPlayFinish(data(adUnitId, adType, info))
                    }
                    showEnded(ShowCloseWithoutReward)
                }
                rewarded -> {
                    listeners.forEach { it.onAdPlayFinish(data(adUnitId, adType, info)) }
                    // A rewarded close after the reward sends only onAdPlayFinish here, because
                    // adRewardEarn already went out from onAdReward.
                    showEnded(ShowCloseWithReward)
                }
                else -> {
                    listeners.forEach {
                        it.adCancelWatch(ref, adType, adUnitId, info)
                        it.onAdPlayCancel(data(adUnitId, adType, info))
                    }
                    showEnded(ShowCancelWatch)
                }
            }
        }

        override fun onAdVideoError(info: TPAdInfo, error: TPAdError) {
            listeners.forEach { it.adOpenFailure(ref, adType, adUnitId, info, error) }
            // showEnded clears the callback, so a close after the error still notifies listeners
            // but does not call the show callback again.
            showEnded(ShowFailed)
        }
    }
}
