/*
 * Ping settings with timeout floored at 1000 ms and TTL at 128.
 */
package com.dc.angry.abstraction.gateway.ping

class PingOptions(timeoutMillis: Int = 1_000, timeToLive: Int = 128) {

    val timeoutMillis: Int = timeoutMillis.coerceAtLeast(1000)
    val timeToLive: Int = timeToLive.coerceAtLeast(128)
}
