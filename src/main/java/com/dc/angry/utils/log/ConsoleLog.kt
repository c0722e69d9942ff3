/*
 * Routes each log call to one of two prebuilt backends: the platform Log with a fixed tag, or the
 * Logger library set up with a pretty format strategy. The constructor fills a SparseArray with
 * one level-to-action map per backend, and toggleSystemLog chooses which map later calls read.
 * Every public logging method wraps its work in call. Nothing is formatted, evaluated or printed
 * unless debug mode is on, and any exception thrown while logging is printed rather than
 * propagated. The lm overloads also prefix the message with the caller's file name.
 */
package com.dc.angry.utils.log

import android.util.Log
import android.util.SparseArray
import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.arch.action.Action2
import com.dc.angry.base.arch.func.Func0
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.utils.log.api.ILogger
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy

class ConsoleLog : ILogger {
    private val TAG = "SDK-B-Z-S: "

    private var isDebugMode = false
    private var isSystemLog = false
    /**
     * Key 0 holds the platform Log actions and key 1 the Logger actions; both maps are filled once
     * in init and not changed afterwards.
     */
    private val loggerMap = SparseArray<Map<ILogger.P, Action2<String, Array<out Any?>?>>>()

    init {
        val formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .methodCount(1)
                .methodOffset(9)
                .tag("SDK-B-Z-S: ")
                .build()

        Logger.addLogAdapter(AndroidLogAdapter(formatStrategy))

        run {
            val logAction = hashMapOf<ILogger.P, Action2<String, Array<out Any?>?>>()
            // The platform backend formats through createMessage, so a call with no arguments logs
            // the text unchanged.
            logAction.put(ILogger.P.d) { msg, obj -> Log.d(TAG, createMessage(msg, obj)) }
            logAction.put(ILogger.P.e) { msg, obj -> Log.e(TAG, createMessage(msg, obj)) }
            logAction.put(ILogger.P.i) { msg, obj -> Log.i(TAG, createMessage(msg, obj)) }
            logAction.put(ILogger.P.v) { msg, obj -> Log.v(TAG, createMessage(msg, obj)) }
            logAction.put(ILogger.P.w) { msg, obj -> Log.w(TAG, createMessage(msg, obj)) }
            loggerMap.put(0, logAction)
        }

        run {
            val logAction = hashMapOf<ILogger.P, Action2<String, Array<out Any?>?>>()
            // The Logger backend hands message and arguments straight to the library; a null
            // argument array becomes an empty spread for d, and a call without arguments for the
            // other levels.
            logAction.put(ILogger.P.d) { msg, obj -> if (obj != null) Logger.d(msg, *obj) else Logger.d(msg, *arrayOf()) }
            logAction.put(ILogger.P.e) { msg, obj -> if (obj != null) Logger.e(msg, *obj) else Logger.e(msg) }
            logAction.put(ILogger.P.i) { msg, obj -> if (obj != null) Logger.i(msg, *obj) else Logger.i(msg) }
            logAction.put(ILogger.P.v) { msg, obj -> if (obj != null) Logger.v(msg, *obj) else Logger.v(msg) }
            logAction.put(ILogger.P.w) { msg, obj -> if (obj != null) Logger.w(msg, *obj) else Logger.w(msg) }
            loggerMap.put(1, logAction)
        }
    }

    private fun _getLogger(): Map<ILogger.P, Action2<String, Array<out Any?>?>> {
        // isSystemLog true selects key 0 (platform Log) and false selects key 1 (Logger); the flag
        // is read on every call, so a toggle affects the next log line.
        return loggerMap.get(if (isSystemLog) 0 else 1)
    }

    private fun createMessage(message: String, args: Array<out Any?>?): String {
        var result: String = message
        // Formatting only when arguments exist means a message such as "50%" with no arguments is
        // logged as is; with message "id=%d" and arguments [5] the result is "id=5".
        if (args != null && args.isNotEmpty()) {
            result = String.format(message, *args.copyOf())
        }
        return result
    }

