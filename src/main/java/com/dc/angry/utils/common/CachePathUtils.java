package com.dc.angry.utils.common;

import java.io.File;

/**
 * Folders under the application's cache directory for the SDK's logs.
 */
public final class CachePathUtils {

    /** The folder that the native log writer keeps its buffers in. */
    public static final String DC_LOG_CACHE_ROOT = "dc_log_cache";

    private static final String LOG_DIR = "dc_log";
    private static final String CRASH_LOG_DIR = "dc_crash_log";

    /** The path of the folder name under the cache directory; create makes it if missing. */
    public static String getCacheDirPath(String name, boolean create) {
        File dir = new File(Utils.getApp().getCacheDir(), name);
        if (create && !dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** The folder for log files, crash captures included; made if missing. */
    public static String getLogDirPath() {
        return getCacheDirPath(LOG_DIR, true);
    }

    /** The folder for crash logs kept apart from the other logs; made if missing. */
    public static String getCrashLogDirPath() {
        return getCacheDirPath(CRASH_LOG_DIR, true);
    }
}
