/*
 * Holds three thread-safe counters, each an AtomicInteger that starts at zero, grouped in one data
 * class.
 */
package com.dc.angry.plugin_ad

import java.util.concurrent.atomic.AtomicInteger

data class AdPrivacyCount(
    val `internal`: AtomicInteger = AtomicInteger(0),
    val queryIP: AtomicInteger = AtomicInteger(0),
    val showCMP: AtomicInteger = AtomicInteger(0),
)
