package com.dc.ee.mtaihang;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for TaiHangLog, the maker's native (mmap-buffered) file logger, which no registry
 * serves. A small working Java logger: each write is appended at once to
 * "&lt;logDir&gt;/&lt;tag&gt;-yyyy_MM_dd", so there is no buffer to lose and flush has nothing
 * left to do. The cache folder and its size are only checked, as the native buffer's place.
 */
public class TaiHangLog {

    private static final TaiHangLog INSTANCE = new TaiHangLog();

    private volatile File logDir;

    public static TaiHangLog getInstance() {
        return INSTANCE;
    }

    /** True once init has succeeded. */
    public boolean isInitNativeLibOk() {
        return logDir != null;
    }

    /** Makes both folders; gives 0 on success, -1 when either can't be made or the size is not positive. */
    public synchronized int init(String logDirPath, String cacheDirPath, long cacheSize) {
        File dir = new File(logDirPath);
        File cache = new File(cacheDirPath);
        if (cacheSize <= 0 || !(dir.isDirectory() || dir.mkdirs()) || !(cache.isDirectory() || cache.mkdirs())) {
            return -1;
        }
        logDir = dir;
        return 0;
    }

    /** Appends text to the tag's file of today; dropped before init. */
    public synchronized void write(String tag, String text) {
        File dir = logDir;
        if (dir == null) {
            return;
        }
        String day = new SimpleDateFormat("yyyy_MM_dd", Locale.US).format(new Date());
        try (OutputStream out = new FileOutputStream(new File(dir, tag + "-" + day), true)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Writes go straight to the file, so nothing is pending. */
    public void flush() {
    }
}
