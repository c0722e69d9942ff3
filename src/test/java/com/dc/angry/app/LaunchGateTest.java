/*
 * Drives StartupActivity under Robolectric through its launch branches and checks which activity
 * it starts next, if any, and whether it finishes. Before each activity is built, a test sets the
 * state the branch reads: the SDK singleton's config, the launch model and deep-link listener on
 * the ThirdParamsCallHelp singleton, or the shadow's task-root flag. Because these singletons are
 * shared, the test that changes them resets the listener at its end.
 */
package com.dc.angry.app;

import android.content.Intent;
import android.net.Uri;

import com.dc.angry.abstraction.ThirdParamsCallHelp;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.facade.ConfigManager;
import com.dc.angry.facade.SDK;
import com.dc.angry.utils.sp.PreferManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.dc.angry.app.AppStartTest.launcherIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * StartupActivity's branches, with the config the SDK loaded and the services it registered.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchGateTest {

    /**
     * Gives the class name of the next activity the startup activity started, or null when it
     * started none, so a single assertion covers both the "waits" and the "enters the game" cases.
     */
    private static String started(StartupActivity startup) {
        Intent next = shadowOf(startup).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void mainlandTakesTheProtocolStep() {
        // The mainland flag is set inside the config's "inner" object, then the dispatcher reloads
        // that config so the services see the flag before the activity is built.
        ConfigManager config = SDK.Companion.getInstance().getConfig();
        config.getRoot().getJSONObject("inner").put("is_chinese_mainland", true);
        SDK.Companion.getInstance().getDispatcher().load(config);
        // Mainland: ids stay blank until consent.
        assertEquals("", ServiceFinderProxy.findService(IDeviceService.class).getDcDeviceId());

        // The game waits for the protocol page (StartupProtocolTest answers it).
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, launcherIntent()).setup().get();
        // No activity started and not finishing: on the mainland the startup screen stays up,
        // waiting for consent.
        assertNull(started(startup));
        assertFalse(startup.isFinishing());
    }

    @Test
    public void overseasEntersStraightWithoutAskingTheAdService() {
        // The package service shows no overseas protocol, so the EEA state is neither read nor cached.
        SDK.Companion.getInstance().getConfig().getRoot().put("adservice_url", "http://127.0.0.1:9/closed");
        // The ad service URL points at a closed local port, so any request to it would fail rather
        // than answer.
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, launcherIntent()).setup().get();
        assertEquals(AngryActivity.class.getName(), started(startup));
        // 7 is the default PreferManager.get returns for a missing key, so reading 7 shows nothing
        // was stored under the EEA key.
        assertEquals(7, (int) PreferManager.get("is_request_in_eea_or_unknown", 7));
    }

    @Test
    public void runningGameIsReusedPerLaunchModel() {
        // A game activity is set up first, so a running game exists for the launch-model branches
        // to reuse.
        AngryActivity game = Robolectric.buildActivity(AngryActivity.class).setup().get();
        IAndroidService android = ServiceFinderProxy.findService(IAndroidService.class);
        ThirdParamsCallHelp help = ThirdParamsCallHelp.getInstance();
        List<String> links = new ArrayList<>();
        // Deep links handed to the running game are collected here as strings, in arrival order.
        help.setDeepLinkListener(links::add);

        // 1: only the deep link goes to the running game.
        help.setLauncherModel(1);
        // A VIEW intent aimed at StartupActivity plays a deep-link launch; its URI string is what
        // the listener should receive unchanged.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("angry://open?room=7"))
                .setClass(RuntimeEnvironment.getApplication(), StartupActivity.class);
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, link).setup().get();
        assertNull(started(startup));
        assertEquals("[angry://open?room=7]", links.toString());
        assertSame(game, android.getActivity());
        assertTrue(startup.isFinishing());

        // 2: the game is brought back with what was above it cleared.
        help.setLauncherModel(2);
        startup = Robolectric.buildActivity(StartupActivity.class, launcherIntent()).setup().get();
        Intent next = shadowOf(startup).getNextStartedActivity();
        // Flags must equal CLEAR_TOP exactly, so model 2 adds no other flag to the intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());

        // Other: a plain start.
        help.setLauncherModel(0);
        startup = Robolectric.buildActivity(StartupActivity.class, launcherIntent()).setup().get();
        // Model 0, or any other value, starts the game with no flags at all.
        assertEquals(0, shadowOf(startup).getNextStartedActivity().getFlags());
        // The helper is a singleton, so the listener is cleared to keep later tests from writing
        // into this list.
        help.setDeepLinkListener(null);
    }

    @Test
    public void launcherIconOverARunningTaskOnlyFinishes() {
        ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class, launcherIntent());
        // The task-root flag is set on the shadow before setup(), so onCreate already sees a task
        // that is not its root.
        shadowOf(controller.get()).setIsTaskRoot(false);
        StartupActivity startup = controller.setup().get();
        assertNull(started(startup));
        assertTrue(startup.isFinishing());
    }
}
