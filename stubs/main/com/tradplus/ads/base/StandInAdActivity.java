/*
 * STAND-IN ad screen of the TradPlus ads (com.tradplus.ads), which no registry here serves: a blank
 * activity; the ad closes when it is destroyed. Not the real SDK.
 */
package com.tradplus.ads.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Shows the ad named by the intent; the ad is shown when this is created and closed when it is
 * destroyed (after finish, as the user's close button does).
 */
public class StandInAdActivity extends Activity {
    private StandInAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new View(this));
        ad = StandInAd.take(getIntent().getStringExtra(StandInAd.EXTRA_AD));
        if (ad != null) {
            ad.shown();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ad != null) {
            ad.closed();
        }
    }
}
