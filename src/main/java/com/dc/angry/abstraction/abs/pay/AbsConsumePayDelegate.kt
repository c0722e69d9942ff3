/*
 * Runs the consume-type in-app purchase flow shared by platform subclasses. Subclasses connect to
 * the platform, list its unconsumed purchases and turn a purchase of type T into a PurchaseResult;
 * this class verifies those purchases with the pay center and consumes them. A pay first passes
 * beforeCreateOrder, which connects and refuses the pay while the same pay id is still unconsumed;
 * afterPlatformPay then verifies, and consumes consumable products. Auto consume runs once when
 * the gateway connects and again on return from background; it verifies leftovers, stores them in
 * PurchaseDatabase, and notifyConsumeChange hands stored orders to the registered listener and
 * deletes them. Discount infos are buffered in a map until a discount listener exists, and the
 * public API wraps coroutine work in ITask chains.
 */
package com.dc.angry.abstraction.abs.pay

import android.app.Activity
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dc.angry.abstraction.abs.db.PurchaseDatabase
import com.dc.angry.abstraction.impl.log.AKLogger
import com.dc.angry.abstraction.impl.log.operator.BigDataPayEventDelegate
import com.dc.angry.abstraction.impl.log.operator.PayEventDelegate
import com.dc.angry.abstraction.impl.log.operator.TempOldEventDelegate
import com.dc.angry.abstraction.impl.pay.IabCommonResult
import com.dc.angry.abstraction.impl.pay.PurchaseResult
import com.dc.angry.abstraction.impl.pay.exception.PayQueryException
import com.dc.angry.api.bean.pay.NativeProductInfo
import com.dc.angry.api.bean.pay.SdkProductType
import com.dc.angry.api.bean.service.pay.data.DiscountInfo
import com.dc.angry.api.bean.service.pay.data.OrderIdWithExtra
import com.dc.angry.api.bean.service.pay.data.OrderInfo
import com.dc.angry.api.bean.service.pay.data.PayOrderInfo
import com.dc.angry.api.interfaces.gateway.IGatewayNetworkChangeListener
import com.dc.angry.api.interfaces.pay.IConsumePayDelegate
import com.dc.angry.api.interfaces.pay.IConsumeProductManager
import com.dc.angry.api.service.external.IPayService
import com.dc.angry.api.service.helper.IPayHelper
import com.dc.angry.base.arch.AngryVoid
import com.dc.angry.base.arch.action.Action1
import com.dc.angry.base.arch.action.Action2
import com.dc.angry.base.arch.func.Func1
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.utils.common.DeviceUtil
import com.dc.angry.utils.common.ExHandleUtils
import com.dc.angry.utils.common.MapUtils
import com.dc.angry.utils.common.StringUtils
import com.dc.angry.utils.common.UIHandler
import com.dc.angry.utils.common.Utils
import com.dc.angry.utils.log.Agl
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * T is the platform's own purchase object; every step reads its pay id, signature, receipt and
 * payload through convertPurchaseResult.
 */
abstract class AbsConsumePayDelegate<T>(mProductMgr: IConsumeProductManager): AbsPayDelegate<T>(mProductMgr), IConsumePayDelegate<T> {
    /**
     * Tells connectPlatform which flow is connecting; in this class only autoConsume and pay are
     * passed.
     */
    enum class PayStage {
        autoConsume,
        pay,
        checkUnconsumed,
        consumeOrder,
        queryOrders,
        pending,
    }

    /**
     * Re-exposes the constructor argument so the coroutine helpers handed this delegate can map
     * client products and pay ids.
     */
    internal val mProductMgr = mProductMgr

    /**
     * While null, notifyConsumeChange returns early, so verified auto-consumed orders stay in the
     * database until a listener registers.
     */
    private var autoConsumeListener: Action1<List<PayOrderInfo>>? = null
    private var availableSubsPurchasesCallback: Action1<IPayService.SubsPurchaseResult>? = null
    /**
     * Kept so a new subscription monitor registration can cancel the previous runner's pending
     * post before starting its own.
     */
    private var currentSubsPurchaseMonitorRunner: Runnable? = null
    private var discountListener: Action1<List<DiscountInfo>>? = null

