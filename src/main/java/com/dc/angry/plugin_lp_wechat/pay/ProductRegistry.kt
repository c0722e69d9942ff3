package com.dc.angry.plugin_lp_wechat.pay

import com.dc.angry.abstraction.abs.pay.AbsProductManager
import com.dc.angry.api.bean.pay.ProductItem

/**
 * WeChat's products: the configured product_map only, as WeChat reports no store prices.
 */
class ProductRegistry(productMap: Map<String, ProductItem>) : AbsProductManager(productMap) {
    override fun onChildPrepare() {
    }
}
