/*
 * Specialises the requester for the DCRPC protocol over TCP, with INClient as the transmitter
 * payload type. Replacing or destroying the transmitter is synchronized. Each replacement tears
 * down the old transmitter, then registers a status listener that passes disconnect,
 * gateway-connect and socket-connect events on to the requester's connect listener. A separate
 * atomic flag holds the connection state, which is set and read through the interface methods.
 */
package com.dc.angry.abstraction.gateway.requester

import com.dc.angry.abstraction.gateway.bean.GatewayRouteRegionData
import com.dc.angry.abstraction.gateway.bean.ProtocolType
import com.dc.angry.abstraction.gateway.exception.SocketException
import com.dc.angry.abstraction.gateway.transmitter.BaseTcpTransmitter
import com.dc.angry.abstraction.gateway.transmitter.ITransmitter
import com.dc.angry.abstraction.gateway.transmitter.ITransmitterStatusListener
import com.dc.angry.sdk_client.client.INClient
import com.dc.angry.utils.log.Agl
import java.util.concurrent.atomic.AtomicBoolean

abstract class BaseGatewayTcpRequester(mRegionData: GatewayRouteRegionData) : AbstractGatewayRequester<INClient>(mRegionData) {

    private var mTransmitter: BaseTcpTransmitter? = null

    /**
     * This class never changes the flag itself, so it holds whatever setConnectState was last
     * given.
     */
    private val connectState = AtomicBoolean(false)

    @Synchronized
    override fun destroyTransmitter() {
        // The connect listener is told of a disconnect on every call, even when no transmitter is
        // held, because this notice comes before the null-safe teardown.
        getConnectListener()?.onDisconnected(
            SocketException.releaseTransmitter(
                "释放数据传送器时，断开socket连接"
            )
        )
        // The status listener is detached before shutdown. The field is cleared last so the log
        // line can still print the old transmitter's hash.
        mTransmitter?.removeTransmitterStatusListener()
        mTransmitter?.shutdown()
        Agl.lm(
            "-- abandon--transmitter--%d--requester--%d--",
            mTransmitter?.hashCode(),
            hashCode()
        )
        mTransmitter = null
    }

    override fun getTransmitter(): ITransmitter<INClient>? {
        return mTransmitter
    }

    override fun isConnectState(): Boolean {
        return connectState.get()
    }

    override fun protocol(): ProtocolType {
        return ProtocolType.DCRPC
    }

    override fun setConnectState(state: Boolean) {
        return connectState.set(state)
    }

    @Synchronized
    override fun updateTransmitter(transmitter: ITransmitter<INClient>) {
        destroyTransmitter()
        mTransmitter = transmitter as BaseTcpTransmitter
        mTransmitter?.registerTransmitterStatusListener(object : ITransmitterStatusListener {
            override fun onDisconnected(transmitter: ITransmitter<*>, reason: Throwable) {
                // Events are forwarded only from the transmitter currently stored, so callbacks
                // that still arrive from a replaced transmitter are dropped.
                if (transmitter == mTransmitter) {
                    val connectListener = getConnectListener()
                    connectListener?.onDisconnected(reason)
                }
            }

            override fun onGatewayConnected(transmitter: ITransmitter<*>) {
                if (transmitter == mTransmitter) {
                    val connectListener = getConnectListener()
                    connectListener?.onConnected()
                }
            }

            override fun onSocketConnected(transmitter: ITransmitter<*>) {
                if (transmitter == mTransmitter) {
                    val connectListener = getConnectListener()
                    connectListener?.onSocketConnected()
                }
            }
        })
        Agl.lm(
            "-- alive--transmitter--%d--requester--%d--",
            mTransmitter?.hashCode(),
            hashCode()
        )
    }
}