    /**
     * Set when the UI is hidden and cleared by the onResume handler, so auto consume on resume
     * runs only after a real trip to the background.
     */
    private var isInBackgroud: Boolean = false
    /**
     * consumeDiscountOrder fails with a discount status error when no purchase is stored here
     * under the discount's pay id.
     */
    val mDiscountPurchaseMap = hashMapOf<String, T>() // discount purchases, keyed by pay_id
    /**
     * Buffer of discount infos not yet delivered; a second report for the same key replaces the
     * first, and the map is cleared after each delivery.
     */
    private val mDiscountInfoMap = hashMapOf<String, DiscountInfo>()    // keyed by order id or purchase token

    override fun onPrepare() {
        super.onPrepare()
        // Must run before autoConsumeOrders or notifyConsumeChange touch the database.
        PurchaseDatabase.initApplication(Utils.getApp())
        // The monitor removes itself on its first connect, so this type 0 auto-consume pass runs
        // once per onPrepare.
        mGatewayInnerService.registerGatewayMonitor(object :IGatewayNetworkChangeListener.DefaultGatewayTcpMonitor(){
            override fun onConnected() {
                autoConsumeOrders(0)
                mGatewayInnerService.unregisterGatewayMonitor(this)
            }
        })
        var delegate = this
        // Resumes while not flagged as backgrounded do nothing.
        mAndroidService.getLifeCycle().onResume.subscribe {
            Agl.d("autoConsumeOrder onResume isInBackground %s", delegate.isInBackgroud)
            if (delegate.isInBackgroud) {
                // 返回前台
                UIHandler.postDelay({
                    Agl.d("autoConsumeOrder 延时1秒执行autoConsumeOrders")
                    // Only the "google" provider re-runs auto consume on return, as type 1, one
                    // second after the resume.
                    if ("google" == delegate.getServiceProvider()) {
                        delegate.autoConsumeOrders(1)
                    }
                }, 1000.toLong())

                // Cleared at once rather than inside the delayed block, so a second resume within
                // that second does not schedule another pass.
                delegate.isInBackgroud = false
            }
        }
        mAndroidService.getLifeCycle().onTrimMemory.subscribe {
            // The platform reports TRIM_MEMORY_UI_HIDDEN when the app's UI is no longer visible,
            // which is taken as going to the background.
            if (it == android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                Agl.d("autoConsumeOrder onTrimMemory  TRIM_MEMORY_UI_HIDDEN 游戏进入后台")
                // 切换到后台
                delegate.isInBackgroud = true
            }
        }
    }

    ///region for auto consume
    abstract fun queryPlatformUnconsumedOrders(callback: Action2<IabCommonResult, Func1<T, String>>)
    /**
     * A throw here aborts the calling flow: auto consume swallows it, while beforeCreateOrder logs
     * it and rethrows.
     */
    abstract suspend fun connectPlatform(stage: PayStage);
    /**
     * Must yield the pay id, signature, receipt and developer payload; verification, consumption
     * and payload parsing all read them from here.
     */
    abstract fun convertPurchaseResult(purchase: T): PurchaseResult

