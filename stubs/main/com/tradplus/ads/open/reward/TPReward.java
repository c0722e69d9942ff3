/*
 * STAND-IN for the TradPlus SDK's TPReward (com.tradplus.ads), which no registry here serves: a
 * rewarded ad that loads at once and grants its reward when shown (see StandInAd). Not the real SDK.
 */
package com.tradplus.ads.open.reward;

import android.content.Context;

import com.tradplus.ads.base.StandInAd;

/**
 * A rewarded ad of one ad unit.
 */
public class TPReward extends StandInAd {
    private RewardAdListener listener;

    public TPReward(Context context, String adUnitId) {
        super(adUnitId);
    }

    public void setAdListener(RewardAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void loaded() {
        if (listener != null) listener.onAdLoaded(info);
    }

    @Override
    protected void shown() {
        if (listener != null) {
            listener.onAdImpression(info);
            listener.onAdReward(info);
        }
    }

    @Override
    protected void closed() {
        if (listener != null) listener.onAdClosed(info);
    }
}
