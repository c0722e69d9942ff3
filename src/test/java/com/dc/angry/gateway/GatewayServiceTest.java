/*
 * Runs the gateway as the game reaches it through ServiceFinderProxy, against BackendServer, which
 * is started once for the class. Tests register an echo route, send requests with request(), and
 * read back both the reply and the headers the backend recorded. They cover the HTTPS path, the
 * mapping of error codes, the health and connection checks, fallback to the DCRPC and DCDN lines,
 * ping probes, body protection, and the connect that follows a connectivity broadcast. withLines
 * swaps GatewayRouteManager's route data for one local region and restores it in a finally block,
 * calling networkDrops after each swap so that requests do not reuse a connection to the other
 * lines. The tests that assert isGatewayPrepared is false at the start need each test to begin
 * with an unconnected gateway.
 */
package com.dc.angry.gateway;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.abstraction.compat.RemoteCompatUtil;
import com.dc.angry.abstraction.gateway.bean.GatewayProtocolWiringData;
import com.dc.angry.abstraction.gateway.bean.GatewayRouteEntireData;
import com.dc.angry.abstraction.gateway.bean.GatewayRouteRegionData;
import com.dc.angry.abstraction.gateway.beeper.SystemNetworkStatusDetector;
import com.dc.angry.abstraction.gateway.exception.PingException;
import com.dc.angry.abstraction.gateway.ping.PingHelper;
import com.dc.angry.abstraction.gateway.ping.TimeoutConfig;
import com.dc.angry.api.gateway.IBaseGatewayService.GatewayEx;
import com.dc.angry.api.gateway.IBaseGatewayService.GatewayRequestInfo;
import com.dc.angry.api.gateway.IBaseGatewayService.GatewayRespondInfo;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.gateway.manager.GatewayRouteManager;
import com.dc.angry.start.ProcessRunner;
import com.dc.angry.stub.BackendServer;
import com.dc.angry.testing.Tasks;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gateway, and the package init's gateway check, as the game reaches it, against the backend stand-in. The configured
 * lines are the stand-in's; the region ids come from its route reply.
 */
@RunWith(ProcessRunner.class)
public class GatewayServiceTest {

    /**
     * Started before any test; the routes themselves are added by the tests that need them.
     */
    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    static GatewayRequestInfo request(String servicePath, String httpPath, String body) {
        // servicePath and httpPath together pick the backend route, so "echo" and "say" reach
        // "echo/say"; the body is raw JSON text.
        GatewayRequestInfo info = new GatewayRequestInfo();
        info.servicePath = servicePath;
        info.httpPath = httpPath;
        info.setBody(body);
        return info;
    }

    /** An echo endpoint at echo/say that keeps the headers of the last call in seen. */
    static Map<String, String> echo() {
        // A case-insensitive TreeMap, so a lookup such as "Gw-Key" matches the header in whatever
        // case the transport delivered it.
        Map<String, String> seen = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // The handler replies {"said": word}; putAll adds to the map and overwrites keys that
        // recur, so after several calls the map holds the union of all headers with the newest
        // values.
        BackendServer.route("echo/say", (body, headers) -> {
            seen.putAll(headers);
            return new JSONObject().fluentPut("said", body.getString("word"));
        });
        return seen;
    }

