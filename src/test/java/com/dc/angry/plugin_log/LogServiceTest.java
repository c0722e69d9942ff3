package com.dc.angry.plugin_log;

import android.database.Cursor;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.ILogService;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.plugin_log.db.LogDatabase;
import com.dc.angry.utils.common.CachePathUtils;
import com.dc.ee.mtaihang.TaiHangLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The log service (ILogService) as the game reaches it writes and stores the event, vital,
 * big-data and system logs, and rotates the system log files.
 */
@RunWith(RobolectricTestRunner.class)
public class LogServiceTest {

    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void logsAreWrittenAndStored() throws Exception {
        Robolectric.buildActivity(AngryActivity.class).setup();
        File active = new File(logFolder(), "angry_log-" + new SimpleDateFormat("yyyy_MM_dd", Locale.US).format(new Date()));
        ILogService log = ServiceFinderProxy.findService(ILogService.class);
        String marker = "j32-" + System.nanoTime();
        log.event("ui", "open", Collections.singletonMap("marker", marker), "");
        log.vital("pay", "v-1", Collections.singletonMap("marker", marker));
        log.doMonitor(Collections.singletonMap("marker", marker));
        log.info("system " + marker);

        waitFor(() -> stored("angry_event").contains("{\"ui\":{\"open\":{\"marker\":\"" + marker + "\"}}}")
                && stored("angry_vital").contains("\"vital_id\":\"v-1\"") && stored("angry_vital").contains(marker)
                && stored("big_data").contains("{\"marker\":\"" + marker + "\"}")
                && active.exists() && new String(Files.readAllBytes(active.toPath()), StandardCharsets.UTF_8)
                        .contains("\"log_info\":\"system " + marker + "\",\"log_level\":\"info\""));
    }

    @Test
    public void systemLogFilesRotate() throws Exception {
        String[] archives = rotateWith(5);
        assertEquals(5, archives.length);
        assertFalse(Arrays.asList(archives).contains("angry_log-2024_01_01-a1.cache"));
        assertTrue(Arrays.asList(archives).contains("angry_log-2024_01_05-a5.cache"));
    }

    @Test
    public void fiveArchivesAreAllKept() throws Exception {
        assertEquals(5, rotateWith(4).length);
    }

    /**
     * Fills today's system log file to 2 MiB beside the given number of older archives, logs one
     * line, and gives the archives left once the line is in a new file.
     */
    private static String[] rotateWith(int oldArchives) throws Exception {
        Robolectric.buildActivity(AngryActivity.class).setup();
        File dir = logFolder();
        String day = new SimpleDateFormat("yyyy_MM_dd", Locale.US).format(new Date());
        File active = new File(dir, "angry_log-" + day);
        byte[] full = new byte[2 * 1024 * 1024];
        Arrays.fill(full, (byte) 'x');
        Files.write(active.toPath(), full);
        for (int i = 1; i <= oldArchives; i++) {
            File archive = new File(dir, "angry_log-2024_01_0" + i + "-a" + i + ".cache");
            Files.write(archive.toPath(), "old\n".getBytes(StandardCharsets.UTF_8));
            assertTrue(archive.setLastModified(System.currentTimeMillis() - (10 - i) * DAY));
        }

        ServiceFinderProxy.findService(ILogService.class).info("after the rotation");
        waitFor(() -> active.exists() && new String(Files.readAllBytes(active.toPath()), StandardCharsets.UTF_8).contains("after the rotation"));
        assertTrue(active.length() < 1024);
        String[] archives = dir.list((d, name) -> name.startsWith("angry_log-") && name.endsWith(".cache"));
        assertTrue(Arrays.stream(archives).anyMatch(name -> name.startsWith("angry_log-" + day + "-")));
        return archives;
    }

    /**
     * The system log folder of this test's app. The file logger is set up once per process, and
     * the tests share one: it is pointed at this app's folder as the repository points it.
     */
    static File logFolder() {
        String folder = CachePathUtils.getCacheDirPath("Log", true);
        TaiHangLog.getInstance().init(folder, CachePathUtils.getCacheDirPath(CachePathUtils.DC_LOG_CACHE_ROOT, true), 256 * 1024L);
        return new File(folder);
    }

    /** The records in a logger's store as JSON text, sent ones too until the store is cleaned. */
    static String stored(String tag) {
        StringBuilder text = new StringBuilder();
        try (Cursor cursor = LogDatabase.getInstance(RuntimeEnvironment.getApplication(), tag)
                .query("SELECT content FROM log_table", null)) {
            while (cursor.moveToNext()) {
                text.append(cursor.getString(0)).append('\n');
            }
        }
        return text.toString();
    }

    /** Runs the main looper until done holds, for at most 10 s. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
