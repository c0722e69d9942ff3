package com.dc.angry.abstraction.gateway.util

import com.dc.angry.utils.common.UIHandler
import java.util.concurrent.TimeUnit

/**
 * 循环定时器: runs action every time milliseconds, first after one period, on the shared
 * scheduler thread, until stop.
 */
internal class TimeTask(
    time: Long = 1000 * 15,
    action: () -> Unit,
) {
    private val future = UIHandler.scheduledWithFixDelay(Runnable(action), time, TimeUnit.MILLISECONDS)

    /** No further run starts; one under way finishes. */
    fun stop() {
        future.cancel(false)
    }
}
