package com.dc.angry.sdk_client.client

import java.io.IOException

interface IConnectFuture {
    /**
     * Returns once the socket is open; throws why it did not open, or a SocketTimeoutException
     * after timeoutMillis.
     */
    @Throws(IOException::class)
    fun await(timeoutMillis: Long)
}
