/*
 * STAND-IN for the TradPlus SDK's InterstitialAdListener (com.tradplus.ads), which no registry here
 * serves: the callbacks the project implements. Not the real SDK.
 */
package com.tradplus.ads.open.interstitial;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

/**
 * Events of an interstitial ad.
 */
public interface InterstitialAdListener {
    void onAdLoaded(TPAdInfo info);

    void onAdFailed(TPAdError error);

    void onAdImpression(TPAdInfo info);

    void onAdClosed(TPAdInfo info);

    void onAdVideoError(TPAdInfo info, TPAdError error);
}
