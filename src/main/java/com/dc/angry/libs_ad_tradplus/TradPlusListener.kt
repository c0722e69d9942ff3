package com.dc.angry.libs_ad_tradplus

import com.tradplus.ads.base.bean.TPAdError
import com.tradplus.ads.base.bean.TPAdInfo

/**
 * Ad events of TradPlusManager. Each event comes twice: with the ad's ref and TPAdInfo, and as a
 * flat map of the report fields (ad_agg_platform, ad_source_name, ad_unit_id, ad_request_id,
 * ad_type, ad_value, ad_value_currency, ad_precision, ad_ecpm_usd, ad_ecpm_cny, ad_ecpm_level).
 * Override only what is needed.
 */
open class TradPlusListener {

    open fun adLoadSuccess(ref: String, adType: TradPlusAdType, adUnitId: String, adInfo: TPAdInfo) {}

    open fun adOpenSuccess(ref: String, adType: TradPlusAdType, adUnitId: String, adInfo: TPAdInfo) {}

    open fun adOpenFailure(ref: String, adType: TradPlusAdType, adUnitId: String, adInfo: TPAdInfo, adError: TPAdError) {}

    open fun adRewardEarn(ref: String, adType: TradPlusAdType, adUnitId: String, adInfo: TPAdInfo) {}

    open fun adCloseWithoutReward(ref: String, adType: TradPlusAdType, adUnitId: String, adInfo: TPAdInfo) {}

    open fun adCancelWatch(ref: String, adType: TradPlusAdType, adUnitId: String, adInfo: TPAdInfo) {}

    open fun onAdLoadSuccess(data: Map<String, String?>) {}

    /** The ad was shown and its price is known. */
    open fun onAdGetPrice(data: Map<String, String?>) {}

    open fun onAdLoadFailed(data: Map<String, String?>) {}

    /** A load ended, loaded or not. */
    open fun onAdLoadFinish(data: Map<String, String?>) {}

    /** A load ran past its timeout. */
    open fun onAdLoadCancel(data: Map<String, String?>) {}

    open fun onAdPlayStart(data: Map<String, String?>) {}

    open fun onAdPlayFinish(data: Map<String, String?>) {}

    open fun onAdPlayCancel(data: Map<String, String?>) {}
}