    /**
     * type only tags the log events: 0 for the gateway connect pass, 1 for the
     * return-to-foreground pass.
     */
    private fun autoConsumeOrders(type: Int) {
        Agl.d("autoConsumeOrder: start insertOrderInfo thread = " + Thread.currentThread().name)
        // The outer catch means a failed connect or query ends the whole pass with one debug log,
        // while the inner catch lets one bad purchase fail without stopping the rest.
        CoroutineScope(Dispatchers.Default).launch {
            try {
                connectPlatform(PayStage.autoConsume)
                PayEventDelegate.logProcessAutoConsumeStart(getServiceProvider(), type, this@AbsConsumePayDelegate)
                // Passes null as the pay id list, unlike beforeCreateOrder, which narrows the
                // query to one pay id.
                val unConsumedOrders = queryUnconsumedOrders(null)
                if (unConsumedOrders.isEmpty()) {
                    PayEventDelegate.logProcessAutoConsumeEmpty(getServiceProvider(), type, this@AbsConsumePayDelegate)
                }
                for (unconsumedOrder in unConsumedOrders) {
                    try {
                        val payId = convertPurchaseResult(unconsumedOrder).getPayId()
                        val nativeProduct = mProductMgr.convertAsNativeProduct(payId)
                        // Purchases whose pay id has no native product are skipped and stay
                        // unconsumed on the platform.
                        if (nativeProduct != null) {
                            // The verified order goes to the database rather than to the caller,
                            // so it is kept until an auto-consume listener exists.
                            val orderInfo = consumeOrderChecker(unconsumedOrder, nativeProduct, null)
                            orderInfo.setPayType(getServiceProvider())
                            Agl.d("autoConsumeOrder: insertOrderInfo thread = " + Thread.currentThread().name)
                            PurchaseDatabase.getInstance().getOrderInfoDao().insertOrderInfo(orderInfo)
                        }
                    } catch (ex: Throwable) {
                        Agl.w("autoConsumeOrder: error " + ExHandleUtils.exMsg(ex))
                    }
                }
                // Called even when nothing was inserted, since it delivers every stored row,
                // including ones left from earlier passes.
                notifyConsumeChange()
                PayEventDelegate.logProcessAutoConsumeEnd(getServiceProvider(), type, this@AbsConsumePayDelegate)
            } catch (e: Throwable) {
                Agl.d(ExHandleUtils.exMsg(e))
            }
        }
    }

    /**
     * Shares the instance lock with registerAutoConsumeListener, so swapping the listener cannot
     * interleave with a read, deliver and delete cycle.
     */
    @Synchronized
    override fun notifyConsumeChange() {
        if (autoConsumeListener == null) {
            return
        }
        // The order is read, call the listener, log, then delete each row; if the listener throws,
        // the rows stay and are delivered again on the next notify.
        val payOrderInfos = PurchaseDatabase.getInstance().getOrderInfoDao().getOrderInfos()
        if (payOrderInfos.isEmpty()) {
            return
        }
        autoConsumeListener?.call(payOrderInfos) //触发外部回调
        PayEventDelegate.logProcessAutoConsumeCallback(getServiceProvider(), JSON.toJSONString(payOrderInfos), this)

        Agl.d("autoConsumeOrder: notifyConsumeChange payOrderInfos = " + JSON.toJSONString(payOrderInfos) + ", thread = " + Thread.currentThread().name)
        for (payOrderInfo in payOrderInfos) {
            PurchaseDatabase.getInstance().getOrderInfoDao().delete(payOrderInfo)
        }
    }

    /**
     * checkOrder copies this into the PayOrderInfo; subclasses may override it for purchases of
     * more than one unit.
     */
    open fun getQuantity(purchase: T): Int  {
        return 1;
    }

    ///endregion

    ///region for consume model
    //向支付中心校验订单
    open suspend fun checkOrder(orderId: String?, purchase: T, role: IPayService.Role?, bigDataPayload: Map<String, Any>?, traceId: String): PayOrderInfo {
        // Verifies with the pay center through mPayHelper.checkOrder and blocks on the returned
        // task with MapUtils.forTask.
        val purchaseResult = convertPurchaseResult(purchase)
        var payOrderInfo: PayOrderInfo?
        payOrderInfo = try {
            MapUtils.forTask<PayOrderInfo>(
                mPayHelper.checkOrder(
                    getServiceProvider(),
                    this.getPayDimensionFlag(),
                    orderId,
                    purchaseResult.getPayId(),
                    purchaseResult.getSignature(),
                    purchaseResult.getReceipt(),
                    this.checkOrderHttpPath,
                    mProductMgr,
                    role,
                    bigDataPayload,
                    traceId,
                    mNotifyUrl
                )
            )
        } catch (ex: IPayHelper.PayCenterException) {
            // A code of 2016 sends the identical request once more, and a second failure
            // propagates. Other codes are rethrown unchanged, and throwables other than
            // PayCenterException are not caught here.
            if (ex.getCode() == 2016) {
                MapUtils.forTask<PayOrderInfo>(
                    mPayHelper.checkOrder(
                        getServiceProvider(),
                        this.getPayDimensionFlag(),
                        orderId,
                        purchaseResult.getPayId(),
                        purchaseResult.getSignature(),
                        purchaseResult.getReceipt(),
                        this.checkOrderHttpPath,
                        mProductMgr,
                        role,
                        bigDataPayload,
                        traceId,
                        mNotifyUrl,
                    )
                )
            } else {
                throw ex
            }
        }
        // Gives the result a placeholder of -1 so its order id is never empty when it leaves this
        // method.
        if (TextUtils.isEmpty(payOrderInfo.getOrderId())) {
            payOrderInfo.setOrderId("-1")
        }
        // Payload, quantity and pay type come from the purchase and this delegate, replacing
        // whatever the pay center returned for them.
        payOrderInfo.setPayload(retrievePayload(purchase))
        payOrderInfo.setQuantity(getQuantity(purchase))
        payOrderInfo.setPayType(this.getServiceProvider())
        return payOrderInfo
    }

