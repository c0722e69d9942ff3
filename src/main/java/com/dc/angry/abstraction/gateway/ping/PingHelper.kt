/*
 * Measures whether a gateway host can be reached. It resolves the host name under a timeout, then
 * tries a native ping and, when that fails and a Java budget remains, falls back to a TCP connect
 * to the port. The public superPing(Tuple2, String) is the entry point: it creates one PingLog,
 * reports start and end to the sdk or game log processor, and arms an overall timer at
 * pingTimeout. The private superPing splits the time budget between the native and Java attempts.
 * Every step writes its timings and outcome into that single shared PingLog.
 */
package com.dc.angry.abstraction.gateway.ping

import android.text.TextUtils
import com.dc.angry.abstraction.gateway.exception.DNSException
import com.dc.angry.abstraction.gateway.exception.PingException
import com.dc.angry.abstraction.gateway.newlog.GamePingLogProcessor
import com.dc.angry.abstraction.gateway.newlog.NewDistributeLog.PingLog
import com.dc.angry.abstraction.gateway.newlog.PingLogProcessor
import com.dc.angry.abstraction.impl.log.AKLogger
import com.dc.angry.base.arch.func.Func1
import com.dc.angry.base.arch.manager.DefaultAwaitManager
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.base.task.api.IDisposable
import com.dc.angry.utils.common.ConvertUtils
import com.dc.angry.utils.common.UIHandler
import com.dc.angry.utils.log.Agl
import com.dc.angry.utils.time.SingleThread
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.UnknownHostException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class PingHelper private constructor(
    private val timeoutConfig: TimeoutConfig,
    private val pingOptions: PingOptions
) {

    /**
     * PingOptions floors its timeout at 1000 ms, so a configured pingTimeout of 600 becomes 1000
     * here.
     */
    constructor(timeoutConfig: TimeoutConfig) : this(timeoutConfig, PingOptions(timeoutConfig.pingTimeout.toInt()))

    companion object {

        // Blocking probe: the host counts as reachable when a TCP connect to the port completes
        // within timeoutMillis. No data is sent over the socket.
        fun doJavaPing(
            address: InetAddress,
            port: String?,
            pingOptions: PingOptions,
            nativePingLog: PingLog
        ): PingResult {
            nativePingLog.javaPingStartTime = System.currentTimeMillis()
            nativePingLog.javaPingTimeout = pingOptions.timeoutMillis
            nativePingLog.javaPingTTL = pingOptions.timeToLive;
            val result = PingResult(address)
            val start = System.nanoTime()

            var socket: Socket? = null
            try {
                AKLogger.info("start java ping by socket connect, address: ${address.hostAddress}, port: $port, timeout: ${pingOptions.timeoutMillis}")
                socket = Socket()
                socket.connect(
                    InetSocketAddress(address, ConvertUtils.s2i(port)),
                    pingOptions.timeoutMillis
                )

                // Converts the nanosecond delta to milliseconds, e.g. 12_500_000 ns gives 12.5.
                result.timeTaken = (System.nanoTime() - start) / 1000000f
                result.isReachable = true

            } catch (e: Exception) {
                e.printStackTrace()
                result.isReachable = false
                result.timeTaken = (System.nanoTime() - start) / 1000000f
                result.error = "socket connect failed: ${e.message}"
                nativePingLog.javaPingErrMsg = result.error
                AKLogger.info("failed java ping by socket connect, address: ${address.hostAddress}, port: $port, because: ${e.message}, time taken: ${result.timeTaken}")
            } finally {
                // The socket is closed on success as well, because it only serves as a probe;
                // close failures are ignored.
                socket?.let {
                    try {
                        it.close()
                    } catch (ignore: Exception) {
                    }
                }
            }
            // The end time is taken after the socket is closed, so it includes the close.
            nativePingLog.javaPingEndTime = System.currentTimeMillis()
            nativePingLog.javaPingIsSuccess = result.isReachable
            return result
        }

        // The DNS start time is recorded before the empty check. An empty host therefore returns
        // an error with no end time and no dnsIsSuccess written.
        fun resolveHostIpAddress(
            timeout: Long,
            host: String?,
            pingLog: PingLog
        ): ITask<InetAddress> {
            pingLog.pingDnsStartTime = System.currentTimeMillis()
            if (TextUtils.isEmpty(host)) {
                // 对于 host 为空的情况，直接返回错误
                return Tasker.error(DNSException.hostError("host is null"))
            }

            val task: ITask<InetAddress> = Tasker.empty().hookMap { _, await: IAwait<InetAddress> ->
                UIHandler.runOnSubThread {
                    try {
                        val address = InetAddress.getByName(host)
                        await.onSuccess(address)
                    } catch (e: UnknownHostException) {
                        e.printStackTrace()
                        // 调用 await.onError 而不是在 await 外部抛出异常
                        await.onError(DNSException.hostError(e.message ?: "unknownHost!", e))
                    }
                }
            }.toTask()

            // Races the lookup against the timeout. The timeout callback receives the start
            // millis, so the message can report the elapsed time, e.g. 3002ms against a max of
            // 3000.
            return Tasker.from(runWithTimeout(timeout, task) {
                Tasker.error(
                    DNSException.timeout(
                        "host \"$host\", resolve exhausted time: ${System.currentTimeMillis() - it}ms, max timeout: $timeout"
                    )
                )
            }).map {
                // Success path: marks DNS as successful and stores the resolved IP text before
                // passing the address on.
                pingLog.pingDnsEndTime = System.currentTimeMillis()
                pingLog.dnsIsSuccess = true
                pingLog.pingDNSIp = it.hostAddress
                it
            }.doOnError {
                // Records the DNS end time on every error, timeouts included, then re-emits the
                // same error.
                pingLog.pingDnsEndTime = System.currentTimeMillis()
                pingLog.dnsIsSuccess = false
                Tasker.error(it)
            }.toTask()
        }

        // The delayed callback and the task share three flags with TimeoutAwait. If the timer
        // fires and hasResult is still unset, it sets timeoutFlag, cancels the disposable held in
        // flag, and delivers onTimeout's error task into the same await.
        private fun <T> runWithTimeout(
            timeout: Long,
            task: ITask<T>,
            onTimeout: Func1<ITask<T>, Long>
        ): ITask<T> {
            return Tasker.from<T> { await ->
                val t = System.currentTimeMillis()
                // Holds an IDisposable that can be cancelled when the timer wins; it is cast at
                // cancel time.
                val flag = AtomicReference<Any>()
                val timeoutFlag = AtomicBoolean(false)
                val hasResult = AtomicBoolean(false)
                UIHandler.postDelay({
                    if (hasResult.get()) {
                        return@postDelay
                    }
                    timeoutFlag.set(true)
                    if (flag.get() != null) {
                        (flag.get() as IDisposable).cancel()
                    }
                    onTimeout.call(t).await(await)
                }, timeout)
                task.await(TimeoutAwait(timeoutFlag, hasResult, await, flag))
            }.toTask()
        }

        // Each attempt uses a new PingHelper with its own PingOptions, so budgets under 1000 ms
        // are raised to 1000. A javaPingTimeout of 0 or less disables the Java fallback.
        fun pingWithDegrade(
            address: InetAddress,
            port: String?,
            timeoutConfig: TimeoutConfig,
            nativePingTimeout: Int,
            javaPingTimeout: Int,
            pingLog: PingLog
        ): ITask<PingResult> {
            return Tasker.from(
                PingHelper(timeoutConfig, PingOptions(nativePingTimeout)).startNativePing(address, pingLog)
            ).taskMap { result ->
                if (!result.isReachable && javaPingTimeout > 0) {
                    // Native ping 失败，降级至 Java ping
                    PingHelper(timeoutConfig, PingOptions(javaPingTimeout)).startJavaPing(address, port, pingLog)
                } else {
                    Tasker.success(result)
                }
            }.toTask()
        }
    }

    private fun superPing(address: InetAddress, port: String?, pingLog: PingLog): ITask<PingResult> {
        return Tasker.just(address).taskMap {

            // pingOptions floors this value at 1000, so the budget is never below 1000 ms.
            val totalTimeout = pingOptions.timeoutMillis
            // Overwrites the raw config value set at 229 with the effective, floored timeout.
            pingLog.configPingTimeout = totalTimeout.toLong()
            // Example with 6000: native 1000 and Java 1000 run first. If both fail, a second
            // native ping uses 6000 - 2000 = 4000.
            if (totalTimeout >= 5000) { // 检查是否满足两次 Ping 的最小总时长
                var nativePingTimeout = 1000
                val javaPingTimeout = 1000 // 为 Java Ping 预留 1 秒


                Tasker.from(pingWithDegrade(it, port, timeoutConfig, nativePingTimeout, javaPingTimeout, pingLog))
                    .taskMap {
                        if (it.isReachable) {
                            Tasker.success(it)
                        } else {
                            // 首次失败后，用剩余时长再做一次 Native Ping，不再降级至 Java Ping
                            nativePingTimeout = totalTimeout - 2000
                            pingWithDegrade(address, port,
                                timeoutConfig, nativePingTimeout, 0, pingLog)
                        }
                    }.toTask()
            } else {
                // Example with 3000: native 1800 and Java 1200. With 1500 the split is 900 and
                // 600, and both are raised to 1000 by PingOptions.
                val nativeTimeout = totalTimeout * 3 / 5
                // 总时长不足以执行两次 Ping，直接尝试 Native Ping 优先方案
                pingWithDegrade(it, port, timeoutConfig, nativeTimeout, totalTimeout - nativeTimeout, pingLog)
            }
        }.toTask()
    }

    /**
     * Moves the blocking socket probe off the calling thread onto UIHandler's sub thread.
     */
    fun startJavaPing(address: InetAddress, port: String?, nativePingLog: PingLog): ITask<PingResult> {
        return Tasker.just(address)
            .runOnSubThread(UIHandler.sub())
            .map { doJavaPing(it, port, pingOptions, nativePingLog) }
            .toTask()
    }

    fun startNativePing(address: InetAddress, nativePingLog: PingLog): ITask<PingResult> {
        return Tasker.just(address)
            .runOnSubThread(UIHandler.sub())
            .map { PingNative.ping(it, pingOptions, nativePingLog) }
            .toTask()
    }

    /**
     * Resolves the name under resolveHostTimeout, then probes the resolved address.
     */
    fun startJavaPing(hostName: String, port: String?, pingLog: PingLog): Tasker<PingResult> {
        return Tasker.from(resolveHostIpAddress(timeoutConfig.resolveHostTimeout, hostName, pingLog))
            .taskMap { startJavaPing(it, port, pingLog) }
    }

    /**
     * Same as the Java variant, but ends in a native ping.
     */
    fun startNativePing(hostName: String, pingLog: PingLog): ITask<PingResult> {
        return Tasker.from(resolveHostIpAddress(timeoutConfig.resolveHostTimeout, hostName, pingLog))
            .taskMap { startNativePing(it, pingLog) }
            .toTask()
    }

    /**
     * item1 is the host and item2 the port. gatewayType selects the log processor used at start
     * and at end.
     */
    fun superPing(hostWithPort: Tuple2<String, String>, gatewayType: String): ITask<PingResult> {
        Agl.d("dc_gateway PingHelper superPing start %s", gatewayType)
        val log = PingLog()
        log.pingHost = hostWithPort.item1
        log.pingPort = hostWithPort.item2
        log.gatewayType = gatewayType
        log.configPingTimeout = timeoutConfig.pingTimeout
        // Only the exact string "sdk" goes to PingLogProcessor; every other value goes to
        // GamePingLogProcessor.
        if ("sdk" == gatewayType) {
            PingLogProcessor.pingStart(log)
        } else {
            GamePingLogProcessor.pingStart(log)
        }
        return Tasker.from(resolveHostIpAddress(timeoutConfig.resolveHostTimeout, hostWithPort.item1, log))
            .doOnError { err ->
                Tasker.error(if (err is DNSException) PingException.dnsError(err) else err)
            }
            .hookMap { address, await ->
                val manager = DefaultAwaitManager<PingResult>()
                manager.push(await)
                val timeoutPing = Runnable {
                    manager.withError(PingException.timeout("ip \"${address.hostAddress}\", ping total time more than config time(${timeoutConfig.pingTimeout})"))
                }
                // Arms the overall pingTimeout timer. The same runnable is handed to
                // SuperPingAwait along with the manager.
                SingleThread.asyncWait(timeoutConfig.pingTimeout, timeoutPing)
                superPing(address, hostWithPort.item2, log).await(SuperPingAwait(timeoutPing, manager))
            }
            .map { result ->
                Agl.d("dc_gateway PingHelper superPing end %s", gatewayType)
                if ("sdk" == gatewayType) {
                    PingLogProcessor.pingEnd(log, null)
                } else {
                    GamePingLogProcessor.pingEnd(log, null)
                }
                result
            }
            .doOnError { err ->
                Agl.d("dc_gateway PingHelper superPing error  %s", gatewayType)
                if ("sdk" == gatewayType) {
                    PingLogProcessor.pingEnd(log, err)
                } else {
                    GamePingLogProcessor.pingEnd(log, err)
                }
                // Normalises failures: PingException passes through unchanged, and any other error
                // is wrapped with its message as unknown.
                Tasker.error(if (err is PingException) err else PingException.unknown(err.message, err))
            }.toTask()
    }
}
