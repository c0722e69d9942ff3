package com.dc.angry.utils.time

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Blocks a thread until one of several parallel attempts succeeds, all expected attempts have
 * failed, or the time is up. Each attempt reports once: unlock() for a success, countDown() for
 * a failure. Reports may come before lockWithExpect() is called.
 */
class WaitLock(private val expect: Int, private val timeoutMillis: Int = DEFAULT_TIMEOUT_MILLIS) {

    private val latch = CountDownLatch(1)
    private val failures = AtomicInteger()

    @Volatile
    private var success = false

    /** An attempt succeeded: the waiter is released with true. */
    fun unlock() {
        success = true
        latch.countDown()
    }

    /** An attempt failed: the last of the expected failures releases the waiter with false. */
    fun countDown() {
        if (failures.incrementAndGet() >= expect) {
            latch.countDown()
        }
    }

    /**
     * Waits, and tells whether an attempt succeeded. No attempts expected (expect 0 or less)
     * answers false at once; a timeout or an interrupt answers false too.
     */
    fun lockWithExpect(): Boolean {
        if (expect <= 0) {
            return success
        }
        try {
            latch.await(timeoutMillis.toLong(), TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
        return success
    }

    companion object {
        private const val DEFAULT_TIMEOUT_MILLIS = 30 * 1000
    }
}
