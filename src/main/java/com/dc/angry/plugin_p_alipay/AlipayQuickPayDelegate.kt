/*
 * Runs an Alipay quick-pay purchase on top of the order flow of AbsOrderQuickPayDelegate.
 * generateChannelData builds the channel JSON for the order, with a debug flag in sandbox mode.
 * platformPay then suspends while payOrder reads the order string from the pay center's extra
 * JSON, runs the Alipay pay task and resumes the coroutine with a PayOrderInfo or an exception.
 */
package com.dc.angry.plugin_p_alipay

import android.app.Activity
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alipay.sdk.app.PayTask
import com.dc.angry.abstraction.abs.pay.AbsOrderQuickPayDelegate
import com.dc.angry.api.bean.pay.NativeProductInfo
import com.dc.angry.api.bean.service.pay.data.OrderIdWithExtra
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo
import com.dc.angry.api.interfaces.pay.IProductManager
import com.dc.angry.api.service.external.IPayService
import com.dc.angry.utils.common.ConvertUtils
import com.dc.angry.utils.common.MapUtils
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class AlipayQuickPayDelegate(productMgr: IProductManager, val sandBox: Boolean) : AbsOrderQuickPayDelegate(productMgr) {

    override val serviceProvider: String = "alipay"

    override val payDimensionFlag: String = "1"

    override fun generateChannelData(nativeProduct: NativeProductInfo, role: IPayService.Role): JSONObject {
        return JSONObject().also {
            it["goods_name"] = nativeProduct.productName
            // Only sandbox builds add "debug" = "1"; otherwise the JSON holds just the goods name.
            if (sandBox) {
                it["debug"] = "1"
            }
        }
    }

    override suspend fun platformPay(activity: Activity, role: IPayService.Role, nativeProduct: NativeProductInfo, payCenterResponse: OrderIdWithExtra, payload: String): PayOrderInfo = MapUtils.suspendWithTryCatch { susCoroutine ->
        activity.payOrder(payCenterResponse, this, nativeProduct, susCoroutine)
    }

    // <editor-fold desc="Static">
    companion object {
        private fun Activity.payOrder(orderInfo: OrderIdWithExtra, aliDelegates: AlipayQuickPayDelegate, payload: NativeProductInfo, susCoroutine: Continuation<PayOrderInfo>) {
            val extra = JSONObject.parseObject(orderInfo.extra)
            // orderInfo.extra must be JSON with an "order_info" string; payV2 returns a map whose
            // "resultStatus" entry is read as a String.
            val payResult = PayTask(this).payV2(extra.getString("order_info"), true)
            val resultStatus = payResult["resultStatus"] as String
            // Each branch resumes the continuation once: "9000" gives a result, "6001" a cancel
            // exception, and any other status an error carrying the status converted with s2i and
            // the whole result map as JSON.
            if (TextUtils.equals(resultStatus, "9000")) {
                // 9000 - 交易成功
                susCoroutine.resume(PayOrderInfo(orderInfo.order_id, aliDelegates.sandBox).apply {
                    // Currency and amount come from the product's configuration, not from the
                    // Alipay result.
                    payCurrency = payload.configCurrency
                    payAmount = payload.configAmount
                })
            } else if (TextUtils.equals(resultStatus, "6001")) {
                // 6001 - 交易中止
                susCoroutine.resumeWithException(IPayService.PayExFactory.PAY_PURCHASE_CANCELED.create())
            } else {
                // 其它 - 交易失败
                susCoroutine.resumeWithException(IPayService.PayExFactory.PAY_PURCHASE_ERROR.create(null, ConvertUtils.s2i(resultStatus), JSON.toJSONString(payResult)))
            }
        }
    }
    // </editor-fold>
}
