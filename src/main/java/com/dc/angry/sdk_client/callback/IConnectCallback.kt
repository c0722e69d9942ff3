package com.dc.angry.sdk_client.callback

/**
 * Follows one INClient.connect: the socket opens, then the gateway accepts the handshake. A
 * failed connect, or a link lost later, ends in onDisconnected.
 */
interface IConnectCallback {
    fun onSocketConnected()

    fun onConnected()

    fun onDisconnected(e: Throwable)
}
