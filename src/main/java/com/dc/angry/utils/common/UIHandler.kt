package com.dc.angry.utils.common

import android.os.Handler
import android.os.Looper
import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.task.api.ITaskThreadHandler
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * The SDK's shared threads: the main looper and a pool of worker threads. It is also the thread
 * handler that Tasker chains switch with (main() / sub()). Java callers use UIHandler.INSTANCE.
 */
object UIHandler : ITaskThreadHandler {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val threadIndex = AtomicInteger()

    /**
     * Daemon threads, so pending work never keeps the process alive. The pool grows as needed,
     * since some callers block a worker until other workers report.
     */
    private val threadFactory = ThreadFactory { runnable ->
        Thread(runnable, "DC-UIHandler-sub-" + threadIndex.getAndIncrement()).apply { isDaemon = true }
    }
    private val workers: ExecutorService = Executors.newCachedThreadPool(threadFactory)
    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor(threadFactory)

    /** The handler for Tasker.runOnMainThread. */
    fun main(): ITaskThreadHandler = this

    /** The handler for Tasker.runOnSubThread. */
    fun sub(): ITaskThreadHandler = this

    override fun handleInMainThread(action: Action0) {
        runOnUiThread { action.call() }
    }

    override fun handleInSubThread(action: Action0) {
        runOnSubThread { action.call() }
    }

    /** Runs at once when called on the main thread, else posts to it. */
    fun runOnUiThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }

    /** Runs on a worker thread. */
    fun runOnSubThread(runnable: Runnable) {
        workers.execute(runnable)
    }

    /** Runs on the main thread after delayMillis. */
    fun postDelay(runnable: Runnable, delayMillis: Long) {
        mainHandler.postDelayed(runnable, delayMillis)
    }

    /** Drops a runnable posted with postDelay or runOnUiThread that has not run yet. */
    fun cancelPost(runnable: Runnable) {
        mainHandler.removeCallbacks(runnable)
    }

    /**
     * Runs on the scheduler thread every delay, first after one delay. A throw stops the repeats,
     * as for any scheduled task.
     */
    fun scheduledWithFixDelay(runnable: Runnable, delay: Long, unit: TimeUnit): ScheduledFuture<*> {
        return scheduler.scheduleWithFixedDelay(runnable, delay, delay, unit)
    }
}
