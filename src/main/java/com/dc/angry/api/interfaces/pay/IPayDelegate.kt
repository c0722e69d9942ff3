/*
 * Contract for a payment backend: it exposes identifying strings, a product manager and a store
 * region, and turns a product purchase into a task yielding order info.
 */
package com.dc.angry.api.interfaces.pay

import android.app.Activity

import com.dc.angry.api.bean.service.pay.data.PayOrderInfo
import com.dc.angry.api.service.external.IPayService
import com.dc.angry.base.task.ITask

interface IPayDelegate {
    val serviceProvider : String
    val payDimensionFlag : String
    val productManager : IProductManager
    /**
     * The region arrives as a task, so callers wait on it rather than read it directly.
     */
    val storeRegion : ITask<String>
    fun onPrepare()
    fun onActivityPrepared(activity : Activity)
    fun setNotifyUrl(notifyUrl: String)
    fun doPay(activity : Activity, clientProduct: IPayService.ClientProduct, role: IPayService.Role, payload: String, bigDataPayload: MutableMap<String, Any>): ITask<PayOrderInfo>
}
