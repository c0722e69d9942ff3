package com.dc.angry.api.bean.pay;

/**
 * A platform product keyed by payId, holding the price the platform reports. Until the platform
 * answers, AbsProductManager fills it from the configured entry. AbsConsumeProductManager caches
 * a payId to item map as JSON and reads it back with fastjson, so every field has a getter and a
 * setter and the bean keeps a no-argument constructor.
 */
public class RemoteProductItem {
    private String payId;
    private SdkProductType productType;
    /** Amount as text, e.g. "0.99". */
    private String amount;
    /** Currency code, e.g. "USD". */
    private String currency;
    /** Display price text. */
    private String price;
    /** Product name reported by the platform; when non-empty it overrides the caller's name. */
    private String name;

    public RemoteProductItem() {
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public SdkProductType getProductType() {
        return productType;
    }

    public void setProductType(SdkProductType productType) {
        this.productType = productType;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
