/*
 * Runs a quick payment as one suspending sequence on the main thread. The product is converted,
 * the pay center creates an order, the subclass pays it on the platform, and the pay center checks
 * it before the purchase is returned. doPay wraps that sequence in an ITask and reports the result
 * or any thrown error through its await. suspendAwait turns each pay center ITask into a
 * suspension point. Subclasses supply the channel data and the platform pay, and may add a step
 * before the order is created.
 */
package com.dc.angry.abstraction.abs.pay

import android.app.Activity
import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.bean.pay.NativeProductInfo
import com.dc.angry.api.bean.service.pay.data.OrderIdWithExtra
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo
import com.dc.angry.api.interfaces.pay.IProductManager
import com.dc.angry.api.interfaces.pay.IQuickPayDelegate
import com.dc.angry.api.service.external.IPayService
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Quick pay through a pay center order: the pay center creates the order (its extra carries what
 * the platform needs), the platform pays it, and the pay center checks it. Nothing is kept on the
 * device.
 */
abstract class AbsOrderQuickPayDelegate(productMgr: IProductManager) :
    AbsPayDelegate<PayOrderInfo>(productMgr), IQuickPayDelegate {

    /** The channel's own data sent with the create-order request. */
    abstract fun generateChannelData(nativeProduct: NativeProductInfo, role: IPayService.Role): JSONObject

    /** Runs before the order is created; throwing stops the payment. */
    open suspend fun beforeCreateOrder(
        activity: Activity,
        role: IPayService.Role,
        productInfo: NativeProductInfo,
        traceId: String,
    ) {
    }

    /** Pays the pay center's order on the platform. */
    abstract suspend fun platformPay(
        activity: Activity,
        role: IPayService.Role,
        nativeProduct: NativeProductInfo,
        payCenterResponse: OrderIdWithExtra,
        payload: String
    ): PayOrderInfo

    /**
     * Each read builds a new failed task, because this delegate reports no store region.
     */
    override val storeRegion: ITask<String>
        get() = Tasker.error<String>(IPayService.PayExFactory.PAY_OPERATE_NOT_SUPPORT.create(null as Throwable?)).toTask()

    override fun doPay(
        activity: Activity,
        clientProduct: IPayService.ClientProduct,
        role: IPayService.Role,
        payload: String,
        bigDataPayload: MutableMap<String, Any>
    ): ITask<PayOrderInfo> = ITask { await ->
        CoroutineScope(Dispatchers.Main).launch {
            // Any throw from any pay step reaches await.onError. The scope is not kept, so nothing
            // cancels the launched job.
            try {
                await.onSuccess(pay(activity, clientProduct, role, payload, bigDataPayload))
            } catch (e: Throwable) {
                await.onError(e)
            }
        }
    }

    private suspend fun pay(
        activity: Activity,
        clientProduct: IPayService.ClientProduct,
        role: IPayService.Role,
        payload: String,
        bigDataPayload: MutableMap<String, Any>
    ): PayOrderInfo {
        val nativeProduct = mProductManager.convertAsNativeProduct(clientProduct)
        // One trace id ties the create and the check of this order together.
        val traceId = UUID.randomUUID().toString()
        beforeCreateOrder(activity, role, nativeProduct, traceId)
        val order = try {
            mPayHelper.createOrder(
                serviceProvider, nativeProduct, role, payload, payDimensionFlag,
                generateChannelData(nativeProduct, role), mProductManager, bigDataPayload, traceId, mNotifyUrl
            ).suspendAwait()
        } catch (e: Throwable) {
            // Only create-order failures are converted here; a failure inside platformPay below
            // propagates unchanged.
            throw mPayHelper.convertErrorForCreateOrder(e)
        }
        val result = platformPay(activity, role, nativeProduct, order, payload)
        try {
            // The check runs only after the platform pay returns. If the check fails, the purchase
            // already made is not returned, and the caller gets the converted check error instead.
            mPayHelper.checkOrder(
                serviceProvider, payDimensionFlag, order.order_id, nativeProduct.configPayId, null, null,
                null, mProductManager, role, bigDataPayload, traceId, mNotifyUrl
            ).suspendAwait()
        } catch (e: Throwable) {
            throw mPayHelper.convertErrorForCheckOrder(e)
        }
        // The platform's purchase is returned with productId and payload overwritten from the
        // request, whatever platformPay set them to.
        return result.apply {
            productId = nativeProduct.productId
            this.payload = payload
        }
    }

    /**
     * Resumes with the task's value or error; suspendCoroutine throws if the task answers twice.
     */
    private suspend fun <T> ITask<T>.suspendAwait(): T = suspendCoroutine { cont ->
        await({ cont.resume(it) }, { cont.resumeWithException(it) })
    }
}
