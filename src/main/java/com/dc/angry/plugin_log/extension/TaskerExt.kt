/*
 * Runs each result callback of a Tasker on the given handler's worker thread instead of the thread
 * that produced the result.
 */
package com.dc.angry.plugin_log.extension

import com.dc.angry.base.task.Tasker
import com.dc.angry.base.task.api.ITaskThreadHandler

/**
 * 将结果回调切换到 threadHandler 的子线程中执行，回调抛出的异常转为 onError
 */
fun<T> Tasker<T>.withThreadHandler(
    threadHandler: ITaskThreadHandler
): Tasker<T> {
    return this.hookMap { rawResult, result ->
        threadHandler.handleInSubThread {
            try {
                result.onSuccess(rawResult)
            } catch (e: Throwable) {
                // If onError itself throws, that exception leaves the worker thread's action
                // unhandled.
                result.onError(e)
            }
        }
    }
}
