/*
 * Consumes one pending (unconsumed) purchase for a client product id and reports the result
 * through the IAwait callback rather than by return value. The work runs in order: map the client
 * product to a native product, connect to the payment platform, query unconsumed orders for that
 * product, then run the delegate's order checker on the first order found. Each stage logs through
 * PayEventDelegate, tagged with the delegate's service provider. Any Exception reaches the outer
 * catch, which logs the failure and calls onError. consumeOrder is a suspend function, so it must
 * be called from a coroutine.
 */
package com.dc.angry.abstraction.abs.pay

import com.alibaba.fastjson.JSON
import com.dc.angry.abstraction.abs.exception.AbsBusinessCodeException
import com.dc.angry.abstraction.impl.log.operator.PayEventDelegate
import com.dc.angry.abstraction.impl.pay.exception.PayQueryException
import com.dc.angry.api.bean.pay.NativeProductInfo
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo
import com.dc.angry.api.service.external.IPayService
import com.dc.angry.api.service.helper.IPayHelper
import com.dc.angry.base.task.IAwait
import com.dc.angry.utils.common.ExHandleUtils

// Kotlin 实现（协程挂起版）：消耗未消耗订单
open class ConsumeOrderAction<T>(
    private val clientProductId: String,                // 客户端传入的商品 ID
    private val payDelegate: AbsConsumePayDelegate<T>,  // 支付代理（管理商品与连接）
    private val role: IPayService.Role?,                // 使用者角色
    private val isUnconsumed: Boolean,                  // 是否未消耗订单场景（影响异常转换）
    private val await: IAwait<PayOrderInfo>             // 结果回调
) {

    /**
     * Finishes through the callback only: onSuccess on both success paths, onError from the outer
     * catch.
     */
    suspend fun consumeOrder() {
        val clientProduct = IPayService.ClientProduct().apply { productId = clientProductId }
        try {
            // 1. 转换为原生商品
            val nativeProduct = payDelegate.mProductMgr.convertAsNativeProduct(clientProduct)
            PayEventDelegate.logStartConsumeProcess(payDelegate.getServiceProvider(), JSON.toJSONString(nativeProduct), clientProduct)

            // 2. 连接支付平台（suspend 版）
            try {
                // The client product's hashCode serves as the correlation value shared by the
                // connect start and connect failure logs.
                PayEventDelegate.logStartConnectThird(payDelegate.getServiceProvider(), clientProduct.hashCode().toString())
                payDelegate.connectPlatform(AbsConsumePayDelegate.PayStage.consumeOrder)
            } catch (e: Exception) {
                PayEventDelegate.logConnectThirdFailed(payDelegate.getServiceProvider(), e.message, clientProduct.hashCode().toString())
                // The error is rethrown unchanged, so unless it is already a PayEx, the outer
                // catch reports it as PAY_UNKNOWN.
                throw e
            }

            // 3. 查询未消耗订单
            val unconsumedList = try {
                PayEventDelegate.logConsumeStartQueryUnconsumedOrder(payDelegate.getServiceProvider(), clientProduct)
                // Only the native product's configPayId is queried.
                payDelegate.queryUnconsumedOrders(arrayListOf(nativeProduct.configPayId))
            } catch (e: Exception) {
                PayEventDelegate.logConsumeQueryUnconsumedOrderFailed(payDelegate.getServiceProvider(), clientProduct, e.message)
                // Only a PayQueryException provides a code and user message; for any other error
                // both are passed as null.
                val aBCE: AbsBusinessCodeException? = e as? PayQueryException
                throw IPayService.PayExFactory.PAY_QUERY_UNCONSUMED_ERROR.create(e, aBCE?.code, aBCE?.userMessage)
            }

            // 4. 若无未消耗订单
            if (unconsumedList.isEmpty()) {
                PayEventDelegate.logConsumeNotExistUnconsumedOrder(payDelegate.getServiceProvider(), clientProduct)
                // 无未消耗订单时返回占位结果对象
                val noOrder = PayOrderInfo("-1", false).apply {
                    setPayType(payDelegate.getServiceProvider())
                }
                await.onSuccess(noOrder)
                return
            }

            // 5. 领域校验：消耗未消耗订单
            val unconsumedOrder = unconsumedList[0]
            val consumedInfo: PayOrderInfo = try {
                payDelegate.consumeOrderChecker(unconsumedOrder, nativeProduct, role)
            } catch (t: Throwable) {
                // Outside the unconsumed scenario, or for an error that is not a
                // PayCenterException, the helper's generic check-order conversion is used.
                if (!isUnconsumed || t !is IPayHelper.PayCenterException) {
                    throw payDelegate.getMPayHelper().convertErrorForCheckOrder(t)
                }
                // With isUnconsumed true, code 2015 becomes PAY_CHECK_PRODUCT_ABNORMAL, 2025
                // becomes PAY_CHECK_PURCHASE_PENDING, and any other code, say 1000, becomes
                // PAY_UNCONSUMED_CHECK_PCENTER_ERROR.
                when (t.code) {
                    2015 -> throw IPayService.PayExFactory.PAY_CHECK_PRODUCT_ABNORMAL.create(t, t.code, t.userMessage)
                    2025 -> throw IPayService.PayExFactory.PAY_CHECK_PURCHASE_PENDING.create(t, t.code, t.userMessage)
                    else -> throw IPayService.PayExFactory.PAY_UNCONSUMED_CHECK_PCENTER_ERROR.create(t, t.code, t.userMessage)
                }
            }
            PayEventDelegate.logConsumeProcessSuccess(payDelegate.getServiceProvider(), nativeProduct, consumedInfo.orderId, clientProduct)
            // The pay type is set after the success log and before delivery, matching the
            // empty-list result.
            consumedInfo.setPayType(payDelegate.getServiceProvider())
            await.onSuccess(consumedInfo)
        } catch (e: Exception) {
            // The nativeProduct from the try block is out of scope here, so the conversion is
            // repeated just for the failure log. It throws again for an unknown product, which is
            // then logged as null.
            val nativeProduct: NativeProductInfo? = try { payDelegate.mProductMgr.convertAsNativeProduct(clientProduct) } catch (ce: Exception) { null }
            PayEventDelegate.logConsumeProcessFailed(payDelegate.getServiceProvider(), nativeProduct, clientProduct, ExHandleUtils.exMsg(e))
            // A PayEx is passed on as is; any other exception is wrapped once as PAY_UNKNOWN.
            await.onError(if (e is IPayService.PayEx) e else IPayService.PayExFactory.PAY_UNKNOWN.create(e))
        }
    }
}
