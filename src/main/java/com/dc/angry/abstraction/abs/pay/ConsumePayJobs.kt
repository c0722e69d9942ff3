package com.dc.angry.abstraction.abs.pay

import android.app.Activity
import com.dc.angry.abstraction.impl.pay.IabCommonResult
import com.dc.angry.abstraction.impl.pay.exception.PayQueryException
import com.dc.angry.api.bean.pay.NativeProductInfo
import com.dc.angry.api.bean.service.pay.data.OrderInfo
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo
import com.dc.angry.api.interfaces.pay.IPayDelegate
import com.dc.angry.api.service.external.IPayService
import com.dc.angry.base.arch.action.Action2
import com.dc.angry.base.arch.func.Func1
import com.dc.angry.base.task.IAwait
import com.dc.angry.utils.common.MapUtils
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

// The consume files call IPayDelegate's properties through their getter names.
internal fun IPayDelegate.getServiceProvider() = serviceProvider
internal fun IPayDelegate.getPayDimensionFlag() = payDimensionFlag

/**
 * The platform's answer to an unconsumed-purchase query: a failed query resumes with a
 * PayQueryException; otherwise the purchases of the pay ids asked (every known pay id when none
 * are given), looked up by pay id. Only the first answer resumes the caller.
 */
internal fun <T> unconsumedOrdersCallback(
    called: AtomicBoolean, payIds: List<String>?, delegate: AbsConsumePayDelegate<T>, continuation: Continuation<List<T>>
): Action2<IabCommonResult, Func1<T, String>> = Action2 { result, purchaseOf ->
    if (!called.compareAndSet(false, true)) {
        return@Action2
    }
    if (!result.isSuccess) {
        continuation.resumeWithException(PayQueryException(result.code, result.message))
        return@Action2
    }
    continuation.resume((payIds ?: delegate.mProductMgr.payIdList).mapNotNull { purchaseOf.call(it) })
}

/**
 * A pay after the checks: the pay center's order, the platform's purchase, then the check (and
 * consume) of afterPlatformPay.
 */
internal suspend fun <T> doPayAfterCheckJob(
    delegate: AbsConsumePayDelegate<T>, clientProduct: IPayService.ClientProduct?, role: IPayService.Role?,
    await: IAwait<PayOrderInfo>, nativeProduct: NativeProductInfo, traceId: String,
    bigDataPayload: Map<String, Any>?, activity: Activity, payload: String?
) {
    try {
        delegate.beforeCreateOrder(activity, role!!, nativeProduct, traceId)
        val order = try {
            MapUtils.forTask(
                delegate.mPayHelper.createOrder(
                    delegate.serviceProvider, nativeProduct, role, payload, delegate.payDimensionFlag,
                    delegate.generateChannelData(nativeProduct, role), delegate.mProductMgr, bigDataPayload, traceId, delegate.mNotifyUrl
                )
            )
        } catch (throwable: Throwable) {
            throw delegate.mPayHelper.convertErrorForCreateOrder(throwable)
        }
        delegate.afterCreateOrder(order)
        delegate.beforePlatformPay(order)
        val purchase = delegate.platformPay(activity, role, nativeProduct, order, payload)
        await.onSuccess(delegate.afterPlatformPay(nativeProduct, role, order, purchase, bigDataPayload, traceId).apply {
            productId = clientProduct?.productId
            this.payload = payload
        })
    } catch (throwable: Throwable) {
        await.onError(throwable)
    }
}

/**
 * The pay center's orders of the platform's unconsumed purchases, each found by the order id its
 * payload carries.
 */
internal suspend fun <T> queryOrderInfoListJob(delegate: AbsConsumePayDelegate<T>, await: IAwait<List<OrderInfo>>) {
    try {
        delegate.connectPlatform(AbsConsumePayDelegate.PayStage.queryOrders)
        val orders = mutableListOf<OrderInfo>()
        for (purchase in delegate.queryUnconsumedOrders(null)) {
            orders.addAll(MapUtils.forTask(delegate.mPayHelper.queryOrderInfoList(delegate.convertPurchaseResult(purchase).developerPayload, null)))
        }
        await.onSuccess(orders)
    } catch (throwable: Throwable) {
        await.onError(throwable)
    }
}
