package com.dc.angry.api.interfaces.pay;

import com.dc.angry.api.bean.pay.RemoteProductItem;

/**
 * A product manager whose prices come from the pay platform (store purchases that are consumed
 * after the pay center checked them). AbsConsumeProductManager implements it.
 */
public interface IConsumeProductManager extends IProductManager {

    /** True once prices came from the cache or the platform. */
    boolean isProductUpdated();

    /** The platform's product for payId, or null. */
    RemoteProductItem getRemoteProductByPayId(String payId);

    /** The platform's product for the payId configured with productId, or null. */
    RemoteProductItem getRemoteProductByProductId(String productId);
}
