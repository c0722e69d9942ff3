/*
 * Static logging facade: every call is forwarded to one shared ILogger, created lazily as a
 * ConsoleLog the first time any method needs it. The supplier overloads pass a Func0 through, so
 * the message and its arguments are built only if the logger calls it.
 */
package com.dc.angry.utils.log;

import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.utils.log.api.ILogger;

/**
 * Desc: 经典的外观模式, 可随意切换 {@link ILogger} 的具体方式.
 */
public final class Agl {

    /**
     * Volatile, so threads that read it outside the lock see the fully built logger that was
     * written inside the lock.
     */
    private static volatile ILogger sLogger;

    /**
     * Double-checked locking: the outer check skips the lock once the logger exists, and the inner
     * check stops two threads that both saw null from each creating a ConsoleLog.
     */
    private static ILogger getLogger() {
        if (sLogger == null) {
            synchronized (Agl.class) {
                if (sLogger == null) {
                    sLogger = new ConsoleLog();
                }
            }
        }
        return sLogger;
    }

    public static void e(String message, Object... vars) {
        getLogger().e(message, vars);
    }

    public static void e(Func0<Tuple2<String, Object[]>> func0) {
        getLogger().e(func0);
    }

    public static void w(String message, Object... vars) {
        getLogger().w(message, vars);
    }

    public static void w(Func0<Tuple2<String, Object[]>> func0) {
        getLogger().w(func0);
    }

    public static void i(String message, Object... vars) {
        getLogger().i(message, vars);
    }

    public static void i(Func0<Tuple2<String, Object[]>> func0) {
        getLogger().i(func0);
    }

    public static void d(String message, Object... vars) {
        getLogger().d(message, vars);
    }

    /**
     * Wraps a plain string supplier in the tuple form with an empty argument array, so the string
     * is still built only when the logger calls the supplier.
     */
    public static void dLazy(Func0<String> func0) {
        getLogger().d(() -> new Tuple2<>(func0.call(), new Object[0]));
    }

    public static void d(Func0<Tuple2<String, Object[]>> func0) {
        getLogger().d(func0);
    }

    public static void lm(Object... messages) {
        getLogger().lm(messages);
    }

    public static void lm(String message, Object... vars) {
        getLogger().lm(message, vars);
    }

    public static void lm(ILogger.P priority, String message, Object... vars) {
        getLogger().lm(priority, message, vars);
    }

    /* for debug variable. */

    public static void toggleSystemLog(Boolean enable) {
        getLogger().toggleSystemLog(enable);
    }

    public static boolean isDebugMode() {
        return getLogger().isDebugMode();
    }

    public static void toggleDebugMode(Boolean shouldEnable) {
        getLogger().toggleDebugMode(shouldEnable);
    }
}