    /**
     * No channel data by default; subclasses may override.
     */
    override fun generateChannelData(nativeProduct: NativeProductInfo, role: IPayService.Role): JSONObject? {
        return null;
    }

    override suspend fun beforePlatformPay(payCenterResponse: OrderIdWithExtra) {

    }

    /**
     * Consumable products are verified and consumed; other product types are only verified.
     */
    override suspend fun afterPlatformPay(nativeProduct: NativeProductInfo, role: IPayService.Role, payCenterCreateOrderResponse: OrderIdWithExtra, platformRespond: T, bigDataPayload: Map<String, Any>?, traceId: String): PayOrderInfo {
        try {
            val orderId = payCenterCreateOrderResponse.getOrder_id()
            var payOrderInfo: PayOrderInfo
            if (nativeProduct.productType == SdkProductType.CONSUME) {
                payOrderInfo = checkOrderWithConsume(orderId!!, platformRespond, role, bigDataPayload, traceId)
            } else {
                payOrderInfo = checkOrder(orderId!!, platformRespond, role, bigDataPayload, traceId)
            }
            // Either gap falls back to the product's configured amount and currency together, e.g.
            // amount 0f with currency USD still takes both config values.
            if (payOrderInfo.getPayAmount() == 0f || TextUtils.isEmpty(payOrderInfo.getPayCurrency())) {
                payOrderInfo.setPayAmount(nativeProduct.configAmount)
                payOrderInfo.setPayCurrency(nativeProduct.configCurrency)
            }

            if (TextUtils.isEmpty(payOrderInfo.getOrderId())) {
                payOrderInfo.setOrderId(orderId)
            }
            payOrderInfo.setPayType(getServiceProvider())
            return payOrderInfo
        } catch (ex: Throwable) {
            // Every failure, including the NullPointerException from orderId!! when the
            // create-order response has no order id, leaves through convertErrorForCheckOrder.
            throw mPayHelper.convertErrorForCheckOrder(ex)
        }
    }

    /**
     * Connects, then refuses the pay while a purchase of the same pay id is still unconsumed on
     * the platform; each failure is logged with the trace id.
     */
    override suspend fun beforeCreateOrder(activity: Activity, role: IPayService.Role, productInfo: NativeProductInfo, traceId: String) {
        try {
            PayEventDelegate.logStartConnectThird(getServiceProvider(), traceId)
            connectPlatform(PayStage.pay)
        } catch (ex: java.lang.Exception) {
            PayEventDelegate.logConnectThirdFailed(getServiceProvider(), ex.message, traceId)
            throw ex
        }
        val payId = productInfo.configPayId

        var unconsumedPurchases: List<T>
        try {
            PayEventDelegate.logStartQueryUnconsumedOrder(getServiceProvider(), traceId)
            unconsumedPurchases = queryUnconsumedOrders(arrayListOf(payId))
        } catch (ex: Throwable) {
            PayEventDelegate.logQueryUnconsumedOrderFailed(getServiceProvider(), traceId, ex.message)
            // The code and user message are carried over only when the failure is a
            // PayQueryException; otherwise both are null.
            val queryException = ex as? PayQueryException
            throw IPayService.PayExFactory.PAY_QUERY_UNCONSUMED_ERROR.create(ex, queryException?.getCode(), queryException?.getUserMessage())
        }

        // Only the first unconsumed purchase's order id is logged and reported.
        if (unconsumedPurchases.isNotEmpty()) {//购买了相同商品,不能再购买了
            val orderId = extractOrderIdFromPayload(unconsumedPurchases[0])
            PayEventDelegate.logExistUnconsumedOrder(getServiceProvider(), traceId, orderId)
            TempOldEventDelegate.getInstance().orderUnconsumed(getServiceProvider(), getPayDimensionFlag(), role, orderId)
            throw IPayService.PayExFactory.PAY_PRODUCT_UNCONSUMED.create()
        }
    }

