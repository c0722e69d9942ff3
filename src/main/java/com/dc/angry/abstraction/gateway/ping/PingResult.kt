package com.dc.angry.abstraction.gateway.ping

import java.net.InetAddress

/**
 * The outcome of one probe of address: timeTaken in milliseconds, error and fullStack when it
 * failed.
 */
class PingResult(val address: InetAddress) {
    var isReachable = false
    var timeTaken = 0f
    var error: String? = null
    var fullStack: String? = null
}
