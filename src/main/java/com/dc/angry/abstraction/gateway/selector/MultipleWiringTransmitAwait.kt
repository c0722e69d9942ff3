/*
 * Each instance follows one transmitter's request within a selection round, and every instance of
 * that round shares currProgress, failedCount, errorList and transmitList. Because the counters
 * are shared atomics, the line whose failure brings failedCount up to the number of lines knows it
 * is the last one. That line alone sends the HTTPS failure event and builds the combined error. A
 * success is passed straight on and touches no failure state.
 */
package com.dc.angry.abstraction.gateway.selector

import com.dc.angry.abstraction.gateway.exception.GatewayConnectException
import com.dc.angry.abstraction.gateway.exception.HttpRequestException
import com.dc.angry.abstraction.gateway.transmitter.AbsHttpTransmitter
import com.dc.angry.api.gateway.IBaseGatewayService
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.api.IDisposable
import com.dc.angry.utils.common.MapUtils
import com.dc.angry.utils.log.Agl
import java.io.InterruptedIOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * One HTTP line of a selection round. The first answer (whatever its Gw-Code) goes to await with
 * its transmitter. Each failure is kept as an HttpRequestException; when every line has failed,
 * the HTTPS failure event is sent and await gets an unreachable error carrying them.
 */
internal class MultipleWiringTransmitAwait(
    private val currProgress: AtomicInteger,
    private val uuidSelect: String,
    private val transmitter: AbsHttpTransmitter,
    private val selector: AbsGatewayHttpWiringSelector,
    private val await: IAwait<Tuple2<AbsHttpTransmitter, IBaseGatewayService.GatewayRespondInfo>>,
    private val failedCount: AtomicInteger,
    private val errorList: CopyOnWriteArrayList<Throwable>,
    private val transmitList: List<AbsHttpTransmitter>
) : IAwait<IBaseGatewayService.GatewayRespondInfo> {

    /**
     * The disposable is ignored, so nothing here can cancel the request.
     */
    override fun onSubscribe(disposable: IDisposable) {
    }

    override fun onSuccess(value: IBaseGatewayService.GatewayRespondInfo) {
        // currProgress counts answers and failures alike, so with three lines the second report of
        // either kind logs progress 2/3.
        Agl.d("OkHttpClientTransmitter uuid:%s; 选路成功（%d）progress %d/%d", uuidSelect, transmitter.hashCode(),
            currProgress.incrementAndGet(), transmitList.size)
        await.onSuccess(Tuple2(transmitter, value))
    }

    override fun onError(e: Throwable) {
        Agl.d("OkHttpClientTransmitter uuid:%s; 选路失败（%d）progress %d/%d: %s", uuidSelect, transmitter.hashCode(),
            currProgress.incrementAndGet(), transmitList.size, e.message)
        // An InterruptedIOException, which covers timeouts, keeps only its message; any other
        // error keeps toString(), which also names its class.
        errorList.add(HttpRequestException(e, transmitter.getHost(), transmitter.getPort(),
            if (e is InterruptedIOException) e.message else e.toString()))
        // failedCount counts failures only: with three lines, the first two failures return here
        // and the third goes on to the event and the error below.
        if (failedCount.incrementAndGet() < transmitList.size) {
            return
        }
        selector.angryEventHttpsError(errorList)
        val data = MapUtils.toJsonString(selector.mWiringData)
        // Which unreachable error is used depends on whether the wiring data came from local
        // config; the data itself, written as JSON, goes into the message either way.
        val error = if (selector.mWiringData.isLocalConfig) {
            GatewayConnectException.configDataUnreachable("wiring data: $data")
        } else {
            GatewayConnectException.serverDataUnreachable("wiring data: $data")
        }
        // Since errorList is shared across the round, the error carries the HttpRequestException
        // of every failed line as suppressed exceptions.
        error.addAllSuppressException(errorList)
        await.onError(error)
    }
}
