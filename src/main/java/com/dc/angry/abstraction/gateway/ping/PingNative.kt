package com.dc.angry.abstraction.gateway.ping

import com.dc.angry.abstraction.gateway.newlog.NewDistributeLog.PingLog
import java.io.PrintWriter
import java.io.StringWriter
import java.net.InetAddress

/**
 * The "native" ping. A raw ICMP echo needs privileges a JVM does not have, so this asks
 * InetAddress.isReachable, which sends an ICMP echo where it may and otherwise tries a TCP
 * connection to the echo port (7); a refused connection counts as reachable. Steps go into log.
 */
object PingNative {

    fun ping(address: InetAddress, options: PingOptions, log: PingLog): PingResult {
        val result = PingResult(address)
        log.nativePingStartTime = System.currentTimeMillis().toString()
        log.nativePingTimeout = options.timeoutMillis
        log.nativePingTTL = options.timeToLive
        val start = System.nanoTime()
        try {
            result.isReachable = address.isReachable(null, options.timeToLive, options.timeoutMillis)
            if (!result.isReachable) {
                result.error = "no echo from ${address.hostAddress} in ${options.timeoutMillis}ms"
            }
        } catch (e: Exception) {
            result.error = "ping failed: ${e.message}"
            result.fullStack = StringWriter().also { e.printStackTrace(PrintWriter(it)) }.toString()
        }
        result.timeTaken = (System.nanoTime() - start) / 1000000f
        log.nativePingEndTime = System.currentTimeMillis()
        log.nativePingIsSuccess = result.isReachable
        log.nativePingErrMsg = result.error
        return result
    }
}
