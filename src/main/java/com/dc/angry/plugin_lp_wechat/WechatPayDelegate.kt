/*
 * Carries out a WeChat in-app payment for an order created through AbsOrderQuickPayDelegate.
 * beforeCreateOrder rejects the payment when the WeChat app is missing, and generateChannelData
 * adds the product name and, in sandbox mode, a debug flag for the pay center. platformPay
 * suspends on the main dispatcher while sendPayRequest registers a PayResultListener and sends a
 * PayReq built from the pay center's extra JSON. The listener resumes that suspended call with a
 * PayOrderInfo on success, or with a pay exception on failure or cancel, so platformPay's outcome
 * comes from WeChat's callback.
 */
package com.dc.angry.plugin_lp_wechat

import android.app.Activity
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dc.angry.abstraction.abs.pay.AbsOrderQuickPayDelegate
import com.dc.angry.abstraction.impl.log.operator.PayEventDelegate
import com.dc.angry.api.bean.pay.NativeProductInfo
import com.dc.angry.api.bean.service.pay.data.OrderIdWithExtra
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo
import com.dc.angry.api.interfaces.pay.IProductManager
import com.dc.angry.api.service.external.IPayService
import com.dc.angry.plugin_lp_wechat.core.PayListener
import com.dc.angry.plugin_lp_wechat.core.WechatThirdApi
import com.dc.angry.utils.common.MapUtils
import com.dc.angry.utils.log.Agl
import com.tencent.mm.opensdk.modelpay.PayReq
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers

/**
 *
 * Univ: WeChat支付实现
 * Detail: 负责WeChat支付的真正逻辑
 */
class WechatPayDelegate(
    productMgr: IProductManager,
    private val thirdApi: WechatThirdApi,
    private val enableSandBox: Boolean
) : AbsOrderQuickPayDelegate(productMgr) {

    //----------------------------------------------------------- Override Methods
    override val payDimensionFlag: String = "2"

    override val serviceProvider: String = "weixin"

    override suspend fun beforeCreateOrder(
        activity: Activity,
        role: IPayService.Role,
        productInfo: NativeProductInfo,
        traceId: String,
    ) {
        // Checked before any order exists, so none is created on a device without WeChat; the
        // missing client is logged with the trace id before throwing.
        if (!thirdApi.getWXApi().isWXAppInstalled) {
            PayEventDelegate.logClientNotInstall(serviceProvider, traceId)
            throw IPayService.PayExFactory.PAY_CONNECT_PLATFORM_FAILED.create(
                null,
                809005,
                "Wechat is not installed！"
            )
        }
    }

    override fun generateChannelData(nativeProduct: NativeProductInfo, role: IPayService.Role): JSONObject {
        val channelData = JSONObject()
        channelData["goods_name"] = nativeProduct.productName
        if (enableSandBox) {
            Agl.d("微信启用沙箱模式")
            // Sent as the string "1" only in sandbox mode; otherwise the key is absent.
            channelData["debug"] = "1"
        }
        return channelData
    }

    override suspend fun platformPay(
        activity: Activity,
        role: IPayService.Role,
        nativeProduct: NativeProductInfo,
        payCenterResponse: OrderIdWithExtra,
        payload: String
    ): PayOrderInfo = MapUtils.suspendWithTryCatch(Dispatchers.Main) { susCoroutine: Continuation<PayOrderInfo> ->
        sendPayRequest(payCenterResponse, this@WechatPayDelegate, nativeProduct, susCoroutine)
    }

    //----------------------------------------------------------- Utils Methods

    class PayExtra {
        /**
         * fastjson fills these fields from the extra JSON by matching property names; absent keys
         * stay null.
         */
        var nonce: String? = null
        var prepayId: String? = null
        var timestamp: String? = null
        var sign: String? = null
    }

    private class PayResultListener(
        private val orderId: String,
        private val productInfo: NativeProductInfo,
        private val continuation: Continuation<PayOrderInfo>
    ) : PayListener {
        override fun onPaySuccess() {
            // Amount and currency come from the product's configured values, not from WeChat.
            val payInfo = PayOrderInfo(orderId, false)
            payInfo.payAmount = productInfo.configAmount
            payInfo.payCurrency = productInfo.configCurrency
            continuation.resume(payInfo)
        }

        override fun onPayFailure(code: Int, msg: String?) {
            // A failure carries WeChat's code and message, while a cancel carries only the code.
            val ex = IPayService.PayExFactory.PAY_PURCHASE_ERROR.create(null, code, msg)
            continuation.resumeWithException(ex)
        }

        override fun onPayCancel(code: Int) {
            val ex = IPayService.PayExFactory.PAY_PURCHASE_CANCELED.create(code)
            continuation.resumeWithException(ex)
        }
    }

    companion object {
        private fun sendPayRequest(
            extra: OrderIdWithExtra,
            delegate: WechatPayDelegate,
            info: NativeProductInfo,
            susCoroutine: Continuation<PayOrderInfo>
        ) {
            val orderId = extra.order_id
            val extraObj = JSONObject.parseObject(extra.extra)
            // The merchant id is read from the raw JSON object because PayExtra has no field for
            // it.
            val partnerId = extraObj["sp_mch_id"] as String

            val used = JSON.parseObject(extra.extra, PayExtra::class.java)

            // The listener is registered before sendReq, so a result arriving from WeChat finds a
            // listener that can resume the coroutine.
            delegate.thirdApi.registerPayListener(PayResultListener(orderId, info, susCoroutine))

            val wxApi = delegate.thirdApi.getWXApi()
            val req = PayReq()
            req.appId = delegate.thirdApi.getAppId()
            req.partnerId = partnerId
            req.prepayId = used.prepayId
            req.nonceStr = used.nonce
            req.timeStamp = used.timestamp
            // Fixed package value for the WeChat app-pay request; every other field comes from the
            // pay center's extra or the app id.
            req.packageValue = "Sign=WXPay"
            req.sign = used.sign
            wxApi.sendReq(req)
        }
    }
}
