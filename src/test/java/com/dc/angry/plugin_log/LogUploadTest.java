package com.dc.angry.plugin_log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.ILogService;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.plugin_log.helper.ThreadHelper;
import com.dc.angry.stub.BackendServer;
import com.dc.angry.testing.Tasks;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import static org.junit.Assert.assertTrue;

/**
 * The upload: each logger sends its records in a batch under its tag to the log backend
 * (dc-log/log/upload), and a batch the backend refuses is sent again a minute later.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    private static final String[] TAGS = {"angry_event", "angry_vital", "big_data", "angry_log"};

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Test
    public void batchesAreUploadedAndARefusedOneIsSentAgain() {
        BackendServer.reset();
        BackendServer.refuseLogUploads(3);
        ActivityController<AngryActivity> game = Robolectric.buildActivity(AngryActivity.class).setup();
        LogServiceTest.logFolder();
        // the start's sends find the stores empty and end their rounds 5 s later
        drainLogThreads();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        ILogService log = ServiceFinderProxy.findService(ILogService.class);
        String marker = "j32-" + System.nanoTime();
        log.event("ui", "open", Collections.singletonMap("marker", marker), "");
        log.vital("pay", "v-1", Collections.singletonMap("marker", marker));
        log.doMonitor(Collections.singletonMap("marker", marker));
        log.info("system " + marker);
        drainLogThreads();
        // the system logs are sent when the game goes to the background
        game.pause().stop();

        Tasks.until(() -> Stream.of(TAGS).mapToInt(tag -> BackendServer.logBatches(tag, false).size()).sum() == 3);
        // a refused batch stays stored: 60 s later its round goes on, and the next one 5 s after that
        Tasks.until(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return Stream.of(TAGS).allMatch(tag -> items(tag, true).toJSONString().contains(marker));
        });
        for (String tag : TAGS) {
            assertTrue(tag, items(tag, true).containsAll(items(tag, false)));
        }
    }

    /** The records of the batches of tag that the backend took (or refused). */
    private static JSONArray items(String tag, boolean taken) {
        JSONArray items = new JSONArray();
        for (String batch : BackendServer.logBatches(tag, taken)) {
            items.addAll(JSON.parseObject(batch).getJSONArray("data_array"));
        }
        return items;
    }

    /** Returns once the log threads have run what they were given: each of the three takes a task that waits for the others. */
    private static void drainLogThreads() {
        CountDownLatch all = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            ThreadHelper.INSTANCE.handleInSubThread(() -> {
                all.countDown();
                try {
                    all.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        Tasks.until(() -> all.getCount() == 0);
    }
}
