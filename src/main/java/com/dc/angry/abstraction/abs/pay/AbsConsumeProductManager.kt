/*
 * Keeps a provider's remote product prices in step with the platform, using a locally cached copy
 * until fresh platform data arrives. onChildPrepare subscribes to activity lifecycle events and
 * gateway connection events, then loads the cache; a self-rescheduling runnable keeps calling the
 * subclass's platform update every 30 seconds until remote data has been applied. Both the cache
 * load and platform results go through updateProductFromRemote, which sets productUpdateFlag (0
 * none, 1 from cache, 2 from platform). After each accepted update the prices are reported through
 * the pay helper, or held until the gateway connects.
 */
package com.dc.angry.abstraction.abs.pay

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.dc.angry.abstraction.InjectSer
import com.dc.angry.abstraction.impl.log.operator.PayEventDelegate
import com.dc.angry.api.bean.pay.ProductItem
import com.dc.angry.api.bean.pay.RemoteProductItem
import com.dc.angry.api.interfaces.gateway.IGatewayNetworkChangeListener
import com.dc.angry.api.interfaces.pay.IConsumeProductManager
import com.dc.angry.api.service.helper.IPayHelper
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.api.service.internal.IGatewayInnerService
import com.dc.angry.utils.common.MapUtils
import com.dc.angry.utils.common.PriceUtil
import com.dc.angry.utils.common.TypeUtil
import com.dc.angry.utils.common.UIHandler
import com.dc.angry.utils.log.Agl
import com.dc.angry.utils.sp.PreferManager
import com.dc.angry.utils.time.SingleThread
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

