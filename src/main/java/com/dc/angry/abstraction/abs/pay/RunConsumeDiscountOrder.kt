/*
 * Creates a server order for a pending purchase that never got one, then checks the purchase
 * against that order. The resulting PayOrderInfo goes to the await callback. Each phase converts
 * its failures with its own mPayHelper converter. The outer catch logs the error and passes it to
 * onError.
 */
package com.dc.angry.abstraction.abs.pay

import android.text.TextUtils

import com.dc.angry.abstraction.impl.log.operator.PayEventDelegate
import com.dc.angry.api.bean.pay.NativeProductInfo
import com.dc.angry.api.bean.pay.SdkProductType
import com.dc.angry.api.bean.service.pay.data.DiscountInfo
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo
import com.dc.angry.api.service.external.IPayService
import com.dc.angry.base.task.IAwait
import com.dc.angry.utils.common.ExHandleUtils
import com.dc.angry.utils.common.MapUtils

/**
 * 处理丢单问题
 */
@Throws(Exception::class)
internal suspend fun <T> AbsConsumePayDelegate<T>.runConsumeDiscountOrder(
    discountInfo: DiscountInfo?, role: IPayService.Role?, traceId: String?,
    nativeProductInfo: NativeProductInfo?, payload: String?, purchase: T, await: IAwait<PayOrderInfo>
) {
    try {
        PayEventDelegate.logProcessDiscountStart(getServiceProvider(), discountInfo, role, traceId)
        /**创建历史中未创建的未完成订单*/
        val map = try {
            MapUtils.forTask(
                mPayHelper.createOrder(
                    getServiceProvider(),
                    nativeProductInfo,
                    role,
                    payload,
                    payDimensionFlag,
                    null,
                    mProductMgr,
                    null,
                    traceId,
                    mNotifyUrl
                )
            )
        } catch (throwable: Throwable) {
            // A failure here skips the check phase and reaches the outer catch already converted.
            throw mPayHelper.convertErrorForCreateOrder(throwable)
        }
        try {
            val orderId = map.order_id
            // CONSUME products use checkOrderWithConsume; any other or null product type uses
            // checkOrder. A null orderId or traceId throws here and is converted as a check-order
            // error.
            val pInfo =
                if (nativeProductInfo?.productType == SdkProductType.CONSUME) checkOrderWithConsume(
                    orderId!!, purchase, role, null, traceId!!
                ) else checkOrder(orderId!!, purchase, role, null, traceId!!)
            // An amount of exactly 0 or a missing currency makes both fall back to the configured
            // values. For example, amount 0 with currency set still takes configAmount and
            // configCurrency. A null product gives 0 and null.
            if (pInfo.payAmount == 0f || TextUtils.isEmpty(pInfo.payCurrency)) {
                pInfo.payAmount = nativeProductInfo?.configAmount ?: 0f
                pInfo.payCurrency = nativeProductInfo?.configCurrency
            }
            if (TextUtils.isEmpty(pInfo.orderId)) pInfo.orderId = orderId
            // The pay id's entry is removed only after the check succeeds, so a failed attempt
            // leaves it in the map.
            mDiscountPurchaseMap.remove(discountInfo?.pay_id)
            PayEventDelegate.logProcessDiscountSuccess(getServiceProvider(), discountInfo, orderId, traceId)
            await.onSuccess(pInfo)
        } catch (throwable: Throwable) {
            // Exceptions thrown by await.onSuccess above are also caught and converted here.
            throw mPayHelper.convertErrorForCheckOrder(throwable)
        }
    } catch (throwable: Throwable) {
        PayEventDelegate.logProcessDiscountFailed(
            getServiceProvider(),
            discountInfo,
            traceId,
            ExHandleUtils.exMsg(throwable)
        )
        await.onError(throwable)
    }
}