    private fun argStruct(arg: Func0<Tuple2<String, Array<out Any?>?>>): Tuple2<String, Array<out Any?>?> {
        val ret = arg.call()
        // Replaces a null argument array with an empty one, so the backend actions receive an
        // array from the supplier-based methods.
        return if (ret.item2 == null) Tuple2(ret.item1, arrayOf()) else ret
    }

    private fun getClassName(): String {
        if (!isDebugMode) {
            return ""
        }
        // Reads frame 5 of the current stack and strips its extension, so a frame from
        // MainActivity.kt yields "[MainActivity]"; with five frames or fewer the fixed
        // "[ConsoleLog]" label is used.
        val threadInfo = Thread.currentThread().stackTrace
        if (threadInfo.size > 5) {
            val item = threadInfo[5]
            val fileName = item?.fileName?.replace(Regex("(\\.java|\\.kt)"), "")
            return "[$fileName]"
        }
        return "[ConsoleLog]"
    }

    private fun call(action: Action0) {
        // All logging is gated here: with debug mode off the action, including any supplier passed
        // to the Func0 overloads, never runs.
        if (isDebugMode) {
            try {
                action.call()
            } catch (e: Throwable) {
                // A bad format string or a failing backend throws here and is printed instead of
                // reaching the caller.
                e.printStackTrace()
            }
        }
    }

    private fun getLogAction(level: ILogger.P): Action2<String, Array<out Any?>?> {
        // getValue throws NoSuchElementException for a level missing from the selected map; inside
        // call that exception is printed rather than propagated.
        return _getLogger().getValue(level)
    }

    // public fun
    override fun isDebugMode(): Boolean {
        return isDebugMode
    }

    override fun toggleDebugMode(toDebug: Boolean) {
        isDebugMode = toDebug
    }

    override fun toggleSystemLog(toSystemLog: Boolean) {
        isSystemLog = toSystemLog
    }

    override fun d(arg: Func0<Tuple2<String, Array<out Any?>?>>) {
        // The supplier is invoked only inside call, so building the message costs nothing when
        // debug mode is off.
        call {
            val tmp = argStruct(arg)
            getLogAction(ILogger.P.d).call(tmp.item1, tmp.item2)
        }
    }

    override fun e(arg: Func0<Tuple2<String, Array<out Any?>?>>) {
        call {
            val tmp = argStruct(arg)
            getLogAction(ILogger.P.e).call(tmp.item1, tmp.item2)
        }
    }

    override fun i(arg: Func0<Tuple2<String, Array<out Any?>?>>) {
        call {
            val tmp = argStruct(arg)
            getLogAction(ILogger.P.i).call(tmp.item1, tmp.item2)
        }
    }

    override fun w(arg: Func0<Tuple2<String, Array<out Any?>?>>) {
        call {
            val tmp = argStruct(arg)
            getLogAction(ILogger.P.w).call(tmp.item1, tmp.item2)
        }
    }

    override fun lm(vararg obj: Any?) {
        // The arguments are concatenated before the debug check, so this work happens even when
        // nothing is logged. The result is passed with null arguments, so the platform backend
        // does not format it.
        val obj1 = StringBuilder()
        for (it in obj) {
            obj1.append(it)
        }
        call {
            getLogAction(ILogger.P.d).call(getClassName() + obj1, null)
        }
    }

    override fun lm(msg: String, vararg obj: Any?) {
        call {
            // The file name is prepended to the raw message before the arguments are applied, so
            // format specifiers in msg still line up with obj.
            getLogAction(ILogger.P.d).call(getClassName() + msg, obj)
        }
    }

    override fun lm(priority: ILogger.P, msg: String, vararg obj: Any?) {
        call {
            getLogAction(priority).call(getClassName() + msg, obj)
        }
    }

    override fun d(msg: String, vararg obj: Any?) {
        call {
            getLogAction(ILogger.P.d).call(msg, obj)
        }
    }

    override fun e(msg: String, vararg obj: Any?) {
        call {
            getLogAction(ILogger.P.e).call(msg, obj)
        }
    }

    override fun i(msg: String, vararg obj: Any?) {
        call {
            getLogAction(ILogger.P.i).call(msg, obj)
        }
    }

    override fun w(msg: String, vararg obj: Any?) {
        call {
            getLogAction(ILogger.P.w).call(msg, obj)
        }
    }
}
