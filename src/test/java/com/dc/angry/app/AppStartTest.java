/*
 * Starts the app's activities under Robolectric and checks what the SDK does with them. The launch
 * activity hands over to the game activity, the game activity's callbacks reach IAndroidService's
 * lifecycle streams, and services are found through ServiceFinderProxy by type, group, extra name
 * and external name. The tests also check the agree-protocol event, the config values given to
 * PackageService, and the refusal of a second pay while one is running. Tests that watch events
 * subscribe before building an activity, so no event is missed.
 */
package com.dc.angry.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dc.angry.api.interfaces.ICompressHandler;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.global.ExternalApiMapper;
import com.dc.angry.cross.unity.UnityCrossAdapter;
import com.dc.angry.facade.INativePreset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the launcher starts it: the launch gate, the game activity's events, the registry.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * An explicit launcher intent: ACTION_MAIN with CATEGORY_LAUNCHER, aimed at StartupActivity.
     */
    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), StartupActivity.class);
    }

    @Test
    public void launcherEntersGameAndFinishes() {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, launcherIntent()).setup().get();
        // Robolectric records started activities instead of launching them; this takes the one
        // that StartupActivity started.
        Intent next = shadowOf(startup).getNextStartedActivity();
        assertEquals(AngryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(startup.isFinishing());
    }

    @Test
    public void gameActivityEventsReachAndroidService() {
        // The subscriptions come before the activity is built, since the create event fires during
        // setup.
        IAndroidService android = ServiceFinderProxy.findService(IAndroidService.class);
        List<String> seen = new ArrayList<>();
        android.getLifeCycle().getOnCreate().subscribe(b -> seen.add("create"));
        android.getLifeCycle().getOnResume().subscribe(() -> seen.add("resume"));
        android.getLifeCycle().getOnActivityResult().subscribe(t -> seen.add("result " + t.getItem1()));
        android.getLifeCycle().getOnKeyDown().subscribe(t -> seen.add("key " + t.getItem1()));
        android.getLifeCycle().getOnRequestPermissionsResult().subscribe(t -> seen.add("permissions " + t.getItem1()));
        android.getLifeCycle().getOnTrimMemory().subscribe(level -> seen.add("trim " + level));
        android.getLifeCycle().getOnDestroy().subscribe(() -> seen.add("destroy"));

        ActivityController<AngryActivity> controller = Robolectric.buildActivity(AngryActivity.class).setup();
        AngryActivity activity = controller.get();
        // After setup the service holds this very activity.
        assertSame(activity, android.getActivity());
        assertNotNull(UnityCrossAdapter.getBound(INativePreset.class));
        Intent request = new Intent("com.dc.angry.test.PICK");
        activity.startActivityForResult(request, 7);
        // The shadow delivers the result for request code 7, which the result stream reports as
        // item1.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        // Item1 of the key event is the key code, so volume up shows as key 24.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.onRequestPermissionsResult(3, new String[]{"android.permission.CAMERA"}, new int[]{0});
        RuntimeEnvironment.getApplication().onTrimMemory(20);
        // Nothing takes over the exit, so back falls through to the activity and finishes it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Pause and stop add nothing because no stream here listens to them; destroy adds the last
        // entry.
        controller.pause().stop().destroy();
        // The list holds one entry per forwarded callback, in the order the test made them.
        assertEquals("[create, resume, result 7, key 24, permissions 3, trim 20, destroy]", seen.toString());
    }

    @Test
    public void servicesFoundByTypeGroupAndExternalName() {
        IAndroidService android = ServiceFinderProxy.findService(IAndroidService.class);
        // revertService gives back the object behind what findService handed out, here an
        // AndroidService.
        assertEquals("AndroidService", ServiceFinderProxy.revertService(android).getClass().getSimpleName());

        ICompressHandler gzip = ServiceFinderProxy.findService("net", ICompressHandler.class, "GZIP");
        byte[] data = "hello hello hello".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(data, gzip.decompress(gzip.compress(data)));
        // The same type and extra without the net group finds nothing, so the GZIP handler is
        // reached only through that group.
        assertNull(ServiceFinderProxy.findService(ICompressHandler.class, "GZIP"));
        // The net group also lists ZSTD among its ICompressHandler extras.
        assertTrue(ServiceFinderProxy.getServiceDispatcher().getServiceContainerWithGroup("net")
                .getExtras(ICompressHandler.class).contains("ZSTD"));

        // ExternalApiMapper turns an external name into the interface class it stands for.
        Class<?> type = ExternalApiMapper.get("DeviceService");
        assertSame(IDeviceService.class, type);
        assertNotNull(ServiceFinderProxy.findService(type));
    }

    @Test
    public void deviceServiceRaisesAgreeProtocolOncePerStart() {
        IAndroidService android = ServiceFinderProxy.findService(IAndroidService.class);
        IDeviceInnerService device = ServiceFinderProxy.findService(IDeviceInnerService.class);
        List<Boolean> agreed = new ArrayList<>();
        android.getLifeCycle().getOnAgreeProtocol().subscribe(agreed::add);
        assertFalse(device.isAgreeProtocol());
        // Two game activities are set up, yet the list holds a single true, so the event is raised
        // once and not per activity.
        Robolectric.buildActivity(AngryActivity.class).setup();
        Robolectric.buildActivity(AngryActivity.class).setup();
        assertEquals("[true]", agreed.toString());
        assertTrue(device.isAgreeProtocol());
    }

    @Test
    public void providersAreInjectedAndLoadedWithTheirConfigSection() {
        // The external-name lookup gives the interface class, so the found service is cast.
        IPackageService pkg = (IPackageService) ServiceFinderProxy.findService(ExternalApiMapper.get("PackageService"));
        // Section "inner" of angry_config.json.
        assertEquals("test_app_key", pkg.getAppKey());
        // The retail and game ids come back as strings.
        assertEquals("1001", pkg.getRetailId());
        assertEquals("101", pkg.getGameId());
        assertFalse(ServiceFinderProxy.findService(IDeviceInnerService.class).isChineseMainland());
        // The dispatcher injected into PackageService answers for the registry.
        assertEquals(Collections.singletonList(""), pkg.getServiceProviders("DeviceService"));
        // Existence is asked by external name and extra: NetService exists under the empty extra,
        // PayService not under none.
        assertTrue(pkg.isServiceExists("NetService", ""));
        assertFalse(pkg.isServiceExists("PayService", "none"));
        // The package config comes back as JSON text that names IUtilityService.
        assertTrue(pkg.getPackageConfig().contains("\"IUtilityService\""));
    }

    @Test
    public void payRefusedWhileTheSamePayIsInFlight() {
        com.dc.angry.api.service.external.IPayService pay =
                ServiceFinderProxy.findService(com.dc.angry.api.service.external.IPayService.class, "dianchu");
        // The first pay is not awaited yet, so it is still in flight when the game asks again.
        pay.pay(null, null, "", null);
        // Tasks.error takes the error that the second pay's task ends with.
        Throwable refused = com.dc.angry.testing.Tasks.error(pay.pay(null, null, "", null));
        // The refusal is a business code exception, checked here by its code.
        assertEquals(899001, (int) ((com.dc.angry.base.ex.IBusinessCodeException) refused).getCode());
    }
}
