package com.dc.angry.api.bean.pay;

/**
 * A product as the pay flow uses it: the caller's productId joined with its configured entry
 * (config* fields, from the plugin's product_map) and the price the platform reported (remote*
 * fields). AbsProductManager.convertAsNativeProduct builds it; the pay delegates read it to create
 * the order and to fill PayOrderInfo when the platform reports no amount or currency.
 */
public class NativeProductInfo {
    /** The productId the game passed in. */
    private String productId;
    /** Display name; a non-empty name from the platform replaces the caller's one. */
    private String productName;
    /** The platform product id (payId) from the configured entry. */
    private String configPayId;
    /** Configured amount. */
    private float configAmount;
    /** Configured currency. */
    private String configCurrency;
    private SdkProductType productType;
    /** Amount reported by the platform, or the configured value while none has arrived. */
    private String remoteAmount;
    private String remoteCurrency;
    /** Display price text reported by the platform. */
    private String remotePrice;

    public NativeProductInfo() {
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getConfigPayId() {
        return configPayId;
    }

    public void setConfigPayId(String configPayId) {
        this.configPayId = configPayId;
    }

    public float getConfigAmount() {
        return configAmount;
    }

    public void setConfigAmount(float configAmount) {
        this.configAmount = configAmount;
    }

    public String getConfigCurrency() {
        return configCurrency;
    }

    public void setConfigCurrency(String configCurrency) {
        this.configCurrency = configCurrency;
    }

    public SdkProductType getProductType() {
        return productType;
    }

    public void setProductType(SdkProductType productType) {
        this.productType = productType;
    }

    public String getRemoteAmount() {
        return remoteAmount;
    }

    public void setRemoteAmount(String remoteAmount) {
        this.remoteAmount = remoteAmount;
    }

    public String getRemoteCurrency() {
        return remoteCurrency;
    }

    public void setRemoteCurrency(String remoteCurrency) {
        this.remoteCurrency = remoteCurrency;
    }

    public String getRemotePrice() {
        return remotePrice;
    }

    public void setRemotePrice(String remotePrice) {
        this.remotePrice = remotePrice;
    }
}