    override suspend fun afterCreateOrder(payCenterResponse: OrderIdWithExtra) {

    }

    /**
     * A JSON payload yields its orderId field, or "" when that field is absent; any other payload
     * is itself the order id. E.g. {"orderId":"A1"} and A1 both give A1, and a null payload throws
     * at the !!.
     */
    private fun extractOrderIdFromPayload(purchaseUnconsumed: T): String {
        val developerPayload = convertPurchaseResult(purchaseUnconsumed).getDeveloperPayload()!!
        return if (developerPayload.isNotEmpty() && StringUtils.isValidJson(developerPayload)) {
            JSON.parseObject(developerPayload).getString("orderId") ?: ""
        } else developerPayload
    }

    /**
     * Bridges the subclass's callback query to a suspend call. The query runs on the IO
     * dispatcher, and the callback built by unconsumedOrdersCallback, given the continuation and a
     * fresh AtomicBoolean, resumes it; a synchronous throw resumes it with that exception.
     */
    internal suspend fun queryUnconsumedOrders(payIds: List<String>?): List<T> = suspendCoroutine { continuation ->
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val called = AtomicBoolean(false)
                this@AbsConsumePayDelegate.queryPlatformUnconsumedOrders(
                    unconsumedOrdersCallback(called, payIds, this@AbsConsumePayDelegate, continuation)
                )
            } catch (ex: Throwable) {
                continuation.resumeWithException(ex)
            }
        }
    }

    /**
     * Used for JSON-payload purchases: verifies through checkOldOrder with signature and receipt,
     * and consumes on the platform only after verification succeeds.
     */
    private suspend fun checkOldOrderWithConsume(purchase: T, oid: String, productInfo: NativeProductInfo): PayOrderInfo {
        val purchaseResult = convertPurchaseResult(purchase)
        try {
            val payOrderInfo = MapUtils.forTask<PayOrderInfo>(
                mPayHelper.checkOldOrder(
                    purchaseResult.getSignature(),
                    purchaseResult.getReceipt(),
                    oid,
                    productInfo
                )
            )
            if (TextUtils.isEmpty(payOrderInfo.getOrderId())) {
                payOrderInfo.setOrderId("-1")
            }
            consumePlatformOrder(purchase, oid)
            return payOrderInfo!!
        } catch (ex: IPayHelper.PayCenterException) {
            // Code 2015 still consumes the purchase before rethrowing, so the caller sees the
            // error but the purchase does not stay unconsumed.
            if (ex.getCode() == 2015) {
                consumePlatformOrder(purchase, oid)
            }
            throw ex
        }
    }

    /**
     * Consumes only after checkOrder succeeds, so a failed verification leaves the purchase on the
     * platform for a later auto-consume pass, except under code 2015.
     */
    open suspend fun checkOrderWithConsume(orderId: String?, purchase: T, role: IPayService.Role?, bigDataPayload: Map<String, Any>?, traceId: String): PayOrderInfo {
        try {
            var payOrderInfo = checkOrder(
                orderId,
                purchase,
                role,
                bigDataPayload,
                traceId
            )

            consumePlatformOrder(purchase, orderId)
            payOrderInfo.setPayType(this.getServiceProvider())
            return payOrderInfo
        } catch (ex: IPayHelper.PayCenterException) {
            if (ex.getCode() == 2015) {
                consumePlatformOrder(purchase, orderId)
            }
            throw ex
        }
    }
    ///endregion

    ///region interface IConsumePayDelegate
    override fun doPayAfterCheck(activity: Activity, clientProduct: IPayService.ClientProduct?, role: IPayService.Role?, payload: String?, bigDataPayload: Map<String, Any>?): ITask<PayOrderInfo> {
        // One random trace id per call ties together every event logged for this pay.
        val traceId = DeviceUtil.getRandomId()
        var delegate = this
        // Steps run as checkBeforePay, product conversion, then a coroutine running
        // doPayAfterCheckJob, which completes await with the verified order or an error.
        return Tasker.empty()
            .taskMap<Unit> { checkBeforePay(clientProduct, role) }
            .map<NativeProductInfo> {
                delegate.mProductMgr.convertAsNativeProduct(clientProduct!!)
            }.hookMap<PayOrderInfo> { nativeProduct, await ->    // 启动协程发起支付流程
                CoroutineScope(Dispatchers.Default).launch {
                    doPayAfterCheckJob(
                        delegate, clientProduct, role, await, nativeProduct,
                        traceId, bigDataPayload, activity, payload
                    )
                }
            }.map {
                // The stored big data event payload is cleared on both success and failure, so the
                // next pay starts empty.
                BigDataPayEventDelegate.clearEventPayload()
                PayEventDelegate.logProcessSuccess(delegate.getServiceProvider(),  it.getOrderId(), traceId)
                it
            }
            .doOnError {
                BigDataPayEventDelegate.clearEventPayload()
                PayEventDelegate.logProcessFailed(delegate.getServiceProvider(), traceId, ExHandleUtils.exMsg(it))
                // Failures that are not already a PayEx are wrapped as PAY_UNKNOWN, so callers
                // only ever see PayEx errors from this chain.
                Tasker.error<PayOrderInfo>(if (it is IPayService.PayEx) it else IPayService.PayExFactory.PAY_UNKNOWN.create(it))
            }.toTask()
    }

    /**
     * Fails at once with an operation not supported error.
     */
    override fun gotoSubscribeManagerPage(): ITask<AngryVoid> =
        Tasker.error<AngryVoid>(IPayService.PayExFactory.PAY_OPERATE_NOT_SUPPORT.create())

    /**
     * Login and a blank product id are checked immediately and again inside the task body.
     */
    override fun checkUnconsumedOrder(productId: String?): ITask<Boolean> {
        if (!mUserService.isGameUserLogin()) { // 请先登录游戏账号
            return Tasker.error<Boolean>(IPayService.PayExFactory.PAY_NOT_LOGIN.create())
        }
        if (productId.isNullOrBlank()) {
            return Tasker.error<Boolean>(IPayService.PayExFactory.PAY_PARAM_ERROR.create(809003))
        }
        val delegate = this
        return Tasker.just<String> {
            if (!delegate.mUserService.isGameUserLogin()) {// 请先登录游戏账号
                throw IPayService.PayExFactory.PAY_NOT_LOGIN.create()
            }
            if (productId.isNullOrBlank()) {
                throw IPayService.PayExFactory.PAY_PARAM_ERROR.create(809003)
            }
            // A product id the manager cannot map to a pay id fails with param error 809002, with
            // the product id in the message.
            productId?.let { delegate.mProductMgr.getProductPayId(it) } ?:
                throw IPayService.PayExFactory.PAY_PARAM_ERROR.create(null, 809002, "传入的商品id：$productId")
        }.hookMap<Boolean> { source, downstream ->
            CoroutineScope(Dispatchers.Default).launch {
                // The mapped pay id arrives as source, and downstream is completed by
                // runCheckUnconsumedOrder.
                delegate.runCheckUnconsumedOrder(productId!!, source, downstream)
            }
        }.map {
            PayEventDelegate.logCheckUnconsumedOrderSuccess(delegate.getServiceProvider(), productId)
            it
        }.doOnError {
            PayEventDelegate.logCheckUnconsumedOrderFail(delegate.getServiceProvider(), productId)
            Tasker.error(it)
        }.toTask()
    }

    /**
     * After the login and empty-id checks, ConsumeOrderAction does the work in a coroutine and
     * completes await itself.
     */
    override fun consumeOrder(clientProductId: String?, isUnconsumed: Boolean, role: IPayService.Role?): ITask<PayOrderInfo> {
        if (!mUserService.isGameUserLogin()) {// 请先登录游戏账号
            PayEventDelegate.logNotLogin(getServiceProvider(), "consumeOrder", clientProductId)
            return Tasker.error<PayOrderInfo>(IPayService.PayExFactory.PAY_NOT_LOGIN.create())
        }
        if (TextUtils.isEmpty(clientProductId)) {
            PayEventDelegate.logParamError(getServiceProvider(), "consumeOrder", clientProductId)
            return Tasker.error<PayOrderInfo>(IPayService.PayExFactory.PAY_PARAM_ERROR.create(809003))
        }
        val delegate = this
        return ITask<PayOrderInfo> { await ->
            CoroutineScope(Dispatchers.Default).launch {
                ConsumeOrderAction(clientProductId!!, delegate, role, isUnconsumed, await).consumeOrder()
            }
        }
    }

    // data ; pay_id
    @Synchronized
    override fun registerAutoConsumeListener(autoConsumeListener: Action1<List<PayOrderInfo>>?) {
        // Registering flushes at once any orders stored while no listener existed; passing null
        // stops delivery and leaves new orders in the database.
        this.autoConsumeListener = autoConsumeListener
        PayEventDelegate.logProcessAutoConsumeRegister(getServiceProvider(), this)
        Agl.d("autoConsumeOrder: registerAutoConsumeListener thread = " + Thread.currentThread().name)
        notifyConsumeChange()

    }

    ///region 优惠订单处理
    suspend fun consumeOrderChecker(purchaseUnconsumed: T, productInfo: NativeProductInfo, role: IPayService.Role?): PayOrderInfo {
        // JSON 格式的 payload 为旧订单
        val developerPayload = convertPurchaseResult(purchaseUnconsumed).getDeveloperPayload()
        // A JSON payload marks an old order, verified with a placeholder order id of -1; otherwise
        // the payload is used as the order id, with no big data and an empty trace id. A null
        // payload throws at the !!.
        if (developerPayload!!.isNotEmpty() && StringUtils.isValidJson(developerPayload)) {
            return checkOldOrderWithConsume(purchaseUnconsumed, "-1", productInfo)
        } else {
            return checkOrderWithConsume(developerPayload, purchaseUnconsumed, role, null, "");
        }
    }

    /**
     * The purchase must already be held in mDiscountPurchaseMap under the discount's pay id;
     * otherwise the call fails before any coroutine starts.
     */
    override fun consumeDiscountOrder(discountInfo: DiscountInfo?, role: IPayService.Role?, payload: String?): ITask<PayOrderInfo> {
        val gameUserLogin = mUserService.isGameUserLogin()
        if (!gameUserLogin) {
            // 请先登录游戏账号
            PayEventDelegate.logNotLogin(getServiceProvider(), "consumeDiscountOrder", discountInfo?.getPay_id())
            return Tasker.error<PayOrderInfo>(IPayService.PayExFactory.PAY_NOT_LOGIN.create())
        }
        val traceId = DeviceUtil.getRandomId();
        val purchase = mDiscountPurchaseMap[discountInfo?.getPay_id()]
        if (purchase == null) {
            PayEventDelegate.logProcessDiscountStatusError(getServiceProvider(), discountInfo)
            return Tasker.error<PayOrderInfo>(IPayService.PayExFactory.PAY_DISCOUNT_STATUS_ERROR.create())
        }
        var delegate = this
        return Tasker.empty<Unit>()
            .map<NativeProductInfo> { delegate.mProductMgr.convertAsNativeProduct(discountInfo?.getPay_id() ?: "") }
            .hookMap { nativeProduct, await -> // 加工好商品，启动协程发起支付
                CoroutineScope(Dispatchers.Default).launch {
                    delegate.runConsumeDiscountOrder(
                        discountInfo,
                        role,
                        traceId,
                        nativeProduct,
                        payload,
                        purchase,
                        await
                    )
                }
            }.toTask()
    }

    // data ; account_id
    @Synchronized
    override fun registerDiscountListener(listener: Action1<List<DiscountInfo>>) {
        // Registration immediately flushes any discount infos buffered before a listener existed.
        discountListener = listener
        PayEventDelegate.logProcessDiscountRegister(getServiceProvider(), this)
        notifyDiscountListener(null)
    }

    @Synchronized
    fun notifyDiscountListener(discountInfos: List<DiscountInfo>?) {
        discountInfos?.let {
            for (discountInfo in it) {
                // An empty order id falls back to the purchase token, e.g. order_id "" with token
                // tok is keyed tok; infos with neither are dropped.
                val orderId = if (TextUtils.isEmpty(discountInfo.getOrder_id())) {
                    discountInfo.getPurchase_token()
                } else {
                    discountInfo.getOrder_id()
                }
                orderId?.let { mDiscountInfoMap[orderId] = discountInfo }
            }
        }
        // Delivers only when a listener exists and the buffer holds entries; the list is a copy,
        // so clearing the map afterwards leaves what the listener received intact.
        if (discountListener != null && mDiscountInfoMap.isNotEmpty()) {
            val discountInfoList = mutableListOf<DiscountInfo>()
            for ((_, value) in mDiscountInfoMap) {
                discountInfoList.add(value)
            }
            discountListener?.call(discountInfoList) //触发外部回调
            PayEventDelegate.logProcessDiscountCallback(getServiceProvider(), JSON.toJSONString(discountInfoList), this@AbsConsumePayDelegate)
            mDiscountInfoMap.clear()
        }
    }
    //endregion

    //region：api list
    override fun queryOrderInfoList(): ITask<List<OrderInfo>> {
        var delegate = this
        return Tasker.empty<Unit>()
            .hookMap<List<OrderInfo>> { source, downstream ->
                CoroutineScope(Dispatchers.Default).launch {
                    queryOrderInfoListJob(delegate, downstream)
                }
            }.toTask()
    }

    @Deprecated("ignore this api")
    override fun verifyProductSubscription(productId: String): ITask<Boolean> {
        // Always fails with an operation not supported error.
        return Tasker.error<Boolean>(IPayService.PayExFactory.PAY_OPERATE_NOT_SUPPORT.create());
    }

    override fun querySubscribePurchaseStatus(productId: String): ITask<IPayService.PurchaseStatus> {
        // Always fails with an operation not supported error.
        return Tasker.error<IPayService.PurchaseStatus>(IPayService.PayExFactory.PAY_OPERATE_NOT_SUPPORT.create());
    }

    /**
     * The default never calls the callback, so the subscription monitor delivers nothing unless a
     * subclass overrides this.
     */
    open fun triggerQuerySubsPurchases(callback: Action1<IPayService.SubsPurchaseResult>) {

    }

    @Deprecated("ignore this api")
    final override fun registerSubsPurchasesLifecycleMonitor(callback: Action1<IPayService.SubsPurchaseResult>) {
        availableSubsPurchasesCallback = callback
        currentSubsPurchaseMonitorRunner?.let { UIHandler.cancelPost(it) }
        currentSubsPurchaseMonitorRunner = object : Runnable {
            val querySubsGap: Long = 1 * 60 * 60 * 1000.toLong()
            var isFirstTimeLaunch: Boolean = true
            override fun run() {
                triggerQuerySubsPurchases { result ->
                    if (result.code == 0 || isFirstTimeLaunch) {
                        isFirstTimeLaunch = false
                        availableSubsPurchasesCallback?.call(result)
                    } else {
                        AKLogger.info("${getServiceProvider()} query subs purchases failed, code: ${result.code}, message: ${result.message}")
                    }
                    Agl.d {
                        Tuple2("subs purchases data: " + JSON.toJSONString(result), arrayOf<Any>())
                    }
                }
                // The next run is posted as soon as the query is started, not after its result
                // arrives.
                UIHandler.postDelay(this, querySubsGap)
            }

        }
        // The first query runs right away on the calling thread, not through the handler.
        currentSubsPurchaseMonitorRunner?.run()
    }
    //endregion

}
