package com.dc.angry.sdk_client.callback

import com.dc.angry.sdk_client.client.INClient

interface IHeartbeatTicker {
    /**
     * A heartbeat came from the gateway over client's link.
     */
    fun tick(client: INClient)
}
