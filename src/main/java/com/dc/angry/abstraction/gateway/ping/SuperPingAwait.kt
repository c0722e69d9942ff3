package com.dc.angry.abstraction.gateway.ping

import com.dc.angry.base.arch.manager.IAwaitManager
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.api.IDisposable
import com.dc.angry.utils.time.SingleThread

/**
 * The probe side of superPing: cancels the overall timeout and hands the outcome to the manager,
 * which drops it when the timeout has already answered.
 */
internal class SuperPingAwait(
    private val timeoutPing: Runnable,
    private val manager: IAwaitManager<PingResult>
) : IAwait<PingResult> {

    override fun onSubscribe(disposable: IDisposable) {
    }

    override fun onSuccess(value: PingResult) {
        SingleThread.cancel(timeoutPing)
        manager.withSuccess(value)
    }

    override fun onError(e: Throwable) {
        SingleThread.cancel(timeoutPing)
        manager.withError(e)
    }
}
