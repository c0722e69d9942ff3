/*
 * Implements the pay service by handing each call to the pay delegate that the subclass supplies.
 * It checks and normalises arguments on the way in. The Android service is looked up lazily the
 * first time it is needed and then reused. Both pay entry points without an activity use the
 * Android service's current activity.
 */
package com.dc.angry.abstraction.abs.pay

import android.app.Activity
import android.text.TextUtils
import com.dc.angry.api.bean.pay.ProductLocalizePrice
import com.dc.angry.api.bean.service.pay.data.DiscountInfo
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo
import com.dc.angry.api.interfaces.pay.IPayDelegate
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IPayService
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.base.arch.action.Action1
import com.dc.angry.base.task.ITask
import java.util.Collections

@JvmSuppressWildcards
abstract class AbsPayService : IPayService {
    private var mAndroidService: IAndroidService? = null

    /**
     * The lookup is retried only while the cached reference is null; the !! throws if the finder
     * returns null.
     */
    fun getAndroidService(): IAndroidService {
        if (mAndroidService == null) {
            mAndroidService = ServiceFinderProxy.findService(IAndroidService::class.java)
        }
        return mAndroidService!!
    }

    abstract fun getPayDelegate(): IPayDelegate

    override fun setNotifyUrl(url: String?) {
        // A null or empty URL leaves the delegate's setting unchanged.
        if (!TextUtils.isEmpty(url)) {
            getPayDelegate().setNotifyUrl(url!!)
        }
    }

    override fun registerDiscountListener(listener: Action1<MutableList<DiscountInfo>>) {
    }

    override fun registerAutoConsumeListener(listener: Action1<MutableList<PayOrderInfo>>?) {
    }

    override fun consumeDiscountOrder(
        discountInfo: DiscountInfo?,
        role: IPayService.Role?,
        payload: String?
    ): ITask<PayOrderInfo> {
        TODO("Not yet implemented")
    }

    /**
     * Null, empty or all-blank id lists return an empty immutable list without touching the
     * delegate. Blank ids are removed before the rest are passed on.
     */
    override fun getProductLocalizePrice(productIds: MutableList<String>?): MutableList<ProductLocalizePrice> {
        productIds ?: return Collections.emptyList()
        if (productIds.isEmpty()) {
            return Collections.emptyList()
        }
        val ids = productIds.filter {
            TextUtils.isEmpty(it).not()
        }
        if (ids.isEmpty()) {
            return Collections.emptyList()
        }
        return getPayDelegate().productManager.getProductLocalizePrice(ids)
    }

    /**
     * Throws if clientProduct or role is null. A null payload becomes an empty string.
     * bigDataPayload is copied into a new HashMap, with null becoming an empty map, before it is
     * passed on as a mutable map.
     */
    open fun pay(
        activity: Activity,
        clientProduct: IPayService.ClientProduct?,
        role: IPayService.Role?,
        payload: String?,
        bigDataPayload: Map<String, Any?>?
    ): ITask<PayOrderInfo> {
        @Suppress("UNCHECKED_CAST")
        return getPayDelegate().doPay(activity, clientProduct!!, role!!, payload.orEmpty(), HashMap(bigDataPayload.orEmpty()) as MutableMap<String, Any>)
    }

    override fun pay(
        clientProduct: IPayService.ClientProduct?,
        role: IPayService.Role?,
        payload: String?,
        bigDataPayload: Map<String, Any?>?
    ): ITask<PayOrderInfo> {
        return pay(getAndroidService().getActivity(), clientProduct, role, payload, bigDataPayload)
    }

    override fun payAfterCheckUnconsumedOrder(
        clientProduct: IPayService.ClientProduct?,
        role: IPayService.Role?,
        payload: String?,
        bigDataPayload: Map<String, Any?>?
    ): ITask<PayOrderInfo> {
        // Follows exactly the same path as pay.
        return pay(getAndroidService().getActivity(), clientProduct, role, payload, bigDataPayload)
    }

    override fun getStoreRegion(): ITask<String> {
       return getPayDelegate().storeRegion
    }

}
