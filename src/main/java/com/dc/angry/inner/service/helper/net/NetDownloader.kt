/*
 * Downloads a file through OkDownloader and delivers the outcome as an ITask of Try<Boolean,
 * DownloadError>. Both public entry points start a coroutine on Dispatchers.Default that calls
 * downloadSuspend, which turns OkDownloader's listener callbacks into one suspended result.
 * downloadWithProcessors rewrites the URL with each UrlProcessor in turn and stops at the first
 * success or at a cancellation, while download2 makes a single attempt with the given info. Byte
 * progress goes to onProcess, and onDownloadStart receives an action that cancels the attempt in
 * progress.
 */
package com.dc.angry.inner.service.helper.net

import com.dc.angry.api.service.external.INetService
import com.dc.angry.api.service.external.INetService.DownloadError
import com.dc.angry.api.service.external.INetService.DownloadInfo
import com.dc.angry.api.service.external.INetService.DownloadProgress
import com.dc.angry.base.arch.Try
import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.arch.action.Action1
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.log.Agl
import com.dc.ee.okdownloader.OkDownloader
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NetDownloader {
    companion object {
        @JvmStatic
        fun downloadWithProcessors(
            processorIterator: Iterator<UrlProcessor>,
            info: INetService.DownloadInfo,
            onDownloadStart: Action1<Action0>,
            onProcess: Action1<DownloadProgress>
        ): ITask<Try<Boolean, DownloadError>> = Tasker.from<Try<Boolean, DownloadError>> {
            // The IAwait supplied by Tasker.from is completed from inside the coroutine, not when
            // this lambda returns.
            launchWithProcessors(processorIterator, onProcess, info, onDownloadStart, it)
        }.toTask()

        /**
         * Unlike downloadWithProcessors, exceptions thrown during the attempt reach the task
         * through await.onError.
         */
        @JvmStatic
        fun download2(
            info: INetService.DownloadInfo,
            onDownloadStart: Action1<Action0>,
            onProcess: Action1<DownloadProgress>
        ): ITask<Try<Boolean, DownloadError>> = ITask { await -> launchDownload(info, onDownloadStart, onProcess, await) }

        private fun launchWithProcessors(
            processorIterator: Iterator<UrlProcessor>,
            onProcess: Action1<DownloadProgress>,
            info: INetService.DownloadInfo,
            onDownloadStart: Action1<Action0>,
            await: IAwait<Try<Boolean, DownloadError>>
        ) {
            // Attempts run one after another, because each downloadSuspend call suspends until its
            // listener resumes it; the iterator is consumed as it goes.
            CoroutineScope(Dispatchers.Default).launch {
                var downloadError: DownloadError? = null
                // Try each processed url in turn until one succeeds or the download is cancelled
                while (processorIterator.hasNext()) {
                    val urlProcessor = processorIterator.next()
                    // Sends a (-1, -1) progress before each attempt, before any byte counts for
                    // that URL arrive.
                    onProcess.call(DownloadProgress(-1, -1))
                    // A new DownloadInfo per attempt leaves the caller's info unchanged, so every
                    // processor receives the original downloadPath, not the previous processor's
                    // output.
                    val resInfo = DownloadInfo()
                    resInfo.downloadPath = urlProcessor.process(info.downloadPath)
                    resInfo.fileName = info.fileName
                    resInfo.savePath = info.savePath
                    Agl.lm("NetService downloadInternal authedUrl prepared")
                    val downloadRes = downloadSuspend(resInfo, onDownloadStart, onProcess)
                    if (downloadRes.`val`) {
                        await.onSuccess(Try(true, null))
                        return@launch
                    } else {
                        // downloadSuspend only returns false together with an error, so err is set
                        // here.
                        downloadError = downloadRes.err!!
                        // A cancellation ends the loop at once, so no later processor is tried,
                        // and the CANCEL reason is kept.
                        if (downloadError.reason == DownloadError.Reason.CANCEL) {
                            await.onSuccess(Try(false, DownloadError(downloadError.reason, downloadError.info)))
                            return@launch
                        }
                    }
                }
                // Reached when every processor failed, or when there was none. The result is reported
                // as FAILED, carrying the last attempt's info when there was an attempt.
                if (downloadError == null) {
                    // Reachable only with an empty iterator, since every failed attempt sets
                    // downloadError.
                    await.onSuccess(Try(false, DownloadError(DownloadError.Reason.FAILED, "no url processor")))
                }
                // The reason is always reported as FAILED with the last attempt's info; for
                // example, if three processors all fail, the third failure's info is returned.
                downloadError?.let {
                    await.onSuccess(Try(false, DownloadError(DownloadError.Reason.FAILED, it.info)))
                }
            }
        }

        private fun launchDownload(
            info: INetService.DownloadInfo,
            onDownloadStart: Action1<Action0>,
            onProcess: Action1<DownloadProgress>,
            await: IAwait<Try<Boolean, DownloadError>>
        ) {
            CoroutineScope(Dispatchers.Default).launch {
                try {
                    // downloadSuspend's result, including a CANCEL or FAILED error, is passed
                    // through unchanged.
                    val res = downloadSuspend(info, onDownloadStart, onProcess)
                    await.onSuccess(res)
                } catch (e: Throwable) {
                    await.onError(e)
                }
            }
        }

        /**
         * Maps the listener outcome to a Try: success gives (true, null), DOWNLOAD_CANCELLED gives
         * CANCEL, and any other failure gives FAILED, with downloadEx.toString() as the info.
         */
        private suspend fun downloadSuspend(
            info: INetService.DownloadInfo,
            onDownloadStart: Action1<Action0>,
            onProcess: Action1<DownloadProgress>
        ): Try<Boolean, DownloadError> = suspendCoroutine { continuation ->
            val cancelable = OkDownloader.get().download(
                info.savePath,
                info.fileName,
                info.downloadPath,
                4096,
                object : OkDownloader.OnDownloadListener {
                    override fun onDownloadFailed(downloadEx: OkDownloader.DownloadEx) {
                        Agl.lm("NetService onDownloadFailed downloadEx = ${downloadEx.message}")
                        val res = if (downloadEx.reason == OkDownloader.DownloadEx.FailedReason.DOWNLOAD_CANCELLED) {
                            Try(false, DownloadError(DownloadError.Reason.CANCEL, downloadEx.toString()))
                        } else {
                            Try(false, DownloadError(DownloadError.Reason.FAILED, downloadEx.toString()))
                        }
                        continuation.resume(res)
                    }

                    override fun onDownloadSuccess(s: String) {
                        Agl.lm("NetService onDownloadSuccess s = $s")
                        val res = Try<Boolean, DownloadError>(true, null)
                        continuation.resume(res)
                    }

                    override fun onDownloading(current: Long, total: Long) {
                        // Only forwards byte counts; the coroutine is resumed only by success or
                        // failure.
                        onProcess.call(DownloadProgress(current, total))
                        Agl.lm("NetService onDownloading current = $current, total = $total")
                    }
                }
            )
            // Runs after download() returns and hands the caller a cancel action for this attempt;
            // a cancel reported as DOWNLOAD_CANCELLED stops downloadWithProcessors' loop.
            onDownloadStart.call(Action0 { cancelable.cancel() })
        }
    }
}
