package com.dc.angry.api.interfaces.pay;

import com.dc.angry.api.bean.pay.NativeProductInfo;
import com.dc.angry.api.bean.pay.ProductLocalizePrice;
import com.dc.angry.api.service.external.IPayService;

import java.util.List;

/**
 * Maps the game's product ids to the pay platform's products (payIds) and their prices. Several
 * productIds may share one payId. AbsProductManager implements it; pay delegates and IPayHelper
 * use it.
 */
public interface IProductManager {

    /** Loads the configured products. Safe to call more than once. */
    void onPrepare();

    /**
     * Builds the native product for the first productId configured with this payId, or null if
     * none is.
     *
     * @deprecated one payId may map to several productIds, so the result may not be the product
     * that was bought.
     */
    @Deprecated
    NativeProductInfo convertAsNativeProduct(String payId);

    /**
     * Builds the native product for a client product. Throws a PayEx (PAY_PARAM_ERROR) when the
     * product is not configured.
     */
    NativeProductInfo convertAsNativeProduct(IPayService.ClientProduct product);

    /** Every known payId. */
    List<String> getPayIdList();

    /** Every configured productId. */
    List<String> getProductIdList();

    /** Prices for the given productIds; unknown ids are skipped. */
    List<ProductLocalizePrice> getProductLocalizePrice(List<String> productIds);

    /** The payId configured for productId, or null if the productId is unknown. */
    String getProductPayId(String productId);
}
