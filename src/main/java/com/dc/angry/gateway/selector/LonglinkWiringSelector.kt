/*
 * Selects long-link wiring for the non-game gateway and builds a TcpTransmitter for each host and
 * port it tries. Each transmitter pings back through this selector's pingHelper with the
 * selector's gateway type and keeps the connection alive through StayActiveUtil.stayActive.
 */
package com.dc.angry.gateway.selector

import com.dc.angry.abstraction.gateway.bean.GatewayProtocolWiringData
import com.dc.angry.abstraction.gateway.ping.PingResult
import com.dc.angry.abstraction.gateway.ping.TimeoutConfig
import com.dc.angry.abstraction.gateway.selector.AbsLonglinkWiringSelector
import com.dc.angry.abstraction.gateway.transmitter.ITransmitter
import com.dc.angry.abstraction.gateway.util.StayActiveUtil
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.ITask
import com.dc.angry.gateway.transmitter.TcpTransmitter
import com.dc.angry.sdk_client.client.INClient

internal class LonglinkWiringSelector(mWiringData: GatewayProtocolWiringData, timeoutConfig: TimeoutConfig, gatewayType: String) : AbsLonglinkWiringSelector<INClient>(mWiringData, timeoutConfig, gatewayType) {

    companion object {

        /**
         * Lets a transmitter ping through the selector that created it, using the gateway type
         * given at construction.
         */
        @JvmStatic
        private fun pingThroughHelper(selector: LonglinkWiringSelector, gatewayType: String, tuple2: Tuple2<String, String>): ITask<PingResult> {
            return selector.pingHelper.superPing(tuple2, gatewayType)
        }
    }

    override fun isGame(): Boolean {
        return false
    }

    /**
     * The ping lambda captures this selector, so every transmitter it creates shares the same
     * pingHelper.
     */
    override fun createTransmitter(host: String, port: String, gatewayType: String): ITransmitter<INClient> {
        return TcpTransmitter(host,
                port,
                { pingThroughHelper(this, gatewayType, it) },
                StayActiveUtil::stayActive)
    }
}
