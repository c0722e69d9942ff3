package com.dc.angry.plugin_log.api

/**
 * Told that stored records wait to be sent.
 */
interface ISendListener {
    fun send()
}
