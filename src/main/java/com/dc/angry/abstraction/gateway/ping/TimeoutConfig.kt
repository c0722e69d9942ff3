package com.dc.angry.abstraction.gateway.ping

/**
 * Budgets of a probe in milliseconds: the whole ping, and the host lookup before it.
 */
class TimeoutConfig(pingTimeout: Int, resolveHostTimeout: Int) {
    val pingTimeout: Long = pingTimeout.toLong()
    val resolveHostTimeout: Long = resolveHostTimeout.toLong()
}
