/*
 * STAND-IN core of the TradPlus ads (com.tradplus.ads), which no registry here serves: an ad that
 * loads at once and shows as a blank screen (StandInAdActivity) until that screen is destroyed. Not the
 * real SDK.
 */
package com.tradplus.ads.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tradplus.ads.base.bean.TPAdInfo;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shared by TPReward and TPInterstitial: loadAd reports loaded on the main thread; showAd starts
 * the ad screen, which reports shown when created and closed when destroyed.
 */
public abstract class StandInAd {
    static final String EXTRA_AD = "stand_in_ad";
    private static final Map<String, StandInAd> SHOWING = new ConcurrentHashMap<>();

    protected final TPAdInfo info = new TPAdInfo();
    private boolean ready;

    protected StandInAd(String adUnitId) {
        info.adSourceName = "StandIn";
        info.tpAdUnitId = adUnitId;
        info.requestId = UUID.randomUUID().toString();
        info.ecpm = "1.5";
        info.ecpmcny = "10.8";
        info.ecpmPrecision = "exact";
        info.ecpmLevel = "1";
    }

    protected abstract void loaded();

    protected abstract void shown();

    protected abstract void closed();

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            loaded();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(Activity activity, String sceneId) {
        ready = false;
        String key = UUID.randomUUID().toString();
        SHOWING.put(key, this);
        activity.startActivity(new Intent(activity, StandInAdActivity.class).putExtra(EXTRA_AD, key));
    }

    public void entryAdScenario(String sceneId) {
    }

    public void onDestroy() {
        ready = false;
    }

    static StandInAd take(String key) {
        return key == null ? null : SHOWING.remove(key);
    }
}
