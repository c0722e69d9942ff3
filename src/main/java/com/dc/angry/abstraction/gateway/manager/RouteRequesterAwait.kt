package com.dc.angry.abstraction.gateway.manager

import com.dc.angry.abstraction.gateway.requester.IGatewayRequester
import com.dc.angry.api.gateway.IBaseGatewayService.RegionInfo
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.api.IDisposable
import com.dc.angry.utils.time.WaitLock
import java.util.Collections
import java.util.WeakHashMap

/**
 * One region of a region race: the first requester whose line is ready wins, its region is kept
 * as the current one and await gets it; the transmitters of later winners are released. A failure
 * counts down the race's lock.
 */
internal class RouteRequesterAwait<T : IGatewayRequester>(
    private val lock: WaitLock,
    private val requester: T,
    private val manager: IRouteManager,
    private val await: IAwait<T>
) : IAwait<Long> {

    override fun onSubscribe(disposable: IDisposable) {
    }

    override fun onSuccess(value: Long) {
        if (!SETTLED.add(await)) {
            requester.destroyTransmitter()
            return
        }
        manager.saveRegionInfo(RegionInfo(requester.getRegionName(), requester.getRegionId()))
        lock.unlock()
        await.onSuccess(requester)
    }

    override fun onError(e: Throwable) {
        lock.countDown()
    }

    companion object {
        /** The race awaits that already have a winner. */
        private val SETTLED: MutableSet<IAwait<*>> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))
    }
}
