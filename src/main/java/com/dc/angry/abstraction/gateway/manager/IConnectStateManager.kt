package com.dc.angry.abstraction.gateway.manager

import com.dc.angry.abstraction.gateway.bean.ConnectState

/**
 * The connect state of a long link.
 */
interface IConnectStateManager {
    val connectState: ConnectState?

    fun updateState(state: ConnectState)

    /** Closes the link for good. */
    fun shutdown()

    fun isConnected(): Boolean
}
