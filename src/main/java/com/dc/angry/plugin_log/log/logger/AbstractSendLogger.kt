/*
 * Runs the upload loop shared by the concrete loggers: fetch a batch from the repository, upload
 * it, delete it on success, then fetch again until the repository has nothing left. The `sending`
 * and `sendRequested` flags keep only one loop running per logger while still catching calls to
 * send() that arrive mid-loop. Each pause and retry is posted to the main thread through
 * ThreadHelper with a delay. That is 5 s between batches, 60 s after a failed upload and 60 s
 * after an error in the fetch chain.
 */
package com.dc.angry.plugin_log.log.logger

import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.plugin_log.api.IRepository
import com.dc.angry.plugin_log.api.ISendListener
import com.dc.angry.plugin_log.api.IUploader
import com.dc.angry.plugin_log.helper.ThreadHelper
import com.dc.angry.utils.TaskUtil

/**
 * 发送流程控制
 *
 */
abstract class AbstractSendLogger<T> : ISendListener {
    /**
     * True from the first send() until a fetch comes back empty. While it is true, further send()
     * calls only set sendRequested.
     */
    @Volatile
    private var sending = false

    /**
     * Set by send() and cleared when a fetch starts, so a send() during a round is not lost.
     */
    @Volatile
    private var sendRequested = false

    abstract fun getLoggerName(): String

    abstract fun getRepository(): IRepository<T>

    abstract fun getUploader(): IUploader<T>

    /**
     * Sets the request flag before checking `sending`, so a running loop can see the request in
     * resumeOrReset.
     */
    override fun send() {
        sendRequested = true
        if (sending) {
            return
        }

        sending = true
        sendPending()
    }

    /**
     * Runs one round: fetch a batch, upload it, then schedule the next step. A successful round
     * yields true if a batch was handled and false if the repository had none.
     */
    private fun sendPending() {
        sendRequested = false
        Tasker.from(getRepository().get())
                .taskMap {
                    uploadBatch(this, it)
                }.await({
                    scheduleResend(this, it)
                }, {
                    scheduleRetryOnError(this, it)
                })
    }


    companion object {
        /**
         * 一批一批从数据库里面拿数据，然后上传
         *
         */
        private fun <T> uploadBatch(logger: AbstractSendLogger<T>, tuple: Tuple2<List<T>, Action0>?): ITask<Boolean> {
            // A null tuple means the repository had no rows or could not read them, and the
            // resulting false ends the loop.
            if (tuple == null) {
                return Tasker.success(false)
            }

            return Tasker
                    .just(tuple)
                    .taskMap {
                        uploadItems(logger, it)
                    }
                    .taskMap {
                        handleSendResult(it)
                    }
                    // 本批处理完（或等待重试后），继续取下一批
                    .map { true }
                    .toTask()
        }

        /**
         * 上传
         *
         */
        private fun <T> uploadItems(logger: AbstractSendLogger<T>, tuple: Tuple2<List<T>, Action0>): ITask<Tuple2<Boolean, Action0>> {
            return TaskUtil.combine(
                    logger.getUploader().upload(logger.getLoggerName(), tuple.item1),
                    tuple.item2)
        }

        /**
         * 上传返回结果
         *
         */
        private fun handleSendResult(result: Tuple2<Boolean, Action0>): ITask<Any?> {
            // On success the paired action deletes the uploaded rows. On failure nothing is
            // deleted, so the same rows come back on the next fetch after the 60 s wait.
            return if (result.item1) {
                result.item2.call()
                Tasker.success(null)
            } else {
                // This task completes only when the delayed callback calls onSuccess, which holds
                // the chain for 60 s.
                ITask { await -> scheduleNotify(await) }
            }
        }

        private fun scheduleNotify(await: IAwait<Any?>) {
            ThreadHelper.postToMainThreadDelayed(60000L) {
                notifySuccess(await)
            }
        }

        private fun notifySuccess(await: IAwait<Any?>) {
            await.onSuccess(null)
        }

        private fun scheduleResend(logger: AbstractSendLogger<*>, hasMore: Boolean) {
            ThreadHelper.postToMainThreadDelayed(5000L) {
                resumeOrReset(hasMore, logger)
            }
        }


        private fun resumeOrReset(hasMore: Boolean, logger: AbstractSendLogger<*>){
            // For example, if a batch of 3 rows is uploaded, hasMore is true and another fetch
            // follows 5 s later. If that fetch is empty, hasMore is false and the loop stops.
            if (hasMore) {
                logger.sendPending()
            } else {
                logger.sending = false
                // Catches a send() that arrived after the last fetch cleared the flag. Otherwise
                // that request would be lost until the next log call.
                if (logger.sendRequested) {
                    logger.send()
                }
            }
        }

        @Suppress("UNUSED_PARAMETER")
        private fun scheduleRetryOnError(logger: AbstractSendLogger<*>, e: Throwable) {
            // Retries without resetting `sending`, so send() calls made during the wait only set
            // the flag.
            ThreadHelper.postToMainThreadDelayed(60000L) {
                resend(logger)
            }
        }

        private fun resend(logger: AbstractSendLogger<*>) {
            logger.sendPending()
        }
    }

}
