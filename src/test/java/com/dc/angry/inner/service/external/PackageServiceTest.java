/*
 * Covers SDK initialisation and package data through the public and inner package services. The
 * gateway is replaced by a java.lang.reflect.Proxy written into PackageService's
 * mGateWayInnerService field. Its connection-check task decides whether initialisation goes ahead.
 * Each call to withGateway overwrites that field, so a test can switch gateway behaviour midway.
 * The default Locale is global JVM state, so it is saved when the instance is created and restored
 * after each test.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.abstraction.abs.exception.IGatewayConnectException;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.testing.Tasks;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * SDK init and package info through IPackageService / IPackageInnerService. The gateway is
 * not registered in this build, so its part is played by a stand-in set where the dispatcher
 * injects it.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageServiceTest {

    /**
     * Captured when the test instance is created, before any test changes the default.
     */
    private final Locale locale = Locale.getDefault();

    /**
     * Tags the failure as a gateway connection failure through IGatewayConnectException. The init
     * test expects this type to map to its own plugin code.
     */
    static class GatewayDown extends RuntimeException implements IGatewayConnectException {
        GatewayDown() {
            super("connect refused");
        }
    }

    /** The gateway as PackageService uses it: a connection check, region "3", a token. */
    private static PackageService withGateway(ITask<AngryVoid> check) {
        // revertService unwraps the proxy returned by findService, yielding the concrete
        // PackageService so its field can be assigned directly.
        PackageService pkg = (PackageService) ServiceFinderProxy.revertService(ServiceFinderProxy.findService(IPackageService.class));
        pkg.mGateWayInnerService = (IGatewayInnerService) Proxy.newProxyInstance(IGatewayInnerService.class.getClassLoader(),
                new Class[]{IGatewayInnerService.class}, (proxy, method, args) -> {
                    // Dispatches on the method name only. Any other gateway method throws with its
                    // name, so an unexpected call fails the test visibly.
                    switch (method.getName()) {
                        case "checkGatewayConnection": return check;
                        case "getGameRegionId": return "3";
                        case "getAuthorizationToken": return "token";
                        default: throw new UnsupportedOperationException(method.getName());
                    }
                });
        return pkg;
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void initChainRunsAfterTheGatewayCheckAndMapsFailures() throws Throwable {
        IPackageInnerService inner = ServiceFinderProxy.findService(IPackageInnerService.class);
        IPackageService pkg = ServiceFinderProxy.findService(IPackageService.class);

        // The gateway check fails with the connection-type exception. Init must then error with
        // code 905001 and plugin code 810003, and leave the SDK uninitialised.
        withGateway(Tasker.error(new GatewayDown()));
        IPackageInnerService.PackageEx down = (IPackageInnerService.PackageEx) Tasks.error(pkg.initializeSDK());
        assertEquals(905001, down.getCode());
        assertEquals(810003, (int) down.getPluginCode());
        assertFalse(inner.isInitialized());

        withGateway(Tasker.success(AngryVoid.instance));
        List<String> ran = new ArrayList<>();
        // After a successful gateway check, chain steps run in the order they were added, as the
        // [first, second] assertion requires.
        inner.addInitializeChain(Tasker.<Void>just(() -> { ran.add("first"); return null; }));
        inner.addInitializeChain(Tasker.<Void>just(() -> { ran.add("second"); return null; }));
        assertSame(AngryVoid.instance, Tasks.await(pkg.initializeSDK()));
        assertEquals("[first, second]", ran.toString());
        assertTrue(inner.isInitialized());

        // The two earlier steps stay registered. This third step fails, and a general exception
        // maps to plugin code 810999 while keeping its message.
        inner.addInitializeChain(Tasker.error(new IllegalStateException("chain broke")));
        IPackageInnerService.PackageEx other = (IPackageInnerService.PackageEx) Tasks.error(pkg.initializeSDK());
        assertEquals(810999, (int) other.getPluginCode());
        assertEquals("chain broke", other.getPluginMessage());
    }

    @Test
    public void engineLanguageFollowsTheDeviceAmongThePackagedOnes() {
        IPackageService pkg = ServiceFinderProxy.findService(IPackageService.class);
        // Packaged: lang/en, lang/ja, lang/zh-tw.
        Locale.setDefault(Locale.JAPAN);
        // Polls until the first lookup reports ja instead of asserting at once; the later lookups
        // are asserted directly.
        Tasks.until(() -> "ja".equals(pkg.getEngineLanguage()));
        Locale.setDefault(Locale.TAIWAN);
        assertEquals("zh-tw", pkg.getEngineLanguage());
        // Simplified Chinese has no packaged folder; the assertion requires it to resolve to
        // zh-tw.
        Locale.setDefault(Locale.CHINA);
        assertEquals("zh-tw", pkg.getEngineLanguage());
        // German is not packaged, so it falls back to en.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("en", pkg.getEngineLanguage());
        // An explicit setting overrides the device locale, even for a language outside the
        // packaged set.
        pkg.setEngineLanguage("ko");
        assertEquals("ko", pkg.getEngineLanguage());
    }

    @Test
    public void packageInfoAndEventPayload() {
        withGateway(Tasker.success(AngryVoid.instance));
        IPackageInnerService inner = ServiceFinderProxy.findService(IPackageInnerService.class);
        IPackageService pkg = ServiceFinderProxy.findService(IPackageService.class);
        // 2 is the orientation value that the config's landscape flag must produce.
        assertEquals(2, inner.getScreenOrientation()); // common_config.json: landscape
        assertEquals("1", inner.getProjectId());
        assertFalse(inner.isEventPayloadHeader());

        Map<String, Object> payload = inner.getEventPayload();
        assertEquals("test_app_key", payload.get("app_key"));
        assertEquals("101", payload.get("game_id"));
        // logical_region_id comes from the gateway's getGameRegionId, which the proxy answers with
        // "3".
        assertEquals("3", payload.get("logical_region_id"));
        assertEquals("PRO", payload.get("log_env"));

        // Values from the game override the packaged ones key by key; log_env has its own setter.
        pkg.setEventPayload(Collections.singletonMap("app_key", "from_game"));
        pkg.setLogEnv("TEST");
        payload = inner.getEventPayload();
        assertEquals("from_game", payload.get("app_key"));
        assertEquals("TEST", payload.get("log_env"));
        // Clearing the game's values brings back the packaged app_key.
        pkg.cleanEventPayload();
        assertEquals("test_app_key", inner.getEventPayload().get("app_key"));
    }
}
