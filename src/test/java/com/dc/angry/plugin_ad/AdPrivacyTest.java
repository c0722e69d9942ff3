/*
 * Checks how the ad service asks for ad consent, chosen by the IP region the local BackendServer
 * reports. A GDPR country gets a form with positive and negative buttons. A US state gets a dialog
 * with agree and reject views, whose choice is kept under KEY_AD_PERSONALIZED. A mainland config
 * skips both the region lookup and any dialog. Each test starts the game and then calls load();
 * the consent listener records every choice in personalized and keeps the latest re-ask action in
 * reselect. The backend starts once per class and is reset after each test, so one test's region
 * does not reach the next.
 */
package com.dc.angry.plugin_ad;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.facade.ConfigManager;
import com.dc.angry.facade.SDK;
import com.dc.angry.stub.BackendServer;
import com.dc.angry.start.ProcessRunner;
import com.dc.angry.utils.common.SPUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Before ads load, the region of the player's IP decides how consent is asked, and the game
 * is told the choice with an action that asks again.
 */
@RunWith(ProcessRunner.class)
public class AdPrivacyTest {

    /**
     * Holds each consent choice in the order it arrived; the assertions compare it with whole
     * lists such as [true, false].
     */
    private final List<Boolean> personalized = new CopyOnWriteArrayList<>();
    /**
     * A one-element array, so the listener lambda in load() can replace the action; only the
     * latest action is kept.
     */
    private final Action0[] reselect = new Action0[1];

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void region() {
        BackendServer.reset();
    }

    /** Listens for the consent choice and loads ads, as the game does. */
    private void load() {
        // Registered before load() starts loading, so the first consent choice reaches this
        // listener.
        AdKit.ads().registerConsentListener((action, isPersonalized) -> {
            reselect[0] = action;
            personalized.add(isPersonalized);
        });
        AdKit.ads().load(AdKit.config("Adult", 1));
    }

    /** The alert dialog showing after the one given (null for any). */
    private static AlertDialog nextDialog(AlertDialog after) {
        // Needs a different instance that is also showing. When asking again, the earlier dialog,
        // which may still be the latest, is never returned; with null any showing dialog
        // qualifies.
        AdKit.until(() -> ShadowAlertDialog.getLatestAlertDialog() != after && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void gdprCountryAsksConsentThroughTheForm() {
        BackendServer.setIpRegion("DE", "DE-BE");
        AdKit.game();
        load();
        AlertDialog form = nextDialog(null);
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AdKit.until(() -> !personalized.isEmpty());
        assertEquals(List.of(true), personalized);

        // Runs the action the listener handed over, which asks again; the test then gives the
        // opposite answer so that a second, different callback can be seen.
        reselect[0].call();
        nextDialog(form).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AdKit.until(() -> personalized.size() == 2);
        assertEquals(List.of(true, false), personalized);
    }

    @Test
    public void usStateAsksThroughThePersonalizedAdsDialogAndKeepsTheChoice() {
        BackendServer.setIpRegion("US", "US-CA");
        AdKit.game();
        load();
        AlertDialog dialog = nextDialog(null);
        dialog.findViewById(R.id.rejectButton).performClick();
        AdKit.until(() -> !personalized.isEmpty());
        assertEquals(List.of(false), personalized);
        assertFalse(SPUtils.getInstance().getBoolean("KEY_AD_PERSONALIZED", true));

        reselect[0].call();
        nextDialog(dialog).findViewById(R.id.agreeButton).performClick();
        // There is no wait here, unlike after the first choice, so this assertion relies on the
        // agree click reporting the choice before it returns.
        assertEquals(List.of(false, true), personalized);
        assertTrue(SPUtils.getInstance().getBoolean("KEY_AD_PERSONALIZED", false));
    }

    @Test
    public void mainlandUsesTheDefaultWithoutLookup() {
        ConfigManager config = SDK.Companion.getInstance().getConfig();
        // Marks the loaded config as mainland and reloads the dispatcher, so the services see the
        // change before the game starts.
        config.getRoot().getJSONObject("inner").put("is_chinese_mainland", true);
        SDK.Companion.getInstance().getDispatcher().load(config);
        List<Map<String, Integer>> status = new CopyOnWriteArrayList<>();
        AdKit.game();
        AdKit.ads().registerStatusListener(status::add);
        load();
        // The status {"tradplus": 1} means an ad got cached, which shows that loading went ahead
        // without any consent step.
        AdKit.until(() -> status.contains(Map.of("tradplus", 1)));
        // No request to the region lookup proves that the mainland path never asks for the IP
        // region.
        assertEquals(0, BackendServer.requests("ip-search/ipSearch/FindProvince"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(personalized.isEmpty());
    }
}