abstract class AbsConsumeProductManager(productMap: Map<String, ProductItem>) :
    AbsProductManager(productMap), IConsumeProductManager {

    private var noUpdateFlag = 0
    private var waitSendDirtyData = false
    private val updateFromLocalFlag = noUpdateFlag + 1
    private val updateFromRemoteFlag = noUpdateFlag + 2
    private var productUpdateFlag = noUpdateFlag
    private var lastActivityOnStopTime = System.currentTimeMillis()
    /**
     * 30 minutes in milliseconds; a longer gap between an activity stop and the next start
     * discards platform data and refreshes it.
     */
    private val productExpiredTime = 30 * 60 * 1000
    /**
     * 30 seconds between retries of the platform update.
     */
    private val productRetrieveTime = (30 * 1000).toLong()
    /**
     * Checked by startUpdateProduct but never set in this class.
     */
    val isProductUpdating = AtomicBoolean(false)

    @InjectSer(path = "helper/pay")
    lateinit var mPayHelper: IPayHelper

    @InjectSer
    lateinit var mAndroidService: IAndroidService

    @InjectSer
    lateinit var mGatewayInnerService: IGatewayInnerService

    abstract fun getServiceProvider(): String

    private fun getRemoteProductItemsCacheKey(): String {
        return "REMOTE_PRODUCT_${getServiceProvider()}"
    }

    /**
     * Does nothing once platform prices are applied or while an update is flagged as running.
     */
    private fun startUpdateProduct() {
        if (isProductUpdatedFromPlatform()) {
            return
        }
        if (isProductUpdating.get()) {
            return
        }
        startUpdateProductFromPlatform()
    }

    abstract fun startUpdateProductFromPlatform()

    private fun clearCachedRemoteProducts() {
        PreferManager.remove(getRemoteProductItemsCacheKey(), "")
    }

    /**
     * Only logs the outcome; it does not touch productUpdateFlag or the product maps.
     */
    fun updateProductFormPlatformStatus(
        platform: String,
        status: Boolean,
        remoteProductItem: ArrayList<RemoteProductItem>
    ) {
        if (status) {
            PayEventDelegate.logProductFormPlatformSuccess(platform, remoteProductItem)
        } else {
            PayEventDelegate.logProductFormPlatformFailed(platform, remoteProductItem)
        }
    }

    // Retries the platform update periodically until remote prices have been received
    private val remoteProductsRetrieverRunner = object : Runnable {
        // Removing any pending post first means repeated runs from lifecycle events keep at most
        // one retry queued. The retry chain ends only when the flag reaches the platform state.
        override fun run() {
            UIHandler.cancelPost(this)
            if (!isProductUpdatedFromPlatform()) {
                Agl.d("%s, update localize product info start", "trace_1000")
                startUpdateProduct()
                UIHandler.postDelay(this, productRetrieveTime)
            }
        }
    }

    private fun isProductUpdatedFromPlatform(): Boolean {
        return productUpdateFlag == updateFromRemoteFlag
    }

    /**
     * Runs on a worker thread. A parse failure overwrites the cached entry with an empty string,
     * so the next read returns early.
     */
    private fun readProductsFromCache() {
        UIHandler.runOnSubThread {
            val json = PreferManager.get(getRemoteProductItemsCacheKey(), "")
            if (TextUtils.isEmpty(json)) {
                return@runOnSubThread
            }
            var items: LinkedHashMap<String, RemoteProductItem>? = null
            try {
                items = JSON.parseObject(
                    json,
                    TypeUtil.createPType(
                        LinkedHashMap::class.java,
                        String::class.java,
                        RemoteProductItem::class.java
                    )
                )
            } catch (e: Exception) {
                PreferManager.set(getRemoteProductItemsCacheKey(), "")
                e.printStackTrace()
            }
            items?.let {
                if (it.isEmpty()) {
                    return@runOnSubThread
                }
                // Cached pay ids that are not in remoteProductMap mean the cache no longer matches
                // the configuration, so it is dropped. Together with the size check in
                // updateProductFromRemote, only a key set equal to the configured one is applied.
                val diffSet = HashSet(it.keys)
                diffSet.removeAll(remoteProductMap.keys)
                if (diffSet.isEmpty()) {
                    updateProductFromRemote(it, true)
                } else {
                    clearCachedRemoteProducts()
                }
            }
        }
    }

    private fun saveRemoteProductsToCache() {
        if (remoteProductMap.size > 0) {
            UIHandler.runOnSubThread {
                PreferManager.set(getRemoteProductItemsCacheKey(), MapUtils.toJsonString(remoteProductMap))
            }
        }
    }

    /**
     * Synchronized because both the cache thread and platform callbacks call it. Results whose
     * size differs from remoteProductMap are ignored; for example, three configured pay ids and
     * two returned items change nothing.
     */
    @Synchronized
    fun updateProductFromRemote(products: Map<String, RemoteProductItem>, isFromCache: Boolean) {
        if (products.isEmpty()) {
            return
        }
        if (products.size != remoteProductMap.size) {
            return
        }
        // Cache data applies only before any update. Once platform data (flag 2) or earlier cache
        // data (flag 1) is in place, a cache result returns here without reporting.
        if (isFromCache && productUpdateFlag == noUpdateFlag) {
            productUpdateFlag = updateFromLocalFlag
            remoteProductMap.clear()
            remoteProductMap.putAll(products)
            Agl.d(
                "%s, read product from local, provider: %s",
                "trace_1998",
                getServiceProvider()
            )
        } else if (!isFromCache) {
            productUpdateFlag = updateFromRemoteFlag
            remoteProductMap.clear()
            remoteProductMap.putAll(products)
            // Only platform data is written back to the cache.
            this@AbsConsumeProductManager.saveRemoteProductsToCache()
            Agl.d(
                "%s, get product from remote, provider: %s",
                "trace_1999",
                getServiceProvider()
            )
        } else {
            return
        }
        if (mGatewayInnerService.isGatewayPrepared()) {
            sendDirtyOrderData(UPDATE_SP_GET_PLATFORM_PRICE_SUCCESS)
        } else {
            // Deferred until the gateway monitor registered in onChildPrepare reports a
            // connection.
            waitSendDirtyData = true
        }
    }

    private fun sendDirtyOrderData(type: String) {
        mPayHelper.sendLocalizationPriceDirtyDatum(
            getServiceProvider(),
            Collections.unmodifiableMap(remoteProductMap),
            type
        )
        waitSendDirtyData = false
    }

    /**
     * Pairs with resumeAfterConnected: the returned runnable resumes cont with failedData after
     * 15000 ms. The shared AtomicBoolean makes sure whichever side runs first is the only one that
     * resumes cont.
     */
    fun <T> addConnectTimeoutAction(
        resumed: AtomicBoolean,
        cont: Continuation<in T>,
        failedData: T
    ): Runnable {
        val run = Runnable {
            if (!resumed.compareAndSet(false, true)) {
                return@Runnable
            }
            cont.resume(failedData)
        }
        SingleThread.asyncWait(15000L, run)
        return run
    }

    fun <T> resumeAfterConnected(
        resumed: AtomicBoolean,
        cont: Continuation<in T>,
        data: T,
        runnable: Runnable
    ) {
        if (!resumed.compareAndSet(false, true)) {
            return
        }
        cont.resume(data)
        // Removes the pending timeout once the real result has been delivered.
        SingleThread.cancel(runnable)
    }

    override fun onChildPrepare() {
        mAndroidService.getLifeCycle().onStart.subscribe {
            // lastActivityOnStopTime starts at construction time, so a first start more than 30
            // minutes after construction also resets the flag.
            if (System.currentTimeMillis() - lastActivityOnStopTime > productExpiredTime) {
                productUpdateFlag = noUpdateFlag
                remoteProductsRetrieverRunner.run()
            }
        }
        mAndroidService.getLifeCycle().onCreate.subscribe {
            remoteProductsRetrieverRunner.run()
        }

        mAndroidService.getLifeCycle().onStop.subscribe {
            lastActivityOnStopTime = System.currentTimeMillis()
        }

        mGatewayInnerService.registerGatewayMonitor(object :
            IGatewayNetworkChangeListener.DefaultGatewayTcpMonitor() {
            override fun onConnected() {
                if (waitSendDirtyData) {
                    sendDirtyOrderData(UPDATE_SP_GATEWAY_CONNECT_SUCCESS)
                }
            }
        })
        // Runs after the subscriptions are in place, so a cache hit that finds the gateway not yet
        // prepared is sent on connection.
        readProductsFromCache()
    }

    /**
     * Converts micro units to a price, for example "4990000" to 4.99 before formatting. An empty
     * or non-numeric string gives null.
     */
    fun microAmount2Amount(microAmount: String): String? {
        return if (TextUtils.isEmpty(microAmount)) {
            null
        } else {
            try {
                PriceUtil.price(microAmount.toDouble() / 1000000)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    fun microAmount2Amount(microAmount: Double): String {
        return PriceUtil.price(microAmount / 1000000)
    }

    /**
     * Converts hundredths, for example 499 to 4.99 before formatting.
     */
    fun miniAmount2Amount(miniAmount: Double): String {
        return PriceUtil.price(miniAmount / 100)
    }

    override fun isProductUpdated(): Boolean {
        // True for both cached and platform data.
        return productUpdateFlag > noUpdateFlag
    }

    companion object {
        const val UPDATE_SP_GET_PLATFORM_PRICE_SUCCESS = "get_platform_price_success"
        const val UPDATE_SP_GATEWAY_CONNECT_SUCCESS = "gateway_connect_success"
    }

    override fun getRemoteProductByPayId(payId: String): RemoteProductItem? {
        return remoteProductMap[payId]
    }

    override fun getRemoteProductByProductId(productId: String): RemoteProductItem? {
        // A product id with no configuration falls back to a placeholder key, which avoids handing
        // null to ConcurrentHashMap.get.
        return remoteProductMap[configureProductMap[productId]?.getPayId() ?: "NOT_EXIST"]
    }

    fun getRemoteProducts(): Map<String, RemoteProductItem> {
        // Returns a copy, so callers cannot change the shared map.
        return HashMap(remoteProductMap)
    }
}
