/*
 * Sends one stack through a minimal AbsLogMachine against the stub BackendServer and checks the
 * upload that the backend received. The test counts the backend's logs first, then sends and moves
 * the main looper past the timer wait. It waits for the response, then decodes the one new upload
 * field by field: the log type, the ext file_date, and the stack, base64 then gzip.
 */
package com.dc.angry.abstraction.abs.log;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.bean.log.CrashLogInfo;
import com.dc.angry.api.bean.service.crash.CrashRespondData;
import com.dc.angry.api.interfaces.log.ILogMachineStrategy;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.stub.BackendServer;
import com.dc.angry.testing.Tasks;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A log machine uploads its records through the gateway ("sdkerr"), the stack gzipped and
 * base64-encoded. No log machine of the project's own is built here, so a minimal one is made.
 */
@RunWith(RobolectricTestRunner.class)
public class AbsLogMachineTest {

    @BeforeClass
    public static void backend() {
        // Started once for the class, so its logs pile up across tests; the test therefore counts
        // them before sending.
        BackendServer.start();
    }

    @Test
    public void uploadsThroughTheGateway() throws Throwable {
        AbsLogMachine<CrashLogInfo> machine = new AbsLogMachine<CrashLogInfo>() {
            @Override
            public String logType() {
                return "crash";
            }

            @Override
            public Map<String, Object> extArgs() {
                return new HashMap<>();
            }

            @Override
            public ILogMachineStrategy<CrashLogInfo> initStrategy() {
                // The strategy answers every record with a task that has already succeeded.
                return data -> Tasker.success(Unit.INSTANCE);
            }
        };
        int before = BackendServer.logs().size();
        AtomicReference<CrashRespondData> respond = new AtomicReference<>();
        // A failed send throws AssertionError from the error callback and fails the test, while a
        // success stores the response.
        machine.send("at Game.main(Game.java:1)", "crash-2026_12_16").await(respond::set, e -> { throw new AssertionError(e); });
        // The upload waits 5 s on the SDK's timer thread first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Tasks.until(() -> respond.get() != null);
        assertEquals(0, respond.get().code);

        List<String> logs = BackendServer.logs();
        assertEquals(before + 1, logs.size());
        // Index before is the first log added after the count, which is the one this send made.
        JSONObject upload = JSON.parseObject(logs.get(before));
        assertEquals("crash", upload.getString("log_type"));
        assertEquals("crash-2026_12_16", upload.getJSONObject("ext").getString("file_date"));
        // The MIME decoder skips line breaks, which base64 text wrapped into lines would carry.
        byte[] gzipped = Base64.getMimeDecoder().decode(upload.getString("stack_info"));
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gzipped))) {
            assertEquals("at Game.main(Game.java:1)", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
