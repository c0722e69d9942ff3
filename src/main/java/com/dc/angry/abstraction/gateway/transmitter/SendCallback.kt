package com.dc.angry.abstraction.gateway.transmitter

import com.dc.angry.base.task.IAwait
import com.dc.angry.sdk_client.adapter.Message
import com.dc.angry.sdk_client.callback.ISendCallback

/**
 * Passes the reply to one long-link request, or its failure, to await.
 */
internal class SendCallback(private val await: IAwait<Message>?) : ISendCallback {

    override fun onSuccess(message: Message) {
        await?.onSuccess(message)
    }

    override fun onFailed(e: Throwable) {
        await?.onError(e)
    }
}
