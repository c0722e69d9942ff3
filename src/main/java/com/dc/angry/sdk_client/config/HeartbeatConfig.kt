package com.dc.angry.sdk_client.config

import com.dc.angry.sdk_client.callback.IHeartbeatTicker

/**
 * isActive: the client sends a heartbeat every few seconds and the gateway answers. Otherwise
 * the gateway sends them and the client answers. Each heartbeat received is passed to ticker.
 */
data class HeartbeatConfig(val isActive: Boolean, val ticker: IHeartbeatTicker)
