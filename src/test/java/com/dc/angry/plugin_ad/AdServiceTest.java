/*
 * Drives IAdService end to end over the running game. loadAndShow registers a status listener,
 * loads with age "Adult" and a show count of 1, and waits for the {"tradplus": 1} status. It then
 * starts a show, whose Outcome collects the result. The tests end a show by closing the ad screen,
 * show before anything has loaded, let the show-timeout tips appear and close them, and start a
 * second show while the first is still pending. Error cases compare DcEx codes with the codes the
 * AdExFactory entries create.
 */
package com.dc.angry.plugin_ad;

import android.app.Activity;
import android.app.Dialog;

import com.alibaba.fastjson.JSON;
import com.dc.angry.abstraction.ui.TipsDialog;
import com.dc.angry.api.service.external.IAdManagerService.AdExFactory;
import com.dc.angry.api.service.external.IAdService;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.start.ProcessRunner;
import com.dc.angry.stub.BackendServer;
import com.dc.angry.testing.Tasks;
import com.tradplus.ads.base.StandInAdActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.dc.angry.plugin_ad.AdKit.Outcome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The game loads and shows rewarded ads through IAdService, on the TradPlus placement of the
 * config.
 */
@RunWith(ProcessRunner.class)
public class AdServiceTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    /** Loads until one ad is cached and returns the started show. */
    private static Outcome<String> loadAndShow(IAdService ads) {
        // Registered before load(), so no status update sent during loading is missed.
        List<Map<String, Integer>> status = new CopyOnWriteArrayList<>();
        ads.registerStatusListener(status::add);
        ads.load(AdKit.config("Adult", 1));
        AdKit.until(() -> status.contains(Map.of("tradplus", 1)));
        return Outcome.of(ads.show());
    }

    @Test
    public void loadsAndShowsRewardedAd() {
        Activity game = AdKit.game().get();
        Outcome<String> shown = loadAndShow(AdKit.ads());
        ActivityController<StandInAdActivity> ad = AdKit.adScreen(game);
        // The ad screen is finished and then driven through pause, stop and destroy. Only after
        // that does the show end with the platform name.
        ad.get().finish();
        ad.pause().stop().destroy();
        AdKit.until(() -> shown.done);
        assertEquals("tradplus", shown.value);
    }

    @Test
    public void showingAnAdNotReadyFails() {
        AdKit.game();
        Outcome<String> shown = Outcome.of(AdKit.ads().show());
        // The error is read without waiting, so this relies on show() setting it before it
        // returns.
        assertEquals(AdExFactory.AD_NOT_READY.create().getCode(), ((DcEx) shown.error).getCode());
    }

    @Test
    public void closingTheShowTimeoutTipsFailsTheShow() {
        Activity game = AdKit.game().get();
        IAdService ads = AdKit.ads();
        // The tips are set to come after 31 s; idling the looper 32 s below passes that point by
        // one second.
        ads.showAdTimeoutTipEnable(31);
        Outcome<String> shown = loadAndShow(ads);
        ActivityController<StandInAdActivity> ad = AdKit.adScreen(game);
        ShadowLooper.idleMainLooper(32, TimeUnit.SECONDS);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof TipsDialog && tips.isShowing());
        // The tips dialog's single button. The assertions below show that clicking it finishes the
        // ad screen and fails the show with the timeout code.
        tips.findViewById(com.dc.angry.abstraction.R.id.dc_dialog_common_tips_single).performClick();
        assertTrue(ad.get().isFinishing());
        assertEquals(AdExFactory.AD_SHOW_TIMEOUT.create().getCode(), ((DcEx) shown.error).getCode());
        // The close is reported once, in a big-data batch the log backend takes.
        Tasks.until(() -> {
            // Each poll moves the main looper on by one second, so the batched big-data report has
            // time to be sent to the log backend.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return timeoutDialogRecords() > 0;
        });
        // Exactly one matching record across all batches shows the close is reported once, not
        // once per poll.
        assertEquals(1, timeoutDialogRecords());
    }

    private static long timeoutDialogRecords() {
        // Parses each stored big_data batch as JSON, flattens its data_array and counts the
        // records whose text contains the timeout-dialog event name.
        return BackendServer.logBatches("big_data", true).stream().flatMap(b -> JSON.parseObject(b).getJSONArray("data_array").stream())
                .filter(r -> r.toString().contains("ad_show_timeout_dialog")).count();
    }

    @Test
    public void aSecondShowWhileTipsAreOnFails() {
        AdKit.game();
        IAdService ads = AdKit.ads();
        // A 60 s limit, and the looper is never moved that far here, so the first show is still
        // pending when the second one starts.
        ads.showAdTimeoutTipEnable(60);
        Outcome<String> first = loadAndShow(ads);
        Outcome<String> second = Outcome.of(ads.show());
        // The first show is still not done, so the rejected second show did not end it.
        assertTrue(!first.done);
        assertEquals(AdExFactory.AD_PLAYBACK_FAILED.create().getCode(), ((DcEx) second.error).getCode());
    }
}
