/*
 * Checks big-data monitor records by reading them back from the log service's SQLite store (the
 * "big_data" database, table log_table). The test notes its start time and filters by msgTag and
 * record time, so rows from earlier tests are ignored. waitForRecord repeats that query while
 * idling the main looper. The four device ids are then fetched through their own callbacks and
 * compared, field by field, with the extra of the client_open report.
 */
package com.dc.angry.plugin_m_dc_refactor;

import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IBigDataMonitorService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.plugin_log.db.LogDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The big-data monitor's records reach the log service through AKLogger: doMonitor's custom
 * info, and once on agreement the app-open report with the ids it collected.
 */
@RunWith(RobolectricTestRunner.class)
public class BigDataMonitorTest {

    @Test
    public void customInfoAndAppOpenReachTheLogService() throws Exception {
        long start = System.currentTimeMillis();
        Robolectric.buildActivity(AngryActivity.class).setup();
        // The nanoTime suffix makes the marker unique, so waitForRecord picks this call's row out
        // of any other client_sdk_event rows.
        String marker = "j33-" + System.nanoTime();
        ServiceFinderProxy.findService(IBigDataMonitorService.class)
                .doMonitor("client_sdk_event", Collections.singletonMap("event_name", marker));
        JSONObject custom = waitForRecord("client_sdk_event", marker, start);
        assertEquals(ServiceFinderProxy.findService(IPackageService.class).getAppKey(), custom.getString("appid"));
        assertEquals(ServiceFinderProxy.findService(IDeviceService.class).getDcDeviceId(), custom.getString("dcdeviceid"));

        // the game activity's start agrees (outside mainland), and both raisers of the event make one report
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // A null marker accepts any client_open record made since start.
        JSONObject open = waitForRecord("client_open", null, start).getJSONObject("extra");
        // Each slot stays null until its callback fires, and the callbacks may fire later, so
        // until waits for all four.
        String[] ids = new String[4];
        ServiceFinderProxy.findService(IDeviceService.class).getAaid(id -> ids[0] = id);
        ServiceFinderProxy.findService(IDeviceInnerService.class).getMsaOaid(id -> ids[1] = id);
        ServiceFinderProxy.findService(IDeviceService.class).getAfPreInstalled(id -> ids[2] = id);
        ServiceFinderProxy.findService(IDeviceInnerService.class).getDcOaid(id -> ids[3] = id);
        com.dc.angry.testing.Tasks.until(() -> ids[0] != null && ids[1] != null && ids[2] != null && ids[3] != null);
        assertEquals(ids[0], open.getString("aaid"));
        assertEquals(ids[1], open.getString("oaid"));
        assertEquals(ids[2], open.getString("afPreInstalled"));
        assertEquals(ids[3], open.getString("dcOaid"));
        // The count is taken after the waits, so a second report made in the meantime would show
        // up as 2.
        assertEquals(1, records("client_open", start).size());
    }

    /** The big-data records of msgTag made since (ms) in the log service's store, sent ones too. */
    public static List<JSONObject> records(String msgTag, long since) {
        List<JSONObject> found = new ArrayList<>();
        // Rows come back ordered by id, which is insertion order, and include records already
        // sent. try-with-resources closes the cursor.
        try (Cursor cursor = LogDatabase.getInstance(RuntimeEnvironment.getApplication(), "big_data")
                .query("SELECT content FROM log_table ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                JSONObject record = JSON.parseObject(cursor.getString(0));
                // Both times are epoch milliseconds. A record without "time" reads as 0 from
                // getLongValue and is skipped.
                if (msgTag.equals(record.getString("msgTag")) && record.getLongValue("time") >= since) {
                    found.add(record);
                }
            }
        }
        return found;
    }

    /** Waits up to 10 s for a record of msgTag made since (ms), with marker in its extra if given. */
    private static JSONObject waitForRecord(String msgTag, String marker, long since) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            for (JSONObject record : records(msgTag, since)) {
                // The marker is searched in the extra's serialized JSON text, so it matches
                // whichever field carries it.
                if (marker == null || record.getJSONObject("extra").toJSONString().contains(marker)) {
                    return record;
                }
            }
            // Idling runs work posted to the main looper between polls, and the 20 ms sleep gives
            // other threads time to write.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // fail throws, so the return below is never reached.
        fail("no " + msgTag + " record");
        return null;
    }
}
