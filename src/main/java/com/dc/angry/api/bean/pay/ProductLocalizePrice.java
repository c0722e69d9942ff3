package com.dc.angry.api.bean.pay;

/**
 * The localized price of one product, as returned by IPayService.getProductLocalizePrice. The
 * fields are public because callers read them directly (PayDialog reads {@code price.price}).
 */
public class ProductLocalizePrice {
    /** The game's product id this price belongs to. */
    public String productId;
    /** Amount as text, e.g. "0.99". */
    public String amount;
    /** Currency code, e.g. "USD". */
    public String currency;
    /** Display price text, e.g. "USD0.99". */
    public String price;

    public ProductLocalizePrice() {
    }
}
