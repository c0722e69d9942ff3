/*
 * Tests the protocol home page and its document dialogs, both through StartupActivity's launch and
 * through IProtocolService once the game runs. mainland() switches the config so that the launch
 * shows the home page. game() runs the launch, starts AngryActivity with the intent the launch
 * issued, and then finds the service. DocumentStub serves documents by language, name and version
 * and is cleared after each test, while BackendServer counts document queries. Agreement is stored
 * in PreferManager and in AppDatabase rows keyed by language: "zh-cn" on the mainland path and
 * "en" overseas. Rendered documents are checked through their spans: heading size, bold and
 * colour.
 */
package com.dc.angry.plugin_dc_protocol;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.dc.angry.api.R;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IProtocolService;
import com.dc.angry.api.service.external.IProtocolService.ProtocolShowResult;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.app.StartupActivity;
import com.dc.angry.base.task.ITask;
import com.dc.angry.facade.ConfigManager;
import com.dc.angry.facade.SDK;
import com.dc.angry.plugin_dc_protocol.bean.ProtocolNewBean;
import com.dc.angry.plugin_dc_protocol.db.AppDatabase;
import com.dc.angry.plugin_dc_protocol.dialog.DocumentDialog;
import com.dc.angry.plugin_dc_protocol.dialog.HomePageDialog;
import com.dc.angry.stub.BackendServer;
import com.dc.angry.stub.DocumentStub;
import com.dc.angry.utils.sp.PreferManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.dc.angry.testing.Tasks.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The protocol home page and its documents, through the launch (StartupActivity) and through
 * IProtocolService as the game finds it; the documents come from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolConsentTest {

    /**
     * The h1 renders as "Privacy" followed by two newlines, and the b tag becomes a bold
     * StyleSpan. The coloured span becomes a ForegroundColorSpan. The plain text comes out as
     * "Privacy\n\nWe keep nothing.Red".
     */
    private static final String HTML = "<h1>Privacy</h1><p>We keep <b>nothing</b>.<span style=\"color:#ff0000\">Red</span></p>";

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    /**
     * Clears served documents after each test, so one test's versions never answer another's
     * queries.
     */
    @After
    public void documents() {
        DocumentStub.clear();
    }

    public static Intent launcher() {
        // The intent a launcher would send, aimed at StartupActivity, so the launch goes through
        // the normal entry path.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), StartupActivity.class);
    }

    /** Turns the loaded config to the mainland (DeviceService's "inner" section) and reloads the services. */
    public static void mainland() {
        ConfigManager config = SDK.Companion.getInstance().getConfig();
        // Changes the in-memory config root; nothing reads the change until the dispatcher reloads
        // it below.
        config.getRoot().getJSONObject("inner").put("is_chinese_mainland", true);
        SDK.Companion.getInstance().getDispatcher().load(config);
    }

    /** Clicks the link of the page's text that reads link. */
    static void clickLink(Dialog page, String link) {
        TextView text = page.findViewById(R.id.dc_protocol_content);
        Spanned spanned = (Spanned) text.getText();
        // Finds the first occurrence of the link text. The first ClickableSpan covering it is
        // clicked, with the TextView passed as the widget.
        int at = spanned.toString().indexOf(link);
        spanned.getSpans(at, at + link.length(), ClickableSpan.class)[0].onClick(text);
    }

    /** The game running overseas, with the protocol service as the game finds it. */
    private static IProtocolService game() {
        // Reuses the intent StartupActivity started during setup, so AngryActivity starts the way
        // a real launch would start it.
        Intent next = shadowOf(Robolectric.buildActivity(StartupActivity.class, launcher()).setup().get()).getNextStartedActivity();
        Robolectric.buildActivity(AngryActivity.class, next).setup();
        return ServiceFinderProxy.findService(IProtocolService.class);
    }

    private static <T> AtomicReference<T> await(ITask<T> task) {
        AtomicReference<T> result = new AtomicReference<>();
        // An error fails the test by throwing from the error callback. The reference stays null
        // until success, and callers read it without waiting.
        task.await(result::set, e -> {
            throw new AssertionError(e);
        });
        return result;
    }

    private static String documentText() {
        // Documents are fetched in the background, so this waits until a DocumentDialog is the
        // latest dialog before reading its text.
        until(() -> ShadowDialog.getLatestDialog() instanceof DocumentDialog);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dc_protocol_content)).getText().toString();
    }

    @Test
    public void mainlandAgreeStoresTheAgreementFiresOnAgreeProtocolAndEntersTheGame() {
        mainland();
        List<Boolean> agreed = new ArrayList<>();
        // Subscribed before the launch, so the agree event is not missed.
        ServiceFinderProxy.findService(IAndroidService.class).getLifeCycle().getOnAgreeProtocol().subscribe(agreed::add);
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, launcher()).setup().get();
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page instanceof HomePageDialog && page.isShowing());

        // Agreeing closes the page, stores the agreement and starts the game. The lines below
        // check each of these effects.
        page.findViewById(R.id.dc_protocol_agree).performClick();
        assertFalse(page.isShowing());
        assertTrue(PreferManager.get("is_agree_to_the_agreement_new", false));
        // The mainland path stores its agreement in the "zh-cn" row, not the "en" row used
        // overseas.
        assertTrue(AppDatabase.getInstance().getAgreementNewDao().getProtocolData("zh-cn").isIs_agree());
        Intent game = shadowOf(startup).getNextStartedActivity();
        assertEquals(AngryActivity.class.getName(), game.getComponent().getClassName());
        // Agreed on StartupActivity: the event waits for the game's onCreate.
        assertTrue(agreed.isEmpty());
        Robolectric.buildActivity(AngryActivity.class, game).setup();
        // The event fires exactly once, during the game activity's setup.
        assertEquals(1, agreed.size());
    }

    @Test
    public void mainlandRefuseExitsTheApp() {
        mainland();
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, launcher()).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dc_protocol_refuse).performClick();
        // Refusing kills this process and finishes the launch screen, and no game activity is ever
        // started.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(startup.isFinishing());
        assertNull(shadowOf(startup).getNextStartedActivity());
    }

    @Test
    public void homePageLinksOpenTheFetchedDocumentsRenderedThroughTheSpanner() {
        DocumentStub.put("en", "privacy_policy", "2.0.0", HTML);
        DocumentStub.put("en", "user_agreement", "2.0.0", "<p>Play <i>fair</i>.</p>");
        IProtocolService protocol = game();
        // The result is not used here; the home page is simply taken as the latest dialog.
        await(protocol.showHomePage());
        Dialog page = ShadowDialog.getLatestDialog();

        clickLink(page, "《隐私政策》");
        assertEquals("Privacy\n\nWe keep nothing.Red", documentText());
        Spanned text = (Spanned) ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dc_protocol_content)).getText();
        String plain = text.toString();
        // The 7 is the length of "nothing", so the range covers exactly the bold word.
        StyleSpan bold = text.getSpans(plain.indexOf("nothing"), plain.indexOf("nothing") + 7, StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        // The first 7 characters, "Privacy", carry the h1 size factor 1.5.
        assertEquals(1.5f, text.getSpans(0, 7, RelativeSizeSpan.class)[0].getSizeChange(), 0f);
        ForegroundColorSpan red = text.getSpans(plain.indexOf("Red"), plain.length(), ForegroundColorSpan.class)[0];
        // Red #ff0000 with full alpha added gives 0xFFFF0000.
        assertEquals(0xFFFF0000, red.getForegroundColor());
        // The colour span starts exactly at "Red" and does not spread back over the earlier text.
        assertEquals(plain.indexOf("Red"), text.getSpanStart(red));

        clickLink(page, "《用户协议》");
        // Three dialogs have now been shown: the home page, the privacy document and now the user
        // agreement.
        until(() -> ShadowDialog.getShownDialogs().size() == 3);
        assertEquals("Play fair.", documentText());
    }

    @Test
    public void aCurrentVersionIsNotFetchedAgain() {
        DocumentStub.put("en", "privacy_policy", "2.0.0", HTML);
        IProtocolService protocol = game();
        // showPrivacyPolicy is called without awaiting; documentText() waits for the dialog.
        protocol.showPrivacyPolicy();
        assertEquals("Privacy\n\nWe keep nothing.Red", documentText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dc_protocol_close).performClick();

        // Same version on the server: it answers 207 and the stored text is shown.
        DocumentStub.put("en", "privacy_policy", "2.0.0", "<p>Changed</p>");
        // The query count is taken before showing again, so the wait below can see a new query
        // made.
        int asked = BackendServer.requests("dc-update/sdk/document/query");
        protocol.showPrivacyPolicy();
        // Waits for both the query and a showing dialog, so the text check does not read the old,
        // closed dialog.
        until(() -> BackendServer.requests("dc-update/sdk/document/query") > asked
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Privacy\n\nWe keep nothing.Red", documentText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dc_protocol_close).performClick();

        // A new version replaces it.
        DocumentStub.put("en", "privacy_policy", "2.1.0", "<p>Changed</p>");
        // A different version, 2.1.0, so the fetched text replaces the stored one.
        protocol.showPrivacyPolicy();
        until(() -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Changed", documentText());
    }

    @Test
    public void aNewVersionAfterAgreeingAsksAgainInCompareMode() {
        IProtocolService protocol = game();
        AtomicReference<ProtocolShowResult> first = await(protocol.showHomePage());
        ShadowDialog.getLatestDialog().findViewById(R.id.dc_protocol_agree).performClick();
        // The first home page was agreed, so the result is an accept.
        assertTrue(first.get().isAccept);
        // Agreeing fetches both documents (version 1.0.0) in the background.
        until(() -> "1.0.0".equals(row().getPrivate_version()) && "1.0.0".equals(row().getUser_version()));

        DocumentStub.put("en", "privacy_policy", "2.0.0", HTML);
        // Already agreed, so the page is answered as accepted; in the background the new 2.0.0
        // version marks the row for update.
        assertTrue(await(protocol.showHomePage()).get().isAccept);
        until(() -> row().isIs_update());

        AtomicReference<ProtocolShowResult> again = await(protocol.showHomePage());
        Dialog page = ShadowDialog.getLatestDialog();
        // With the row marked for update, the title switches to the update wording.
        assertEquals("用户协议与隐私政策更新", ((TextView) page.findViewById(R.id.dc_protocol_title)).getText().toString());
        page.findViewById(R.id.dc_protocol_agree).performClick();
        assertTrue(again.get().isAccept);
        // versionFlag is 1 when an updated version is agreed, and agreeing clears the row's update
        // mark.
        assertEquals(1, again.get().versionFlag);
        assertFalse(row().isIs_update());
    }

    /** The stored row of the overseas language (the engine language PackageService suggests, "en"). */
    private static ProtocolNewBean row() {
        ProtocolNewBean row = AppDatabase.getInstance().getAgreementNewDao().getProtocolData("en");
        // A missing row gives an empty bean, so the until() conditions read default values instead
        // of failing on null.
        return row == null ? new ProtocolNewBean() : row;
    }

    @Test
    public void aDocumentTheServerLacksShowsItsErrorAsAToast() {
        // With no privacy_policy on the server, the error message it sends back is shown as
        // exactly one toast, and no document dialog opens.
        DocumentStub.remove("en", "privacy_policy");
        game().showPrivacyPolicy();
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("no document privacy_policy", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(ShadowDialog.getLatestDialog() instanceof DocumentDialog);
    }

    @Test
    public void refusingTheAgeConfirmAnswersFalse() {
        // The minimum age passed, 18, appears twice in the confirm text checked below.
        AtomicReference<Boolean> answer = await(game().showAgeConfirm(18));
        Dialog page = ShadowDialog.getLatestDialog();
        assertEquals("本游戏适合18周岁及以上的用户，请确认您已年满18周岁。",
                ((TextView) page.findViewById(R.id.dc_protocol_content)).getText().toString());
        page.findViewById(R.id.dc_protocol_refuse).performClick();
        // Refusing completes the task with false rather than with an error.
        assertFalse(answer.get());
    }
}
