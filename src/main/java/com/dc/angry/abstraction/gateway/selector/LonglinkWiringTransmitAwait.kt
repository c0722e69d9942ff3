package com.dc.angry.abstraction.gateway.selector

import com.dc.angry.abstraction.gateway.manager.IConnectStateManager
import com.dc.angry.abstraction.gateway.transmitter.ITransmitter
import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.api.IDisposable
import com.dc.angry.utils.log.Agl
import com.dc.angry.utils.time.WaitLock
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One long link of a selection round. The first answer releases the round's lock and goes to
 * await; a link that answers after that is shut down. A failure is kept in errorList and counts
 * the lock down.
 */
internal class LonglinkWiringTransmitAwait<Y>(
    private val selector: AbsLonglinkWiringSelector<Y>,
    private val lock: WaitLock,
    private val transmitter: ITransmitter<Y>,
    private val await: IAwait<Tuple2<ITransmitter<Y>, IBaseGatewayService.GatewayRespondInfo>>,
    private val errorList: CopyOnWriteArrayList<Throwable>
) : IAwait<IBaseGatewayService.GatewayRespondInfo> {

    override fun onSubscribe(disposable: IDisposable) {
    }

    override fun onSuccess(value: IBaseGatewayService.GatewayRespondInfo) {
        if (!SETTLED.add(lock)) {
            (transmitter as? IConnectStateManager)?.shutdown()
            return
        }
        Agl.d("--long link selected, isGame %s, host %s, port %s", selector.isGame(), transmitter.getHost(), transmitter.getPort())
        lock.unlock()
        await.onSuccess(Tuple2(transmitter, value))
    }

    override fun onError(e: Throwable) {
        errorList.add(e)
        lock.countDown()
    }

    companion object {
        /** The rounds that already have a winner. */
        private val SETTLED: MutableSet<WaitLock> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))
    }
}
