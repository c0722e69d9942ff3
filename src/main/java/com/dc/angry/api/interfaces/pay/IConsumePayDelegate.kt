package com.dc.angry.api.interfaces.pay

import android.app.Activity
import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.bean.pay.NativeProductInfo
import com.dc.angry.api.bean.service.pay.data.DiscountInfo
import com.dc.angry.api.bean.service.pay.data.OrderIdWithExtra
import com.dc.angry.api.bean.service.pay.data.OrderInfo
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo
import com.dc.angry.api.service.external.IPayService
import com.dc.angry.base.arch.AngryVoid
import com.dc.angry.base.arch.action.Action1
import com.dc.angry.base.task.ITask

/**
 * A store delegate whose purchases (T) stay unconsumed on the platform until the pay center has
 * checked them. A pay runs: beforeCreateOrder, the pay center's order, afterCreateOrder,
 * beforePlatformPay, platformPay, afterPlatformPay (check and consume).
 */
interface IConsumePayDelegate<T> : IPayDelegate {
    fun generateChannelData(nativeProduct: NativeProductInfo, role: IPayService.Role): JSONObject?
    suspend fun beforeCreateOrder(activity: Activity, role: IPayService.Role, productInfo: NativeProductInfo, traceId: String)
    suspend fun afterCreateOrder(payCenterResponse: OrderIdWithExtra)
    suspend fun beforePlatformPay(payCenterResponse: OrderIdWithExtra)
    /** Buys the product on the platform for the pay center's order; gives the purchase. */
    suspend fun platformPay(activity: Activity, role: IPayService.Role, nativeProduct: NativeProductInfo, payCenterResponse: OrderIdWithExtra, payload: String?): T
    suspend fun afterPlatformPay(nativeProduct: NativeProductInfo, role: IPayService.Role, payCenterCreateOrderResponse: OrderIdWithExtra, platformRespond: T, bigDataPayload: Map<String, Any>?, traceId: String): PayOrderInfo
    /** Consumes the purchase on the platform, so the product can be bought again. */
    suspend fun consumePlatformOrder(purchase: T, orderId: String?)
    /** The game's payload kept with the purchase. */
    fun retrievePayload(purchase: T): String?
    fun doPayAfterCheck(activity: Activity, clientProduct: IPayService.ClientProduct?, role: IPayService.Role?, payload: String?, bigDataPayload: Map<String, Any>?): ITask<PayOrderInfo>
    fun gotoSubscribeManagerPage(): ITask<AngryVoid>
    fun checkUnconsumedOrder(productId: String?): ITask<Boolean>
    fun consumeOrder(clientProductId: String?, isUnconsumed: Boolean, role: IPayService.Role?): ITask<PayOrderInfo>
    fun notifyConsumeChange()
    fun registerAutoConsumeListener(autoConsumeListener: Action1<List<PayOrderInfo>>?)
    fun consumeDiscountOrder(discountInfo: DiscountInfo?, role: IPayService.Role?, payload: String?): ITask<PayOrderInfo>
    fun registerDiscountListener(listener: Action1<List<DiscountInfo>>)
    fun queryOrderInfoList(): ITask<List<OrderInfo>>
    fun verifyProductSubscription(productId: String): ITask<Boolean>
    fun querySubscribePurchaseStatus(productId: String): ITask<IPayService.PurchaseStatus>
    fun registerSubsPurchasesLifecycleMonitor(callback: Action1<IPayService.SubsPurchaseResult>)
}
