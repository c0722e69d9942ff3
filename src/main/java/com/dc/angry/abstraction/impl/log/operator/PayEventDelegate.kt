/*
 * Each public method maps one step of a pay flow (pay, product lookup, unconsumed-order check,
 * consume, auto-consume or discount) to a fixed action id and a small extra map. It hands them to
 * logEvent, which adds the provider and sends the event through AKLogger. The object keeps no
 * state between calls, so callers supply the traceId, order and product data each time.
 */
package com.dc.angry.abstraction.impl.log.operator

import com.dc.angry.abstraction.impl.log.AKLogger
import com.dc.angry.api.bean.pay.NativeProductInfo
import com.dc.angry.api.bean.pay.RemoteProductItem
import com.dc.angry.api.bean.service.pay.data.DiscountInfo
import com.dc.angry.api.service.external.IPayService

/**
 * Pay events, logged under "android_pay" with the pay provider. traceId ties the events of one
 * pay attempt together; a pay delegate is logged by its identity hash, so the auto-consume and
 * discount events of one delegate can be paired.
 */
object PayEventDelegate {

    /**
     * extra is copied into a HashMap because mapOf gives a read-only map and the provider still
     * has to be added; any "provider" key already in extra is overwritten. eventTime is left
     * empty, so the log service stamps each event itself.
     */
    private fun logEvent(actionId: String, provider: String?, extra: Map<String, Any?>) {
        val info = HashMap<String, Any?>(extra)
        info["provider"] = provider
        AKLogger.event("android_pay", actionId, info)
    }

    /**
     * identityHashCode ignores any overridden hashCode, so two distinct but equal delegates
     * usually get different numbers. These numbers are not guaranteed unique, though, so a match
     * only makes it likely that the events come from the same delegate.
     */
    private fun delegateId(delegate: Any) = System.identityHashCode(delegate)

    // region pay
    fun logNotLogin(provider: String, func: String, productId: String?) {
        // Using the same action id for every entry point, func tells which one refused the call. A
        // null productId is still logged, as a key with a null value.
        logEvent("pay_not_login", provider, mapOf("func" to func, "product_id" to productId))
    }

    fun logParamError(provider: String, func: String, productId: String?) {
        logEvent("pay_param_error", provider, mapOf("func" to func, "product_id" to productId))
    }

    fun logClientNotInstall(provider: String, traceId: String) {
        logEvent("pay_client_not_install", provider, mapOf("trace_id" to traceId))
    }

    fun logStartConnectThird(provider: String, traceId: String) {
        logEvent("pay_connect_third_start", provider, mapOf("trace_id" to traceId))
    }

    /**
     * A null message is kept as a null entry, so the key is still present and the event keeps the
     * same shape.
     */
    fun logConnectThirdFailed(provider: String, message: String?, traceId: String) {
        logEvent("pay_connect_third_failed", provider, mapOf("trace_id" to traceId, "message" to message))
    }

    fun logStartQueryUnconsumedOrder(provider: String, traceId: String) {
        logEvent("pay_query_unconsumed_start", provider, mapOf("trace_id" to traceId))
    }

    fun logQueryUnconsumedOrderFailed(provider: String, traceId: String, message: String?) {
        logEvent("pay_query_unconsumed_failed", provider, mapOf("trace_id" to traceId, "message" to message))
    }

    fun logExistUnconsumedOrder(provider: String, traceId: String, orderId: String?) {
        logEvent("pay_exist_unconsumed", provider, mapOf("trace_id" to traceId, "order_id" to orderId))
    }

    /**
     * These pay events carry traceId but no timestamp of their own, so their order within one
     * attempt comes from the log service's stamping.
     */
    fun logProcessSuccess(provider: String, orderId: String?, traceId: String) {
        logEvent("pay_process_success", provider, mapOf("trace_id" to traceId, "order_id" to orderId))
    }

    fun logProcessFailed(provider: String, traceId: String, message: String?) {
        logEvent("pay_process_failed", provider, mapOf("trace_id" to traceId, "message" to message))
    }
    // endregion

    // region products
    fun logProductFormPlatformSuccess(platform: String, remoteProductItems: List<RemoteProductItem>) {
        // platform is passed as the provider, so these events record the platform under
        // "provider". The product list goes in as objects, and the log service decides how to
        // serialise it.
        logEvent("pay_product_platform_success", platform, mapOf("products" to remoteProductItems))
    }

    fun logProductFormPlatformFailed(platform: String, remoteProductItems: List<RemoteProductItem>) {
        logEvent("pay_product_platform_failed", platform, mapOf("products" to remoteProductItems))
    }
    // endregion

    // region check unconsumed order
    fun logStartCheckUnconsumedOrder(provider: String, productId: String?) {
        // The check events carry only productId, with no traceId, so they cannot be tied to a
        // particular pay attempt.
        logEvent("pay_check_unconsumed_start", provider, mapOf("product_id" to productId))
    }

    fun logCheckUnconsumedOrderSuccess(provider: String, productId: String?) {
        logEvent("pay_check_unconsumed_success", provider, mapOf("product_id" to productId))
    }

