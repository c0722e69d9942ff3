/*
 * Builds two product tables from the configuration map passed to the constructor: configured items
 * keyed by product id, and remote price items keyed by pay id. The remote table starts with prices
 * derived from the configuration, and subclasses replace them with platform data. Lookups join the
 * two tables through each product's pay id. onPrepare runs injection, seeding and the subclass
 * hook once, in that order.
 */
package com.dc.angry.abstraction.abs.pay

import android.text.TextUtils
import com.dc.angry.abstraction.InjectUtil
import com.dc.angry.api.bean.pay.NativeProductInfo
import com.dc.angry.api.bean.pay.ProductItem
import com.dc.angry.api.bean.pay.ProductLocalizePrice
import com.dc.angry.api.bean.pay.RemoteProductItem
import com.dc.angry.api.bean.pay.SdkProductType
import com.dc.angry.api.interfaces.pay.IProductManager
import com.dc.angry.api.service.external.IPayService
import java.util.concurrent.ConcurrentHashMap

abstract class AbsProductManager(private val mProductMap: Map<String, ProductItem>) :
    IProductManager {
    private var isInitialized = false
    val configureProductMap = ConcurrentHashMap<String, ProductItem>()
    val remoteProductMap = ConcurrentHashMap<String, RemoteProductItem>()

    abstract fun onChildPrepare()

    /**
     * Skips products without a pay id, so they appear in neither table. Because an entry is added
     * only when the pay id is absent, several product ids sharing a pay id get one remote entry,
     * built from whichever is iterated first.
     */
    private fun updateProductsFromConfig() {
        for (item in mProductMap) {
            val id = item.key
            val product = item.value
            val payId = product.getPayId()
            if (TextUtils.isEmpty(payId)) {
                continue
            }
            configureProductMap[id] = product
            if (remoteProductMap[payId] == null) {
                remoteProductMap[payId] = RemoteProductItem().apply {
                    this.setPayId(payId)
                    // The product type integer is used as an ordinal index into SdkProductType; a
                    // value out of range throws.
                    this.productType = SdkProductType.values()[product.getProduct_type()]
                    // Configured remote amount and currency are used only when both are present;
                    // otherwise both come from the base amount and currency.
                    if (TextUtils.isEmpty(product.getRemote_amount())
                        || TextUtils.isEmpty(product.getRemote_currency())
                    ) {
                        this.setAmount(product.getAmount().toString())
                        this.setCurrency(product.getCurrency())
                    } else {
                        this.setAmount(product.getRemote_amount())
                        this.setCurrency(product.getRemote_currency())
                    }
                    if (TextUtils.isEmpty(product.getShow_amount())) {
                        // With no display amount, the price is the currency and amount joined
                        // together, for example "USD" and "4.99" give "USD4.99".
                        this.setPrice(this.getCurrency() + this.getAmount())
                    } else {
                        this.setPrice(product.getShow_amount())
                    }
                }
            }
        }
    }

    @Deprecated("map native product info from pay id is unreliable, because pay id may map to multiple product id!")
    override fun convertAsNativeProduct(payId: String): NativeProductInfo? {
        // Returns the first matching product id in the map's iteration order, which
        // ConcurrentHashMap does not define.
        for (item in configureProductMap) {
            val key = item.key
            val providerProductItem = item.value
            if (providerProductItem.getPayId() == payId) {
                val product = IPayService.ClientProduct().apply {
                    this.productId = key
                    this.productName = "unreliable"
                }
                return convertAsNativeProduct(product)
            }
        }
        return null
    }

    override fun convertAsNativeProduct(product: IPayService.ClientProduct): NativeProductInfo {
        val item = configureProductMap[product.productId]
        val remoteItem = remoteProductMap[item?.getPayId() ?: "NOT_EXIST"]
        // Throws the parameter error with code 809002 when the product id is unknown or its pay id
        // has no remote item.
        if (item == null || remoteItem == null) {
            throw IPayService.PayExFactory.PAY_PARAM_ERROR.create(
                null,
                809002,
                "传入的商品id：${product.productId}"
            )
        }
        return NativeProductInfo().apply {
            this.productId = product.productId
            // The name set here is the caller's name, but a non-empty remote name below replaces
            // it.
            if (!TextUtils.isEmpty(product.productName)) {
                this.productName = product.productName
            }
            this.configPayId = item.getPayId()
            this.configAmount = item.getAmount()
            this.configCurrency = item.getCurrency()
            this.productType = SdkProductType.values()[item.getProduct_type()]
            this.remoteAmount = remoteItem.getAmount()
            this.remoteCurrency = remoteItem.getCurrency()
            this.remotePrice = remoteItem.getPrice()
            if (!TextUtils.isEmpty(remoteItem.getName())) {
                this.productName = remoteItem.getName()
            }

        }
    }

    override fun getPayIdList(): ArrayList<String> {
        // Both list getters return copies of the current keys.
        return ArrayList(remoteProductMap.keys)
    }

    override fun getProductIdList(): MutableList<String> {
        return ArrayList(configureProductMap.keys)
    }

    private fun convertAsLocalizeProduct(productId: String): ProductLocalizePrice? {
        val providerProduct = configureProductMap[productId] ?: return null
        return ProductLocalizePrice().apply {
            this.productId = productId
            val remoteItem =
                remoteProductMap[providerProduct.getPayId()] ?: return null
            this.amount = remoteItem.getAmount()
            this.currency = remoteItem.getCurrency()
            this.price = remoteItem.getPrice()
        }
    }

    /**
     * Unknown or unpriced ids are skipped, so the result keeps the input order but may be shorter
     * than the input.
     */
    override fun getProductLocalizePrice(productIds: MutableList<String>): MutableList<ProductLocalizePrice> {
        val nativeProducts = ArrayList<ProductLocalizePrice>()
        for (productId in productIds) {
            convertAsLocalizeProduct(productId)?.let {
                nativeProducts.add(it)
            }
        }
        return nativeProducts
    }

    override fun getProductPayId(productId: String): String? {
        val product = configureProductMap[productId]
        return product?.let {
            return product.getPayId()
        }
    }

    /**
     * Injection comes first because onChildPrepare uses injected services, and seeding comes
     * before the hook so its cache check sees the configured pay ids.
     */
    final override fun onPrepare() {
        if (isInitialized) {
            return
        }
        InjectUtil.inject(this)
        updateProductsFromConfig()
        onChildPrepare()
        isInitialized = true
    }
}
