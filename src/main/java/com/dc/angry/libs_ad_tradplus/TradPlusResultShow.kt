package com.dc.angry.libs_ad_tradplus

/**
 * How one show of a TradPlus ad ended.
 */
sealed class TradPlusResultShow

/** A rewarded ad closed after its reward was earned. */
object ShowCloseWithReward : TradPlusResultShow()

/** An interstitial closed; it has no reward. */
object ShowCloseWithoutReward : TradPlusResultShow()

/** A rewarded ad closed before its reward was earned. */
object ShowCancelWatch : TradPlusResultShow()

/** The ad could not be shown: unknown ref, not ready, or a playback error. */
object ShowFailed : TradPlusResultShow()
