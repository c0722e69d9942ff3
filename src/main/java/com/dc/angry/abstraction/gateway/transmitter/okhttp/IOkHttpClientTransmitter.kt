package com.dc.angry.abstraction.gateway.transmitter.okhttp

import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.base.task.ITask
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType

/**
 * Sends one gateway request over HTTP to url:port.
 */
interface IOkHttpClientTransmitter {

    fun request(url: String, port: String, requestInfo: IBaseGatewayService.GatewayRequestInfo): ITask<IBaseGatewayService.GatewayRespondInfo>

    companion object {
        /** The content type of every gateway body. */
        val JSON_MEDIA_TYPE: MediaType = "application/json; charset=utf-8".toMediaType()
    }
}
