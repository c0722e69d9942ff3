package com.dc.angry.gateway.transmitter

import com.dc.angry.abstraction.impl.log.AKLogger
import com.dc.angry.sdk_client.callback.IUnknownErrorHandler
import com.dc.angry.utils.common.ExHandleUtils

/**
 * Logs the errors of the SDK's long link that no request can take.
 */
internal class UnknownErrorHandler : IUnknownErrorHandler {

    override fun onUnknownError(e: Throwable) {
        AKLogger.info("sdk long link unknown error: " + ExHandleUtils.exMsg(e))
    }
}
