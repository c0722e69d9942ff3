/*
 * Tests the notify bus, its translation of login events into metric events, and the backend log
 * service's crash, network and interaction records. Log content is checked by querying the SQLite
 * log stores for one record that contains every expected substring. Those checks are polled with
 * Tasks.until, because writes happen asynchronously. The metrics sink is swapped through a field
 * on the concrete DCEventManagerService. Only callbacks on the test thread are recorded, so
 * notifications from background work during startup don't enter the checked sequence.
 */
package com.dc.angry.inner.service.internal;

import android.database.Cursor;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.bean.log.InteractionLogInfo;
import com.dc.angry.api.bean.log.NetworkLogInfo;
import com.dc.angry.api.interfaces.log.INetworkLogDetector;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.api.service.internal.IDCEventManagerService;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.plugin_log.db.LogDatabase;
import com.dc.angry.start.ProcessRunner;
import com.dc.angry.testing.Tasks;
import com.dc.angry.utils.common.CachePathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The event bus and its login metrics, and the backend logs (crashes, network and
 * interaction), written through the SDK's log front. Each test is a fresh process, as xCrash
 * starts once per process.
 */
@RunWith(ProcessRunner.class)
public class EventsAndLogsTest {

    /** Whether one record in the log service's event or vital store holds every part. */
    private static boolean logged(String... parts) {
        // Scans both stores and returns on the first row whose content contains every part. An
        // empty parts array matches any row.
        for (String tag : new String[]{"angry_event", "angry_vital"}) {
            try (Cursor cursor = LogDatabase.getInstance(RuntimeEnvironment.getApplication(), tag)
                    .query("SELECT content FROM log_table", null)) {
                while (cursor.moveToNext()) {
                    boolean all = true;
                    // &= does not short-circuit, so every part is tested against the row. Still,
                    // only a single row has to match them all.
                    for (String part : parts) all &= cursor.getString(0).contains(part);
                    if (all) return true;
                }
            }
        }
        return false;
    }

    @Test
    public void loginEventsOnTheBusBecomeDcMetrics() {
        INotifyService bus = ServiceFinderProxy.findService(INotifyService.class);
        // revertService unwraps to the concrete class to reach its dcMonitorService field.
        DCEventManagerService metrics = (DCEventManagerService) ServiceFinderProxy.revertService(
                ServiceFinderProxy.findService(IDCEventManagerService.class));
        // No IDcMonitor in this build: events are dropped.
        assertNull(metrics.dcMonitorService);
        // With the sink null, this notify must complete without throwing.
        bus.notify("device_login_start", "Dianchu", null);

        // Only what this thread's notifies bring: the start's own gateway work notifies from its threads.
        Thread test = Thread.currentThread();
        List<String> seen = new ArrayList<>();
        metrics.dcMonitorService = (name, key, data) -> {
            // Records the key and the JSON payload; the name argument is ignored.
            if (Thread.currentThread() == test) seen.add(key + " " + data.toJSONString());
        };
        // observe returns an id that is later passed to remove. Per the expected list, the
        // observer runs after the metrics sink for each event.
        String own = bus.observe((id, sender, data) -> {
            if (Thread.currentThread() == test) seen.add("bus " + id);
        });
        bus.notify("device_login_start", "Dianchu", null);
        // Payload fields are kept, and the sender is lower-cased into a platform field, as the
        // expected event_12 entry shows.
        bus.notify("social_login_end", "Google", new JSONObject().fluentPut("cost", 12));
        // An empty sender still yields event_7, with empty data.
        bus.notify("region_get_start", "", null);
        // pay_start produces no metric entry; only the bus records it.
        bus.notify("pay_start", "Dianchu", null);
        bus.remove(own);
        // After remove, only the metrics sink records. A null sender still yields event_8.
        bus.notify("region_get_end", null, null);
        assertEquals("[event_9 {\"data\":{\"platform\":\"dianchu\"},\"isRepeat\":true}, bus device_login_start, "
                + "event_12 {\"data\":{\"cost\":12,\"platform\":\"google\"},\"isRepeat\":true}, bus social_login_end, "
                + "event_7 {\"data\":{},\"isRepeat\":true}, bus region_get_start, bus pay_start, "
                + "event_8 {\"data\":{},\"isRepeat\":true}]", seen.toString());
    }

    @Test
    public void crashAfterConsentIsCapturedAndReported() throws Exception {
        // The game activity raises consent, after which xCrash watches the app's threads.
        Robolectric.buildActivity(AngryActivity.class).setup();
        // The default handler now belongs to xCrash's package, which shows the activity start
        // installed it.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith("xcrash."));
        Thread worker = new Thread(() -> {
            // Thrown uncaught on a separate thread, so it reaches the default uncaught handler.
            throw new IllegalStateException("boom in a game thread");
        }, "game-worker");
        worker.start();
        worker.join();
        Tasks.until(() -> logged("vital_type_crash", "boom in a game thread"));
    }

    @Test
    public void crashLeftByAnEarlierRunIsReportedAfterConsent() throws Exception {
        // The name follows the tombstone pattern that the crash handling reads from the log
        // directory. The file is written before the activity starts, so it is there on startup.
        File left = new File(CachePathUtils.getLogDirPath(), "tombstone_00001700000000000000_1.0__com.dc.angry.java.xcrash");
        Files.write(left.toPath(), "java.lang.IllegalStateException: boom in an earlier run".getBytes(StandardCharsets.UTF_8));
        Robolectric.buildActivity(AngryActivity.class).setup();
        Tasks.until(() -> logged("vital_type_crash", "boom in an earlier run"));
    }

    @Test
    public void failedCallsAndInteractionsAreLogged() {
        IBackendLogService logs = ServiceFinderProxy.findService(IBackendLogService.class);
        INetworkLogDetector detector = logs.getNetworkDetector();
        NetworkLogInfo ok = new NetworkLogInfo();
        ok.req_path = "/ok";
        detector.start("a", ok);
        detector.end("a");
        NetworkLogInfo broken = new NetworkLogInfo();
        broken.req_path = "/usercenter/login";
        broken.isSuccess = false;
        detector.start("b", broken);
        // getLogInfo returns the very instance registered by start.
        assertEquals(broken, detector.getLogInfo("b"));
        detector.end("b");
        // Ending the same id twice is accepted; after end, the info is gone.
        detector.end("b");
        assertNull(detector.getLogInfo("b"));
        Tasks.until(() -> logged("type_network_broken", "/usercenter/login"));
        // Checked only after the broken record appears, so the successful call had time to be
        // written had it been logged.
        assertTrue(!logged("/ok"));

        InteractionLogInfo tap = new InteractionLogInfo();
        // An empty interaction record still produces a type_interaction entry in the
        // android_old_log store.
        logs.dumpInteraction(tap);
        Tasks.until(() -> logged("android_old_log", "type_interaction"));
    }
}
