package com.dc.angry.sdk_client.client

/**
 * Hears of packets lost on the way: type is one of the TYPE_ constants.
 */
interface IMissingPacketMonitor {
    fun missed(type: Int, message: String)

    companion object {
        /** A packet came in that is no readable GatewayMessage. */
        const val TYPE_BROKEN = 1

        /** A request got no reply in time. */
        const val TYPE_NO_REPLY = 2

        /** A reply came for no waiting request. */
        const val TYPE_LATE_REPLY = 3
    }
}
