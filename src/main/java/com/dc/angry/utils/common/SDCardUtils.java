package com.dc.angry.utils.common;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Sizes of the device's storage, in bytes.
 */
public final class SDCardUtils {

    /** The size of the internal data partition. */
    public static long getInternalTotalSize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    /** The free space of the internal data partition that the app may use. */
    public static long getInternalAvailableSize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    /**
     * True when the shared storage (the internal partition when none is mounted) has at least
     * size bytes free.
     */
    public static boolean isSDCardEnough(long size) {
        File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory()
                : Environment.getDataDirectory();
        return new StatFs(root.getPath()).getAvailableBytes() >= size;
    }
}
