/*
 * Hooks the main looper's message logging so ThreadStackLogger starts dumping when a message
 * begins dispatch and stops when it finishes.
 */
package com.dc.angry.plugin_lp_dianchu.tools;

import android.os.Looper;
import android.util.Printer;

public class MainLooperMonitor {

    /**
     *    监听主线程
     */
    public static void install() {
        // Replaces any printer set before. The looper prints a line starting with each marker
        // around every dispatched message, and other lines are ignored.
        Looper.getMainLooper().setMessageLogging(new Printer() {
            public static final String DISPATCH_PREFIX = ">>>>> Dispatching";
            public static final String FINISH_PREFIX = "<<<<< Finished";
            @Override
            public void println(String x) {

                if (x.startsWith(DISPATCH_PREFIX)) {
                    ThreadStackLogger.getInstance().startDumping();
                }

                if (x.startsWith(FINISH_PREFIX)) {
                    ThreadStackLogger.getInstance().stopDumping();
                }
            }
        });
    }
}
