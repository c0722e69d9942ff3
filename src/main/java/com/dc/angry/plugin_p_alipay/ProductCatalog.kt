package com.dc.angry.plugin_p_alipay

import com.dc.angry.abstraction.abs.pay.AbsProductManager
import com.dc.angry.api.bean.pay.ProductItem

/**
 * Alipay's products: the configured product_map only, as Alipay reports no store prices.
 */
class ProductCatalog(productMap: Map<String, ProductItem>) : AbsProductManager(productMap) {
    override fun onChildPrepare() {
    }
}
