package com.dc.angry.sdk_client.callback

/**
 * Hears errors on the receiving side that no request's callback can take: a message of a type
 * the client does not expect, or a callback that threw.
 */
interface IUnknownErrorHandler {
    fun onUnknownError(e: Throwable)
}
