/*
 * Supplies the log plugin's threading: main-thread posting through a Handler, a bounded
 * three-thread pool for general work, and a separate two-thread pool for database work. Both pools
 * build their threads through a factory that names them with a counter plus the stack thread id.
 * The factory also installs one shared uncaught-exception handler. That handler records a readable
 * abort reason and reports the first few failures to the log service, which is looked up lazily on
 * first need.
 */
package com.dc.angry.plugin_log.helper

import android.os.Handler
import android.os.Looper
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.internal.ILogInnerService
import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.task.api.ITaskThreadHandler
import com.dc.angry.utils.common.DeviceUtil
import com.dc.angry.utils.log.Agl
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

object ThreadHelper : ITaskThreadHandler {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val commonThreadIndex = AtomicInteger()
    private val databaseThreadIndex = AtomicInteger()
    private val abortReason = AtomicReference<String?>(null)

    private val uncaughtCount = AtomicInteger()
    private val rejectedCount = AtomicInteger()
    private var logService: ILogInnerService? = null
    /**
     * Three fixed threads with a queue capped at 1000. Once all three threads are busy and 1000
     * tasks are waiting, the next execute goes to onTaskRejected.
     */
    private val subThreadExecutor = ThreadPoolExecutor(
        3,
        3,
        30,
        TimeUnit.SECONDS,
        LinkedBlockingDeque(1000),
        this::newCommonThread,
        this::onTaskRejected
    ).apply {
        // Lets idle core threads exit after the 30-second keep-alive, so the pool can shrink to
        // zero threads when quiet.
        allowCoreThreadTimeOut(true)
    }

    /**
     * The queue has no capacity bound, so database tasks pile up rather than being rejected. With
     * a zero keep-alive and no core timeout, both threads stay alive once started.
     */
    private val databaseExecutor = ThreadPoolExecutor(
        2,
        2,
        0,
        TimeUnit.MILLISECONDS,
        LinkedBlockingDeque(),
        this::newDatabaseThread
    )

    private fun getLogService(): ILogInnerService? {
        // A null lookup result is not cached, so the next call tries the lookup again.
        if (logService == null) {
            logService = ServiceFinderProxy.findService(ILogInnerService::class.java)
        }
        return logService
    }

    override fun handleInMainThread(action: Action0?) {
        mainHandler.post {
            // A null action still posts a no-op, so a main-thread turn is used anyway.
            action?.call()
        }
    }

    override fun handleInSubThread(action: Action0?) {
        subThreadExecutor.execute {
            action?.call()
        }
    }

    val databaseExecutorHandler get() = databaseExecutor

    fun getAbortReason() = abortReason.get()

    private val uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
        abortReason.set(
            "Aborted due to previously uncaught exception in the '${t.name}' thread: ${
                e.toString().take(1_000)
            }"
        )
        // getAndIncrement returns the old value, so only counts 0, 1 and 2 report: the first three
        // uncaught exceptions reach the log service. Each exception overwrites the abort reason,
        // which therefore describes the latest one.
        if (uncaughtCount.getAndIncrement() < 3) {
            getLogService()?.internal(e)
        }
        Agl.e("ThreadHelper.uncaughtExceptionHandler: uncaughtCount = ${uncaughtCount.get()}, thread = ${t.name}, throwable = $e")
    }

    /**
     * 上报（仅首次）并记录被拒绝的任务，然后抛出 RejectedExecutionException
     */
    private fun onTaskRejected(runnable: Runnable, threadPoolExecutor: ThreadPoolExecutor) {
        val message = "Task $runnable rejected from $threadPoolExecutor"
        // Only the very first rejection is reported to the log service; every rejection is still
        // logged locally.
        if (rejectedCount.getAndIncrement() < 1) {
            getLogService()?.internal(RejectedExecutionException(message))
        }
        Agl.e("ThreadHelper.rejectedExecutionExceptionHandler: rejectedCount = ${rejectedCount.get()}, message = $message")
        // The exception propagates out of execute to the caller of handleInSubThread, and the task
        // is not run.
        throw RejectedExecutionException(message)
    }

    private fun newCommonThread(runnable: Runnable): Thread {
        // Produces names like "log_thread_common_0-" followed by the stack thread id, with the
        // counter rising per created thread.
        val thread = Thread(
            runnable,
            "log_thread_common_" + commonThreadIndex.getAndIncrement() + "-" + DeviceUtil.getStackThreadId()
        )
        thread.uncaughtExceptionHandler = uncaughtExceptionHandler
        return thread
    }

    private fun newDatabaseThread(runnable: Runnable): Thread {
        val thread = Thread(
            runnable,
            "log_thread_database_" + databaseThreadIndex.getAndIncrement() + "-" + DeviceUtil.getStackThreadId()
        )
        thread.uncaughtExceptionHandler = uncaughtExceptionHandler
        return thread
    }

    fun postToMainThreadDelayed(delayMillis: Long, runnable: Runnable) {
        mainHandler.postDelayed(runnable, delayMillis)
    }
}
