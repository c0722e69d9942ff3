package com.dc.angry.abstraction.abs.pay

import android.app.Activity
import com.dc.angry.api.bean.service.pay.data.OrderInfo
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo
import com.dc.angry.api.service.external.IPayService
import com.dc.angry.api.service.internal.ISocialPayService
import com.dc.angry.base.arch.AngryVoid
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker

/**
 * Base of the quick pay channels the dianchu pay dialog picks (Alipay, WeChat pay): each pay is
 * checked by the pay center at once, so no order is left unconsumed and nothing is consumed later.
 */
@JvmSuppressWildcards
abstract class AbsQuickSocialPayService : AbsPayService(), ISocialPayService {

    override fun payAfterCheckUnconsumedOrder(
        activity: Activity,
        clientProduct: IPayService.ClientProduct?,
        role: IPayService.Role?,
        payload: String?,
        bigDataPayload: Map<String, Any?>?
    ): ITask<PayOrderInfo> = pay(activity, clientProduct, role, payload, bigDataPayload)

    override fun getUnconsumedOrdersInfo(): ITask<List<OrderInfo>> = Tasker.success<List<OrderInfo>>(ArrayList()).toTask()

    override fun notifyConsumeChange() {
    }

    override fun checkUnconsumedOrder(productId: String?): ITask<Boolean> = Tasker.success(false).toTask()

    override fun consumeOrder(productId: String?): ITask<PayOrderInfo> = notSupported()

    override fun gotoSubscribeManagerPage(): ITask<AngryVoid> = notSupported()

    override fun querySubscribePurchaseStatus(productId: String?): ITask<IPayService.PurchaseStatus> = notSupported()

    private fun <T> notSupported(): ITask<T> =
        Tasker.error<T>(IPayService.PayExFactory.PAY_OPERATE_NOT_SUPPORT.create(null as Throwable?)).toTask()
}
