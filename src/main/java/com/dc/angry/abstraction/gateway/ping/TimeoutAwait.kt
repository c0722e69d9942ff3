package com.dc.angry.abstraction.gateway.ping

import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.api.IDisposable
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * The task side of a race against a timer: keeps the task's disposable in flag so the timer can
 * cancel it, and passes the outcome to await unless the timer fired first (timeoutFlag);
 * hasResult tells the timer that the task has answered.
 */
internal class TimeoutAwait<T>(
    private val timeoutFlag: AtomicBoolean,
    private val hasResult: AtomicBoolean,
    private val await: IAwait<T>,
    private val flag: AtomicReference<Any>
) : IAwait<T> {

    override fun onSubscribe(disposable: IDisposable) {
        flag.set(disposable)
    }

    override fun onSuccess(value: T) {
        if (timeoutFlag.get()) return
        hasResult.set(true)
        await.onSuccess(value)
    }

    override fun onError(e: Throwable) {
        if (timeoutFlag.get()) return
        hasResult.set(true)
        await.onError(e)
    }
}
