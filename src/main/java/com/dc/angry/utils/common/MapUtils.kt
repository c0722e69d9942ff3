package com.dc.angry.utils.common

import com.alibaba.fastjson.JSON
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.api.IDisposable
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Conversion helpers: JSON text, login type ids, and bridges from callbacks and ITask to
 * coroutines. Kotlin callers use MapUtils.xxx, Java callers MapUtils.INSTANCE.xxx.
 */
object MapUtils {

    /**
     * New (user center v4 / social plugin) login type id to the old id that the game and the
     * dianchu login list (LoginConstants) use. Ids not listed are the same in both schemes.
     * - WeChat: the plugin reports "161"; the old id is "132" (dianchu sends 132 as 161, except
     *   for game 104).
     * - TapTap: the v4 plugin reports "540" when logging in through the channel service; the old
     *   id is "159" (TokenLogin still reports 159).
     */
    private val NEW_TO_OLD_LOGIN_TYPE_ID: Map<String, String> = mapOf(
        "161" to "132",
        "540" to "159",
    )

    /**
     * Converts a new login type id to the old one. Unknown ids are returned unchanged and null
     * becomes "".
     */
    fun newLoginTypeIdConvertToOld(newTypeId: String?): String {
        if (newTypeId == null) {
            return ""
        }
        return NEW_TO_OLD_LOGIN_TYPE_ID[newTypeId] ?: newTypeId
    }

    /** fastjson text of any value; null gives "null". */
    fun toJsonString(value: Any?): String {
        return JSON.toJSONString(value)
    }

    /**
     * Suspends until the task reports, then returns its value or throws its error unchanged (so
     * callers can catch, e.g., IPayHelper.PayCenterException). Cancelling the coroutine cancels
     * the task. Only the first outcome counts.
     */
    suspend fun <T> forTask(task: ITask<T>): T = suspendCancellableCoroutine { cont ->
        val reported = AtomicBoolean(false)
        val disposables = ArrayList<IDisposable>(1)
        cont.invokeOnCancellation {
            reported.set(true)
            synchronized(disposables) { disposables.toList() }.forEach { it.cancel() }
        }
        try {
            task.await(object : IAwait<T> {
                override fun onSubscribe(disposable: IDisposable) {
                    synchronized(disposables) { disposables.add(disposable) }
                    if (cont.isCancelled) {
                        disposable.cancel()
                    }
                }

                override fun onSuccess(value: T) {
                    if (reported.compareAndSet(false, true)) {
                        cont.resume(value)
                    }
                }

                override fun onError(e: Throwable) {
                    if (reported.compareAndSet(false, true)) {
                        cont.resumeWithException(e)
                    }
                }
            })
        } catch (e: Throwable) {
            if (reported.compareAndSet(false, true)) {
                cont.resumeWithException(e)
            }
        }
    }

    /**
     * Runs block on dispatcher (a background one by default, since a block may block, as Alipay's
     * payV2 does) and suspends until the continuation handed to block is resumed. An exception
     * thrown by block resumes the caller with that exception. The continuation accepts only its
     * first resume; later ones, and an exception thrown after a resume, are ignored.
     */
    suspend fun <T> suspendWithTryCatch(
        dispatcher: CoroutineDispatcher = Dispatchers.IO,
        block: (Continuation<T>) -> Unit
    ): T = withContext(dispatcher) {
        suspendCoroutine { cont ->
            val once = OnceContinuation(cont)
            try {
                block(once)
            } catch (e: Throwable) {
                once.resumeWithException(e)
            }
        }
    }

    /** Passes on only the first resume to delegate. */
    private class OnceContinuation<T>(private val delegate: Continuation<T>) : Continuation<T> {
        private val resumed = AtomicBoolean(false)

        override val context: CoroutineContext
            get() = delegate.context

        override fun resumeWith(result: Result<T>) {
            if (resumed.compareAndSet(false, true)) {
                delegate.resumeWith(result)
            }
        }
    }
}
