package com.dc.angry.abstraction.gateway.selector

import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.ITask

/**
 * Picks one line of a protocol by sending the same request over all of them at once; the first
 * answer wins.
 */
interface IRouteWiringSelector<T> {

    fun getTransmitter(): ITask<T>

    /** count is how many tries the selection may take. */
    fun getTransmitter(count: Int): ITask<T>

    /** The winning transmitter with its answer to requestInfo. */
    fun multipleWiringTransmit(requestInfo: IBaseGatewayService.GatewayRequestInfo): ITask<Tuple2<T, IBaseGatewayService.GatewayRespondInfo>>

    fun isGame(): Boolean
}
