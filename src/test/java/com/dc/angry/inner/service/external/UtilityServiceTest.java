/*
 * Drives the utility service the way game code would, with AngryActivity built through
 * Robolectric. This gives the service a live activity to start intents from and to show dialogs
 * on. Before each test, the utilcode FileProvider is created by hand, because installAPK turns a
 * file path into a content URI through it. Asynchronous callbacks write into AtomicReference
 * holders that Tasks.until polls, while synchronous callbacks are checked right after the call.
 * Started intents are read back from the Robolectric shadows of the activity or the application.
 */
package com.dc.angry.inner.service.external;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Vibrator;
import android.provider.Settings;

import com.blankj.utilcode.util.UtilsFileProvider;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IUtilityService;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.testing.Tasks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * IUtilityService as the game calls it, with the game activity running.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilityServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Android creates the manifest's providers at process start; Robolectric only on demand. */
    @Before
    public void startProviders() {
        // The authority must match the one the install intent's content URI is checked against.
        // grantUriPermissions lets that URI be granted to the installer.
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.dc.angry.utilcode.fileprovider";
        info.grantUriPermissions = true;
        Robolectric.buildContentProvider(UtilsFileProvider.class).create(info);
    }

    private static IUtilityService utility() {
        return ServiceFinderProxy.findService(IUtilityService.class);
    }

    @Test
    public void assetsCopyAndMd5() throws Throwable {
        IUtilityService utility = utility();
        // setup runs the activity through its lifecycle up to resumed, giving the service a
        // current activity for the calls below.
        Robolectric.buildActivity(AngryActivity.class).setup();
        assertTrue(utility.loadAssetsString("assets/common_config.json").contains("isLandscape"));
        // A missing asset surfaces as IOException from the synchronous loader.
        assertThrows(IOException.class, () -> utility.loadAssetsByteArray("none.json"));

        File copy = new File(app.getCacheDir(), "gdpr.txt");
        AtomicReference<String> done = new AtomicReference<>();
        // The copy completes asynchronously. Its callback gets a success flag and the target path,
        // which are joined here so one string can be checked.
        utility.copyFileTo("region/gdpr.txt", copy.getPath(), (ok, path) -> done.set(ok + " " + path));
        Tasks.until(() -> done.get() != null);
        assertEquals("true " + copy.getPath(), done.get());
        assertTrue(new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8).contains("DE=1"));
        // Reset, so the next wait is for the new callback and not for the old value.
        done.set(null);
        // A missing source reports false through the same callback instead of throwing.
        utility.copyFileTo("none.txt", copy.getPath(), (ok, path) -> done.set(ok + ""));
        Tasks.until(() -> done.get() != null);
        assertEquals("false", done.get());

        File hello = new File(app.getCacheDir(), "hello.txt");
        Files.write(hello.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        // The expected value is the lowercase hex MD5 digest of the five bytes written just above.
        assertEquals("5d41402abc4b2a76b9719d911017c592", Tasks.await(utility.getFileMd5(hello.getPath())));
        // A missing file fails the task with a DcEx carrying code 999999.
        assertEquals(999999, ((DcEx) Tasks.error(utility.getFileMd5(new File(app.getCacheDir(), "none").getPath()))).getCode());
    }

    @Test
    public void settingsUrlInstallAndAppCheck() throws IOException {
        AngryActivity game = Robolectric.buildActivity(AngryActivity.class).setup().get();
        IUtilityService utility = utility();
        AtomicReference<Boolean> ok = new AtomicReference<>();
        // gotoURL answers synchronously, with true once the view intent is started on the game
        // activity.
        utility.gotoURL("https://example.com/notice", ok::set);
        assertTrue(ok.get());
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/notice", view.getDataString());
        // A null URL reports false.
        utility.gotoURL(null, ok::set);
        assertFalse(ok.get());

        utility.gotoAppSettingsView(ok::set);
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package: URI names this app's own package.
        assertEquals("package:com.dc.angry", settings.getDataString());

        File apk = new File(app.getCacheDir(), "update.apk");
        Files.write(apk.toPath(), new byte[]{'P', 'K'});
        utility.installAPK(apk.getPath());
        // The install intent is read from the application's shadow, not the activity's.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data is a content URI from the provider registered before the test, not a plain file
        // path.
        assertTrue(install.getDataString().startsWith("content://com.dc.angry.utilcode.fileprovider/"));

        assertTrue(utility.isAppInstalled("com.dc.angry"));
        assertFalse(utility.isAppInstalled("com.example.none"));
        // An empty package name reports false rather than throwing.
        assertFalse(utility.isAppInstalled(""));
    }

    @Test
    public void showDialogAnswersWithTheButtonAndVibrateRuns() {
        Robolectric.buildActivity(AngryActivity.class).setup();
        IUtilityService.DialogStyle style = new IUtilityService.DialogStyle();
        style.title = "Update";
        style.content = "A new version is out";
        style.positiveButton = "Now";
        style.negativeButton = "Later";
        AtomicReference<Integer> chosen = new AtomicReference<>();
        // StubAwait overrides only onSuccess. The chosen value arrives once a dialog button is
        // clicked.
        utility().showDialog(style).await(new Tasker.StubAwait<Integer>() {
            @Override
            public void onSuccess(Integer value) {
                chosen.set(value);
            }
        });
        // The dialog appears asynchronously, so the test waits for it before clicking.
        Tasks.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.dc.angry.abstraction.R.id.dc_dialog_common_tips_right).performClick();
        // The right-hand button answers 2.
        assertEquals(2, (int) chosen.get());

        // The argument is in seconds, so 2 becomes the 2000 ms checked below.
        utility().vibrate(2L);
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(2000, shadowOf(vibrator).getMilliseconds());
    }
}
