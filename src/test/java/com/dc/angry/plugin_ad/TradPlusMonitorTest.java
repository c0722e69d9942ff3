/*
 * Drives the "tradplus" IAdManagerService directly. AdKit.made waits until createWithType returns
 * a reference, and load and show then take that reference. reported() searches the big-data
 * monitor's client_sdk_event records stored since a start time for a named event whose payload
 * field has a given value. The tests follow a successful load and show, and a load failed by
 * calling the SDK listener's onAdFailed through reflection. They also check which ad types get
 * made, making an ad before the protocol is agreed, and loading an unknown reference.
 */
package com.dc.angry.plugin_ad;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IAdManagerService;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.libs_ad_tradplus.TradPlusManager;
import com.dc.angry.plugin_m_dc_refactor.BigDataMonitorTest;
import com.dc.angry.start.ProcessRunner;
import com.dc.angry.stub.BackendServer;
import com.tradplus.ads.base.StandInAdActivity;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.open.reward.RewardAdListener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;

import static com.dc.angry.plugin_ad.AdKit.Outcome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The TradPlus platform (IAdManagerService "tradplus") loads and shows its ads, and its ad
 * events reach the big-data monitor as client_sdk_event reports.
 */
@RunWith(ProcessRunner.class)
public class TradPlusMonitorTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    private static IAdManagerService tradPlus() {
        return ServiceFinderProxy.findService(IAdManagerService.class, "tradplus");
    }

    /** Whether the big-data monitor stored a client_sdk_event record of event since (ms) with field = value. */
    private static boolean reported(long since, String event, String field, String value) {
        // Each record's extra holds event_name and event_payload. The payload is itself a JSON
        // string, parsed again to read the field.
        return BigDataMonitorTest.records("client_sdk_event", since).stream().map(r -> r.getJSONObject("extra"))
                .anyMatch(e -> event.equals(e.getString("event_name"))
                        && value.equals(JSON.parseObject(e.getString("event_payload")).getString(field)));
    }

    @Test
    public void tradPlusEventsReachTheMonitor() {
        Activity game = AdKit.game().get();
        // Taken before the ad is made, so only records from this test are matched and older ones
        // are filtered out.
        long since = System.currentTimeMillis();
        String ref = AdKit.made("tp-reward-test-1", "REWARD");
        Outcome<IAdManagerService.AdLoadResult> loaded = Outcome.of(tradPlus().load(ref, 30));
        AdKit.until(() -> loaded.done);
        // flag true on the load result, together with getStatus true for the reference, is what
        // counts as loaded and ready.
        assertTrue(loaded.value.flag && tradPlus().getStatus(ref));
        AdKit.until(() -> reported(since, "ad_load_success", "ad_unit_id", "tp-reward-test-1"));

        Outcome<AngryVoid> shown = Outcome.of(tradPlus().show(ref));
        ActivityController<StandInAdActivity> ad = AdKit.adScreen(game);
        // The play-start event carries the reference from made() as ad_uuid, not the placement id.
        AdKit.until(() -> reported(since, "ad_play_start", "ad_uuid", ref));
        // The price event is matched on the aggregation platform name rather than on the unit id.
        AdKit.until(() -> reported(since, "ad_get_price", "ad_agg_platform", "TradPlus"));
        ad.get().finish();
        ad.pause().stop().destroy();
        // Checked right after destroy: the show is done, with no error.
        assertTrue(shown.done && shown.error == null);
    }

    @Test
    public void aFailedLoadIsReportedAsAFailureNotAPrice() throws Exception {
        AdKit.game();
        long since = System.currentTimeMillis();
        String ref = AdKit.made("tp-reward-fail-1", "REWARD");
        Outcome<IAdManagerService.AdLoadResult> loaded = Outcome.of(tradPlus().load(ref, 30));
        // What the ad SDK calls on the ad when no ad fills the load.
        Field ads = TradPlusManager.class.getDeclaredField("ads");
        // The field is not public, so access has to be opened before the static map can be read.
        ads.setAccessible(true);
        ((RewardAdListener) ((Map<?, ?>) ads.get(null)).get(ref)).onAdFailed(new TPAdError(3, "no fill"));
        AdKit.until(() -> loaded.done);
        // The load still completes normally, with flag false, rather than with an error.
        assertFalse(loaded.value.flag);
        AdKit.until(() -> reported(since, "ad_load_failed", "ad_unit_id", "tp-reward-fail-1"));
        // The failed unit must have no price event, so a price is reported only for a real fill.
        assertFalse(reported(since, "ad_get_price", "ad_unit_id", "tp-reward-fail-1"));
    }

    @Test
    public void onlyRewardAndInterstitialAreMade() {
        AdKit.game();
        // The lower-case "interstitial" is accepted, as "REWARD" is; a banner type returns "",
        // meaning nothing was made.
        assertFalse(AdKit.made("tp-inter-1", "interstitial").isEmpty());
        assertEquals("", tradPlus().createWithType("tp-banner-1", "BANNER"));
    }

    @Test
    public void noAdIsMadeBeforeTheProtocolIsAgreed() {
        // No game activity was started, so no protocol is agreed, and createWithType returns "" at
        // once.
        assertEquals("", tradPlus().createWithType("tp-reward-test-1", "REWARD"));
    }

    @Test
    public void loadingAnUnknownRefFailsWithoutError() {
        AdKit.game();
        // An unknown reference ends in success, not error; it is read without waiting, so the
        // value is set before load returns.
        Outcome<IAdManagerService.AdLoadResult> loaded = Outcome.of(tradPlus().load("no-such-ref", 30));
        assertFalse(loaded.value.flag);
        // The code -501 is the value the service gives for this case.
        assertEquals(-501, (int) loaded.value.code);
    }
}
