package com.dc.angry.api.bean.pay;

/**
 * A configured product of a pay plugin's product_map, keyed there by the game's productId.
 * fastjson fills it from the config, so every field has a getter and a setter.
 */
public class ProductItem {
    /** The platform product id. */
    private String payId;
    /** Index into SdkProductType. */
    private int product_type;
    private float amount;
    private String currency;
    /** The platform's amount and currency when known; empty means the configured ones. */
    private String remote_amount;
    private String remote_currency;
    /** Display price text; empty means currency and amount. */
    private String show_amount;

    public ProductItem() {
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public int getProduct_type() {
        return product_type;
    }

    public void setProduct_type(int product_type) {
        this.product_type = product_type;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getRemote_amount() {
        return remote_amount;
    }

    public void setRemote_amount(String remote_amount) {
        this.remote_amount = remote_amount;
    }

    public String getRemote_currency() {
        return remote_currency;
    }

    public void setRemote_currency(String remote_currency) {
        this.remote_currency = remote_currency;
    }

    public String getShow_amount() {
        return show_amount;
    }

    public void setShow_amount(String show_amount) {
        this.show_amount = show_amount;
    }
}