    fun logCheckUnconsumedOrderFail(provider: String, productId: String?) {
        logEvent("pay_check_unconsumed_failed", provider, mapOf("product_id" to productId))
    }
    // endregion

    // region consume order
    fun logStartConsumeProcess(provider: String, nativeProduct: String?, clientProduct: IPayService.ClientProduct) {
        // nativeProduct is a String here, but the success and failure events below take a
        // NativeProductInfo, so "native_product" holds different types across the consume events.
        logEvent("pay_consume_start", provider, mapOf("native_product" to nativeProduct, "client_product" to clientProduct))
    }

    fun logConsumeStartQueryUnconsumedOrder(provider: String, clientProduct: IPayService.ClientProduct) {
        logEvent("pay_consume_query_start", provider, mapOf("client_product" to clientProduct))
    }

    fun logConsumeQueryUnconsumedOrderFailed(provider: String, clientProduct: IPayService.ClientProduct, message: String?) {
        logEvent("pay_consume_query_failed", provider, mapOf("client_product" to clientProduct, "message" to message))
    }

    fun logConsumeNotExistUnconsumedOrder(provider: String, clientProduct: IPayService.ClientProduct) {
        logEvent("pay_consume_not_exist", provider, mapOf("client_product" to clientProduct))
    }

    fun logConsumeProcessSuccess(provider: String, nativeProduct: NativeProductInfo?, orderId: String?, clientProduct: IPayService.ClientProduct) {
        logEvent("pay_consume_success", provider, mapOf("native_product" to nativeProduct, "order_id" to orderId, "client_product" to clientProduct))
    }

    fun logConsumeProcessFailed(provider: String, nativeProduct: NativeProductInfo?, clientProduct: IPayService.ClientProduct, message: String?) {
        logEvent("pay_consume_failed", provider, mapOf("native_product" to nativeProduct, "client_product" to clientProduct, "message" to message))
    }
    // endregion

    // region auto consume
    /**
     * type is 0 when the gateway first connects and 1 on return to foreground.
     */
    fun logProcessAutoConsumeStart(provider: String, type: Int, delegate: Any) {
        // Only the delegate's identity number goes into the map, never the delegate object itself.
        logEvent("pay_auto_consume_start", provider, mapOf("type" to type, "delegate" to delegateId(delegate)))
    }

    fun logProcessAutoConsumeEmpty(provider: String, type: Int, delegate: Any) {
        logEvent("pay_auto_consume_empty", provider, mapOf("type" to type, "delegate" to delegateId(delegate)))
    }

    fun logProcessAutoConsumeEnd(provider: String, type: Int, delegate: Any) {
        logEvent("pay_auto_consume_end", provider, mapOf("type" to type, "delegate" to delegateId(delegate)))
    }

    fun logProcessAutoConsumeRegister(provider: String, delegate: Any) {
        // Register events carry no type, so they match the start and end events only through the
        // delegate number.
        logEvent("pay_auto_consume_register", provider, mapOf("delegate" to delegateId(delegate)))
    }

    fun logProcessAutoConsumeCallback(provider: String, orders: String?, delegate: Any) {
        // orders and, below, discountInfos arrive already as strings and are logged as given.
        logEvent("pay_auto_consume_callback", provider, mapOf("orders" to orders, "delegate" to delegateId(delegate)))
    }
    // endregion

    // region discount
    fun logProcessDiscountRegister(provider: String, delegate: Any) {
        logEvent("pay_discount_register", provider, mapOf("delegate" to delegateId(delegate)))
    }

    fun logProcessDiscountCallback(provider: String, discountInfos: String?, delegate: Any) {
        logEvent("pay_discount_callback", provider, mapOf("discount_infos" to discountInfos, "delegate" to delegateId(delegate)))
    }

    /**
     * This event carries neither traceId nor delegate, only the discount info that failed the
     * status check.
     */
    fun logProcessDiscountStatusError(provider: String, discountInfo: DiscountInfo?) {
        logEvent("pay_discount_status_error", provider, mapOf("discount_info" to discountInfo))
    }

    /**
     * role and traceId may be null and are then logged as null entries.
     */
    fun logProcessDiscountStart(provider: String, discountInfo: DiscountInfo?, role: IPayService.Role?, traceId: String?) {
        logEvent("pay_discount_start", provider, mapOf("discount_info" to discountInfo, "role" to role, "trace_id" to traceId))
    }

    fun logProcessDiscountSuccess(provider: String, discountInfo: DiscountInfo?, orderId: String?, traceId: String?) {
        logEvent("pay_discount_success", provider, mapOf("discount_info" to discountInfo, "order_id" to orderId, "trace_id" to traceId))
    }

    fun logProcessDiscountFailed(provider: String, discountInfo: DiscountInfo?, traceId: String?, message: String?) {
        logEvent("pay_discount_failed", provider, mapOf("discount_info" to discountInfo, "trace_id" to traceId, "message" to message))
    }
    // endregion
}
