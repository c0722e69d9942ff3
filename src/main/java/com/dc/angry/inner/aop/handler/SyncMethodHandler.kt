/*
 * Rejects a second call of a method on a receiver while an earlier call of that same pair is still
 * in flight. The shared inFlight map records, per method, the receivers' hashCodes, so distinct
 * objects with equal hashCodes count as one receiver. handleBefore marks the pair or flags a
 * repeat through syncErr. handleAfter clears the mark at once for plain results, or wraps an ITask
 * result so SyncAwaitCallback receives the inner task's outcome.
 */
package com.dc.angry.inner.aop.handler

import com.dc.angry.api.aop.ano.Aop
import com.dc.angry.api.aop.interfaces.IInvokeHandler
import com.dc.angry.base.task.ITask
import java.lang.reflect.Method
import java.util.HashMap
import java.util.HashSet

class SyncMethodHandler : IInvokeHandler {

    companion object {
        // 存放同步方法调用中的方法对象和方法接收者对象 hashCode
        @JvmField
        val inFlight = HashMap<Method, HashSet<Int>>()

    }

    /**
     * Drops one receiver mark for a method; a set left empty stays in the map, and a missing set
     * or mark is ignored.
     */
    private fun removeIdentity(method: Method, objectHashCode: Int) {
        val set: HashSet<Int>? = inFlight[method]
        set?.run {
            if (this.contains(objectHashCode)) {
                this.remove(objectHashCode)
            }
        }
    }

    @Synchronized
    override fun handleAfter(aop: Aop, context: IInvokeHandler.InvokeContext) {
        // A rejected repeat only gets the exception; returning here keeps the first call's mark in
        // place.
        if (context.syncErr) {
            context.exception = IInvokeHandler.SyncMethodException(
                    899001, "上次的支付事件未消耗"
            )
            return
        }
        // An ITask result is still running, so the mark is not cleared here; the replacement task
        // awaits the original and passes its await, this handler and the context to
        // SyncAwaitCallback.
        if (context.`val`.method.returnType == ITask::class.java) {
            val task = (context.returnValue as ITask<Any?>)
            context.returnValue = ITask<Any> { await ->
                task.await(SyncAwaitCallback(await, this, context))
            }
        } else {
            removeIdentity(
                    context.`val`.method, context.`object`.hashCode())
        }
    }

    @Synchronized
    override fun handleBefore(aop: Aop, context: IInvokeHandler.InvokeContext): Boolean {
        var set: HashSet<Int>? = inFlight[context.`val`.method]
        // An existing mark means the same method is already running on a receiver with this
        // hashCode.
        if (set?.contains(context.`object`.hashCode()) == true) {
            // 之前已经标记了
            context.syncErr = true
            return true
        }
        // The set is created on the first call of a method and reused by later receivers.
        set = set ?: HashSet()
        set.add(context.`object`.hashCode())
        inFlight[context.`val`.method] = set
        return false
    }

}
