package com.dc.angry.utils.log.api;

import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.arch.tuple.Tuple2;

/**
 * A log writer behind Agl. The Func0 forms build their message only when the level is written.
 */
public interface ILogger {

    enum P { d, e, i, v, w }

    boolean isDebugMode();

    void toggleDebugMode(boolean toDebug);

    void toggleSystemLog(boolean toSystemLog);

    void d(Func0<Tuple2<String, Object[]>> arg);

    void e(Func0<Tuple2<String, Object[]>> arg);

    void i(Func0<Tuple2<String, Object[]>> arg);

    void w(Func0<Tuple2<String, Object[]>> arg);

    void lm(Object... obj);

    void lm(String msg, Object... obj);

    void lm(P priority, String msg, Object... obj);

    void d(String msg, Object... obj);

    void e(String msg, Object... obj);

    void i(String msg, Object... obj);

    void w(String msg, Object... obj);
}
