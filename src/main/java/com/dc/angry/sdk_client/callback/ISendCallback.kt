package com.dc.angry.sdk_client.callback

import com.dc.angry.sdk_client.adapter.Message

/**
 * The reply to one request, or why none came.
 */
interface ISendCallback {
    fun onSuccess(message: Message)

    fun onFailed(e: Throwable)
}
