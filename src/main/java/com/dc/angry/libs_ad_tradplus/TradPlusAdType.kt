package com.dc.angry.libs_ad_tradplus

/**
 * The TradPlus ad formats the wrapper creates.
 */
enum class TradPlusAdType {
    REWARD,
    INTERSTITIAL,
}
