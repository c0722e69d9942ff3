/*
 * Logs the main thread's stack trace from a background HandlerThread 300 ms after startDumping,
 * unless stopDumping runs first and removes the pending dump. The shared instance is created, and
 * its thread started, when the class loads.
 */
package com.dc.angry.plugin_lp_dianchu.tools;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.dc.angry.utils.common.DeviceUtil;

public class ThreadStackLogger {

    public static final long DELAY_MS = 300L;
    public static final ThreadStackLogger SHARED = new ThreadStackLogger();
    public static final Runnable DUMP_STACK_RUNNABLE = () -> {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement stackTraceElement : Looper.getMainLooper().getThread().getStackTrace()) {
            sb.append(stackTraceElement.toString()).append("\n");
        }
        Log.e("Ancely666", sb.toString());
    };

    public final Handler handler;

    public ThreadStackLogger() {
        HandlerThread thread = new HandlerThread("log-" + DeviceUtil.getStackThreadId());
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static ThreadStackLogger getInstance() {
        return SHARED;
    }

    public void stopDumping() {
        handler.removeCallbacks(DUMP_STACK_RUNNABLE);
    }

    public void startDumping() {
        // Each call posts another dump, so repeated starts without a stop log several traces.
        handler.postDelayed(DUMP_STACK_RUNNABLE, DELAY_MS);
    }
}
