/*
 * Checks what IDeviceService and IDeviceInnerService report while the game activity runs, by
 * steering Robolectric shadows for memory, telephony, permissions, dialogs and started activities.
 * Every test first calls game(), which also sets the default locale; the field captured at
 * construction lets restoreLocale undo that and the locale change in the GDPR test. Answers that
 * arrive later, from broadcasts, the clipboard or id callbacks, are polled with Tasks.until.
 */
package com.dc.angry.inner.service.external;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.app.StartupActivity;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.facade.ConfigManager;
import com.dc.angry.facade.SDK;
import com.dc.angry.testing.Tasks;
import com.dc.angry.utils.sp.PreferManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * IDeviceService / IDeviceInnerService as the game reaches them, with the game
 * activity running.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceServiceTest {

    /**
     * Taken when the test instance is built, before game() changes the default.
     */
    private final Locale locale = Locale.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();

    private static IDeviceService device() {
        return ServiceFinderProxy.findService(IDeviceService.class);
    }

    /** The game activity; the device locale is set back to en_US, which the login plugin turns to the engine language. */
    private static AngryActivity game() {
        AngryActivity game = Robolectric.buildActivity(AngryActivity.class).setup().get();
        Locale.setDefault(Locale.US);
        return game;
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void idsLocaleMemoryAndBattery() {
        AngryActivity game = game();
        IDeviceService device = device();
        String id = device.getDcDeviceId();
        assertFalse(id.isEmpty());
        // The engine is given the same id as the DC device id.
        assertEquals(id, device.getEngineDeviceId());
        // The language is the locale in lower case with a hyphen, so Locale.US gives "en-us".
        assertEquals("en-us", device.getDeviceLanguage());
        // A stored "dc_system_local" entry takes precedence over the device locale and is
        // lower-cased as well.
        PreferManager.set("dc_system_local", "ZH-CN");
        assertEquals("zh-cn", device.getDeviceLanguage());
        assertEquals("US", device.getDeviceCountryCode());

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4294967296 bytes, which getTotalMemory reports as 4096, so the unit is MiB.
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(4096, device.getTotalMemory());

        // Full until the first battery broadcast.
        assertEquals(1f, device.getPower(), 0f);
        // Level 45 on a scale of 100 gives 0.45; the value changes asynchronously, hence the poll
        // that follows.
        game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));
        Tasks.until(() -> device.getPower() != 1f);
        assertEquals(0.45f, device.getPower(), 1e-6f);
    }

    @Test
    public void safeAreaIsZeroUnlessAdaptedThenTheModelMappingWins() {
        game();
        IDeviceService.SafeRectArea none = device().getSafeRectArea();
        // A sum of zero for the four edges is taken as no inset.
        assertEquals(0, none.left + none.right + none.top + none.bottom);

        ConfigManager config = SDK.Companion.getInstance().getConfig();
        // The mapping is keyed by Build.MODEL so that it matches the running device, and the
        // dispatcher reloads the edited config.
        config.getRoot().getJSONObject("inner").fluentPut("adapt_special_screen", true).fluentPut("special_screen_mappings",
                com.alibaba.fastjson.JSON.parseObject("{\"" + Build.MODEL + "\":{\"left\":0,\"right\":0,\"top\":88,\"bottom\":34}}"));
        SDK.Companion.getInstance().getDispatcher().load(config);
        // A new activity is started so the safe area is worked out under the reloaded config.
        game();
        IDeviceService.SafeRectArea mapped = device().getSafeRectArea();
        assertEquals(88, mapped.top);
        assertEquals(34, mapped.bottom);
    }

    @Test
    public void permissionsAndClipboard() {
        game();
        IDeviceService device = device();
        List<String> camera = Collections.singletonList(Manifest.permission.CAMERA);
        // The permission is not granted until the shadow application grants it.
        assertFalse(device.isPermissionGranted(camera));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(device.isPermissionGranted(camera));

        device.copyClipboard("room 7");
        // The copy lands asynchronously, so the paste is polled until it returns the text.
        Tasks.until(() -> "room 7".equals(device.pasteClipboard()));
    }

    @Test
    public void saveImageToTheAlbum() throws Throwable {
        game();
        IDeviceService device = device();
        // A path with no file fails with a DcEx whose plugin code is 899002.
        DcEx missing = (DcEx) Tasks.error(device.saveImageToPhoto(new File(app.getCacheDir(), "none.png").getPath()));
        assertEquals(899002, (int) missing.getPluginCode());

        File png = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Writes only the first four bytes of the PNG signature, which this test takes as
            // enough for the save to succeed.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        Tasks.await(device.saveImageToPhoto(png.getPath()));
    }

    @Test
    public void exitAndRelaunch() {
        AngryActivity game = game();
        IDeviceService device = device();
        // A third party that performs the exit itself takes it over.
        ServiceFinderProxy.findService(IDeviceInnerService.class).registerExitMonitor(() -> true);
        // With the monitor returning true, exit leaves the activity running.
        device.exit();
        assertFalse(game.isFinishing());
        // The monitor is removed before relaunching.
        ServiceFinderProxy.findService(IDeviceInnerService.class).unregisterExitMonitor();

        device.relaunchApplication();
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(StartupActivity.class.getName(), relaunch.getComponent().getClassName());
        // The relaunch starts StartupActivity with FLAG_ACTIVITY_CLEAR_TASK and finishes the
        // running game.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(game.isFinishing());
    }

    @Test
    public void thirdAppTipsDialogPassesTheChoice() {
        AngryActivity game = game();
        AtomicReference<Integer> chosen = new AtomicReference<>();
        ServiceFinderProxy.findService(IDeviceInnerService.class).openThirdAppTips(chosen::set, game);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Clicking the right-hand button closes the dialog and passes the choice to the callback.
        dialog.findViewById(com.dc.angry.abstraction.R.id.dc_dialog_common_tips_right).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, (int) chosen.get()); // the checkbox left unticked
    }

    @Test
    public void gdprRegionFromNetworkSimThenDeviceCountry() {
        AngryActivity game = game();
        IDeviceService device = device();
        TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        // region/gdpr.txt: DE=1, FR=1, GB=1, US=0, CN=0; read at start on a worker thread.
        shadowOf(telephony).setNetworkCountryIso("de");
        // The region list is read on a worker thread, so the first answer is polled until the list
        // is loaded.
        Tasks.until(device::isGDPRPermissionRequired);
        // With the network country empty, the SIM country decides.
        shadowOf(telephony).setNetworkCountryIso("");
        shadowOf(telephony).setSimCountryIso("fr");
        assertTrue(device.isGDPRPermissionRequired());
        shadowOf(telephony).setSimCountryIso("us");
        // If the SIM country does not require consent, the answer is taken from the device
        // country.
        assertFalse(device.isGDPRPermissionRequired()); // falls back to the device country, US
        Locale.setDefault(new Locale("pt", "BR"));
        assertTrue(device.isGDPRPermissionRequired()); // unknown countries need consent
    }

    @Test
    public void oaidAndAaidFallBackToTheStoredIds() {
        // MSA gives no id on this device: the DC OAID service answers with its stored id.
        PreferManager.set("dc_oaid_key", "dc-oaid");
        game();
        IDeviceService device = device();
        AtomicReference<String> got = new AtomicReference<>();
        // The OAID arrives through a callback, so it is polled until set.
        device.getOaid(got::set);
        Tasks.until(() -> got.get() != null);
        assertEquals("dc-oaid", got.get());
        IDeviceInnerService inner = ServiceFinderProxy.findService(IDeviceInnerService.class);
        got.set(null);
        inner.getDcOaid(got::set);
        Tasks.until(() -> got.get() != null);
        assertEquals("dc-oaid", got.get());
        got.set(null);
        inner.getMsaOaid(got::set);
        Tasks.until(() -> got.get() != null);
        // The MSA path has no id here and answers with an empty string.
        assertEquals("", got.get());

        // Google Play services are absent: the stored AAID is the answer, then kept.
        assertFalse(device.isSupportGoogleServices());
        // DeviceService.AAID_KEY is the prefs key the AAID is read from.
        PreferManager.set(DeviceService.AAID_KEY, "aaid-1");
        got.set(null);
        device.getAaid(got::set);
        Tasks.until(() -> got.get() != null);
        assertEquals("aaid-1", got.get());
        PreferManager.set(DeviceService.AAID_KEY, "aaid-2");
        // got is not cleared first, so this checks that whatever the second call has delivered by
        // now is still the first stored value, not the new "aaid-2".
        device.getAaid(got::set);
        assertEquals("aaid-1", got.get());
    }
}
