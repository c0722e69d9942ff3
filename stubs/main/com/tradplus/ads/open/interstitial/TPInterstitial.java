/*
 * STAND-IN for the TradPlus SDK's TPInterstitial (com.tradplus.ads), which no registry here serves:
 * an interstitial that loads at once and shows until its screen is destroyed (see StandInAd). Not the
 * real SDK.
 */
package com.tradplus.ads.open.interstitial;

import android.content.Context;

import com.tradplus.ads.base.StandInAd;

/**
 * An interstitial ad of one ad unit.
 */
public class TPInterstitial extends StandInAd {
    private InterstitialAdListener listener;

    public TPInterstitial(Context context, String adUnitId) {
        super(adUnitId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void loaded() {
        if (listener != null) listener.onAdLoaded(info);
    }

    @Override
    protected void shown() {
        if (listener != null) listener.onAdImpression(info);
    }

    @Override
    protected void closed() {
        if (listener != null) listener.onAdClosed(info);
    }
}
