package com.dc.angry.abstraction.gateway.transmitter

import com.dc.angry.abstraction.gateway.bean.ProtocolType
import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.base.task.ITask

/**
 * Sends gateway requests to one line; T is the connection it prepares (Unit for HTTP).
 */
interface ITransmitter<T> {

    fun getHost(): String

    fun getPort(): String

    /** Makes the line ready to send, connecting it if needed. */
    fun prepare(): ITask<T>

    fun transmit(info: IBaseGatewayService.GatewayRequestInfo): ITask<IBaseGatewayService.GatewayRespondInfo>

    fun getProtocolType(): ProtocolType
}