    /** A local port nothing listens on. */
    static String deadPort() throws IOException {
        // Port 0 lets the OS choose a free port; the socket closes when the try block ends, so
        // connecting to that port afterwards is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return String.valueOf(socket.getLocalPort());
        }
    }

    /**
     * Runs body with the gateway's own lines replaced: region "local" (id 1) with an HTTPS, a
     * DCRPC and a DCDN line on the given ports of 127.0.0.1.
     */
    static void withLines(String https, String tcp, String dcdn, ThrowingRunnable body) throws Throwable {
        // The start's own connect settles first, so the kept lines carry the route reply's region ids.
        Tasks.await(ServiceFinderProxy.findService(IGatewayInnerService.class).checkGatewayConnection());
        // The manager is a singleton shared with the gateway, so setSDKRouteData changes the lines
        // used by every later request, not just this test's.
        GatewayRouteManager manager = GatewayRouteManager.Companion.getInstance();
        // Saved before the swap so the finally block can put the route reply's data back.
        GatewayRouteEntireData kept = manager.getSDKCacheRouteData();
        List<GatewayProtocolWiringData> sources = new ArrayList<>();
        // Each pair is a protocol name and a port; passing the same dead port for all three, as
        // one test does, leaves no reachable line.
        String[][] lines = {{"HTTPS", https}, {"DCRPC", tcp}, {"DCDN", dcdn}};
        for (String[] line : lines) {
            GatewayProtocolWiringData wiring = new GatewayProtocolWiringData();
            wiring.setProtocol(line[0]);
            wiring.setHosts(List.of("127.0.0.1:" + line[1]));
            sources.add(wiring);
        }
        GatewayRouteRegionData region = new GatewayRouteRegionData();
        region.setRegionName("local");
        // The replacement region is id 1.
        region.setRegionId(1);
        region.setSources(sources);
        GatewayRouteEntireData data = new GatewayRouteEntireData();
        data.routeItemDataList = List.of(region);
        manager.setSDKRouteData(data);
        // Called before body so that the first request in it connects to the new lines instead of
        // using a connection made on the kept ones.
        networkDrops();
        try {
            body.run();
        } finally {
            // Restoring in finally leaves the original lines in place even when body fails, and
            // the second networkDrops drops the connection to the local lines.
            manager.setSDKRouteData(kept);
            networkDrops();
        }
    }

    /** A network loss as the system reports it: the line in use counts as down and the next request connects anew. */
    static void networkDrops() {
        Application app = RuntimeEnvironment.getApplication();
        // The active network is saved and set to null only while the detector handles the
        // broadcast, so it sees no network; it is then restored so that later requests have one.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo active = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((BroadcastReceiver) SystemNetworkStatusDetector.getInstant()).onReceive(app, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(connectivity).setActiveNetworkInfo(active);
    }

    interface ThrowingRunnable {
        /**
         * Unlike Runnable, this may throw checked exceptions, so the bodies passed to withLines
         * can call Tasks.await directly.
         */
        void run() throws Throwable;
    }

    @Test
    public void distributeRoundTripOverHttps() throws Throwable {
        Map<String, String> seen = echo();
        IGatewayService gateway = ServiceFinderProxy.findService(IGatewayService.class);
        GatewayRespondInfo respond = Tasks.await(gateway.distribute(request("echo", "say", "{\"word\":\"hello\"}")));
        assertEquals("hello", JSON.parseObject(respond.body).getString("said"));
        // The region id is the route reply's: the config names the region only.
        assertEquals("1", seen.get("Logical-Region-Id"));
        // Both values are the configured keys, which the gateway adds to each request as headers.
        assertEquals("local-gw-key", seen.get("Gw-Key"));
        assertEquals("test_app_key", seen.get("App-Key"));
        // Only the header's presence is checked; its value is not.
        assertTrue(seen.containsKey("Gw-Accept-Compress-Type"));
    }

    @Test
    public void gwCodeAndUnreachableLinesMapToTheirErrorCodes() throws Throwable {
        IGatewayService gateway = ServiceFinderProxy.findService(IGatewayService.class);
        String dead = deadPort();
        withLines(dead, dead, dead, () -> {
            // All three lines point at one dead port, so every transport is refused and the error
            // code is 904002.
            GatewayEx down = (GatewayEx) Tasks.error(gateway.distribute(request("echo", "say", "{}")));
            assertEquals(904002, down.getCode());
        });

        // On the normal lines an unknown path does reach the backend, which answers 404; the
        // gateway reports that as 904004 and keeps 404 as the plugin code.
        GatewayEx unknown = (GatewayEx) Tasks.error(gateway.distribute(request("nowhere", "at/all", "{}")));
        assertEquals(904004, unknown.getCode());
        assertEquals(404, (int) unknown.getPluginCode());
    }

    @Test
    public void healthCheckAndConnectionCheck() throws Throwable {
        IGatewayService gateway = ServiceFinderProxy.findService(IGatewayService.class);
        IGatewayInnerService inner = ServiceFinderProxy.findService(IGatewayInnerService.class);
        // The gateway counts as prepared only once checkGatewayConnection has completed.
        assertFalse(inner.isGatewayPrepared());
        Tasks.await(inner.checkGatewayConnection());
        assertTrue(inner.isGatewayPrepared());
        // Read after the connection check, so the expected difference of exactly one counts only
        // the distributed healthcheck request.
        int before = BackendServer.requests("healthcheck");
        GatewayRequestInfo health = new GatewayRequestInfo();
        health.servicePath = "healthcheck";
        Tasks.await(gateway.distribute(health));
        assertEquals(before + 1, BackendServer.requests("healthcheck"));
        // One value behind both interfaces, and the region the SDK's requests carry.
        Map<String, String> seen = echo();
        // Set through the external interface and read back through the inner one.
        gateway.setGameRegionId("7");
        assertEquals("7", inner.getGameRegionId());
        Tasks.await(gateway.distribute(request("echo", "say", "{\"word\":\"region\"}")));
        assertEquals("7", seen.get("Logical-Region-Id"));
    }

    @Test
    public void sameRequestOverTheTcpLineWhenHttpsIsDown() throws Throwable {
        Map<String, String> seen = echo();
        IGatewayService gateway = ServiceFinderProxy.findService(IGatewayService.class);
        // Only the DCRPC line has a live port, so the request succeeds only if the gateway falls
        // back to it.
        withLines(deadPort(), String.valueOf(BackendServer.TCP_PORT), deadPort(), () -> {
            GatewayRespondInfo respond = Tasks.await(gateway.distribute(request("echo", "say", "{\"word\":\"over tcp\"}")));
            assertEquals("over tcp", JSON.parseObject(respond.body).getString("said"));
            // A reply of TCP_GZIP_FROM bytes or more comes GZIP-compressed and reads back.
            String word = "x".repeat(BackendServer.TCP_GZIP_FROM);
            respond = Tasks.await(gateway.distribute(request("echo", "say", "{\"word\":\"" + word + "\"}")));
            assertEquals(word, JSON.parseObject(respond.body).getString("said"));
        });
        // No HTTP request line: it came over the long link, with the gateway's headers.
        assertFalse(seen.containsKey("Host"));
        assertEquals("local-gw-key", seen.get("Gw-Key"));
    }

    @Test
    public void dcdnLineWhenHttpsAndTcpAreDown() throws Throwable {
        echo();
        IGatewayService gateway = ServiceFinderProxy.findService(IGatewayService.class);
        // The DCDN line is given BackendServer's HTTPS port, the only live port of the three.
        withLines(deadPort(), deadPort(), String.valueOf(BackendServer.HTTPS_PORT), () -> {
            GatewayRespondInfo respond = Tasks.await(gateway.distribute(request("echo", "say", "{\"word\":\"over dcdn\"}")));
            assertEquals("over dcdn", JSON.parseObject(respond.body).getString("said"));
        });
    }

    @Test
    public void pingProbeOfTheTcpLine() throws Throwable {
        PingHelper ping = new PingHelper(new TimeoutConfig(3000, 3000));
        assertTrue(Tasks.await(ping.superPing(new Tuple2<>(BackendServer.HOST, String.valueOf(BackendServer.TCP_PORT)), "sdk")).isReachable());
        // An empty host cannot be resolved, so the probe fails with DNS_ERROR rather than a
        // timeout.
        PingException noHost = (PingException) Tasks.error(ping.superPing(new Tuple2<>("", "1"), "sdk"));
        assertEquals(PingException.DNS_ERROR, (int) noHost.getCode());
    }

    @Test
    public void protectedBodyIsFlippedOnTheWireAndTheReplyReadBack() throws Throwable {
        Map<String, String> seen = echo();
        IGatewayService gateway = ServiceFinderProxy.findService(IGatewayService.class);
        // The protect flag is global, so the finally block turns it off again so that later tests
        // send plain bodies.
        RemoteCompatUtil.setProtectNetwork(true);
        try {
            GatewayRespondInfo respond = Tasks.await(gateway.distribute(request("echo", "say", "{\"word\":\"secret\"}")));
            // The stand-in decrypts the body under the timestamp sent with it, and seals its reply.
            assertEquals("chacha20", seen.get("Gw-Encrypt-Type"));
            assertNotNull(seen.get("Gw-Encrypt-Timestamp"));
            assertEquals("secret", JSON.parseObject(respond.body).getString("said"));
        } finally {
            RemoteCompatUtil.setProtectNetwork(false);
        }
    }

    @Test
    public void networkComingBackConnectsTheGateway() {
        IGatewayInnerService inner = ServiceFinderProxy.findService(IGatewayInnerService.class);
        // Setting up the activity starts the game without connecting the gateway; the broadcast
        // below is what starts the connect, and Tasks.until waits for it to complete.
        AngryActivity activity = Robolectric.buildActivity(AngryActivity.class).setup().get();
        assertFalse(inner.isGatewayPrepared());
        activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        Tasks.until(inner::isGatewayPrepared);
    }

    @Test
    public void initChainPassesTheGatewayCheck() throws Throwable {
        assertFalse(ServiceFinderProxy.findService(IGatewayInnerService.class).isGatewayPrepared());
        // initializeSDK runs the package init chain, which includes the gateway check, so both
        // flags are true once it completes.
        Tasks.await(ServiceFinderProxy.findService(IPackageService.class).initializeSDK());
        assertTrue(ServiceFinderProxy.findService(IPackageInnerService.class).isInitialized());
        assertTrue(ServiceFinderProxy.findService(IGatewayInnerService.class).isGatewayPrepared());
    }
}
