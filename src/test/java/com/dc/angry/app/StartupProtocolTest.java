/*
 * Shows that on the mainland StartupActivity opens HomePageDialog and starts nothing until the
 * agree view is clicked, then starts AngryActivity and finishes, and that a second launch starts
 * the game without a new dialog. The backend stub is started once for the class, before any test
 * runs.
 */
package com.dc.angry.app;

import android.app.Dialog;
import android.content.Intent;

import com.dc.angry.api.R;
import com.dc.angry.plugin_dc_protocol.dialog.HomePageDialog;
import com.dc.angry.stub.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.dc.angry.plugin_dc_protocol.ProtocolConsentTest.launcher;
import static com.dc.angry.plugin_dc_protocol.ProtocolConsentTest.mainland;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch's protocol step: on the mainland StartupActivity holds the game back behind the protocol
 * home page until it is agreed, once.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupProtocolTest {

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Test
    public void mainlandShowsTheHomePageBeforeTheGameAndOnlyUntilAgreed() {
        // mainland() and launcher() come from ProtocolConsentTest; mainland() runs first so the
        // activity built next reads the mainland config.
        mainland();
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, launcher()).setup().get();
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page instanceof HomePageDialog);
        assertNull(shadowOf(startup).getNextStartedActivity());

        // Clicking the agree view is what releases the game start, so the next started intent is
        // read only after it.
        page.findViewById(R.id.dc_protocol_agree).performClick();
        Intent game = shadowOf(startup).getNextStartedActivity();
        assertEquals(AngryActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(startup.isFinishing());

        // The next start finds the agreement and goes straight in.
        StartupActivity again = Robolectric.buildActivity(StartupActivity.class, launcher()).setup().get();
        // The latest dialog is still the first page, so the second launch opened none: the
        // agreement was kept between launches.
        assertEquals(page, ShadowDialog.getLatestDialog());
        assertEquals(AngryActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
