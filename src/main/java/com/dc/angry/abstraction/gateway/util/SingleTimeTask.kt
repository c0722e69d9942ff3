/*
 * Runs the action once on SingleThread after a delay, 15 seconds by default, scheduling it at
 * construction; stop() cancels that same Runnable.
 */
package com.dc.angry.abstraction.gateway.util

import com.dc.angry.utils.time.SingleThread

/**
 * 单次定时器
 */
internal class SingleTimeTask(
    action: () -> Unit,
    time: Long = 1000 * 15,
) {
    private val stopAction: (() -> Unit)

    init {
        val runnable = Runnable(action)
        stopAction = {
            SingleThread.cancel(runnable)
        }
        //延迟执行
        SingleThread.asyncWait(time, runnable)
    }

    fun stop() {
        this.stopAction()
    }
}
