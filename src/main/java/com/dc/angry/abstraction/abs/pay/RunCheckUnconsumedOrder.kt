/*
 * Checks whether one pay id still has an unconsumed platform order. It logs the start, connects
 * for the checkUnconsumed stage and queries with a one-element list. The answer goes to the await
 * callback rather than being returned.
 */
package com.dc.angry.abstraction.abs.pay

import com.dc.angry.abstraction.impl.log.operator.PayEventDelegate
import com.dc.angry.abstraction.impl.pay.exception.PayQueryException
import com.dc.angry.api.service.external.IPayService
import com.dc.angry.base.task.IAwait

/**
 * 检测未消耗订单
 */
@Throws(Exception::class)
internal suspend fun <T> AbsConsumePayDelegate<T>.runCheckUnconsumedOrder(
    productId: String, payId: String, await: IAwait<Boolean>
) {
    return try {
        PayEventDelegate.logStartCheckUnconsumedOrder(getServiceProvider(), productId)
        connectPlatform(AbsConsumePayDelegate.PayStage.checkUnconsumed)
        val payIdList = arrayListOf(payId)
        val list = try {
            queryUnconsumedOrders(payIdList)
        } catch (throwable: Exception) {
            // A PayQueryException gives its code and user message to the wrapped error; any other
            // exception passes null for both.
            val e = throwable as? PayQueryException
            throw IPayService.PayExFactory.PAY_QUERY_UNCONSUMED_ERROR.create(throwable, e?.code, e?.userMessage)
        }
        await.onSuccess(list.isNotEmpty())
    } catch (throwable: Exception) {
        // PayEx errors, including the query wrapper above, go to onError unchanged; anything else
        // is wrapped as PAY_UNKNOWN.
        await.onError(throwable as? IPayService.PayEx ?: IPayService.PayExFactory.PAY_UNKNOWN.create(throwable))
    }
}
