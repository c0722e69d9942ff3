package com.dc.angry.api.bean.service.pay.data;

import java.util.Objects;

/**
 * A paid order that has not been consumed yet, as listed by ISocialPayService
 * .getUnconsumedOrdersInfo(). Only the fields the dianchu pay UI reads are kept. Equality covers
 * every field, because the UI removes a consumed order from its list with List.remove.
 */
public class OrderInfo {
    private String order_id;
    private String product_id;
    /**
     * Pay channel name; it selects the ISocialPayService that consumes the order.
     */
    private String provider;
    /**
     * Display price text.
     */
    private String price;
    /**
     * Creation time in epoch seconds.
     */
    private long create_order_time;

    public OrderInfo() {
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public long getCreate_order_time() {
        return create_order_time;
    }

    public void setCreate_order_time(long create_order_time) {
        this.create_order_time = create_order_time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OrderInfo)) return false;
        OrderInfo that = (OrderInfo) o;
        return create_order_time == that.create_order_time
                && Objects.equals(order_id, that.order_id)
                && Objects.equals(product_id, that.product_id)
                && Objects.equals(provider, that.provider)
                && Objects.equals(price, that.price);
    }

    @Override
    public int hashCode() {
        return Objects.hash(order_id, product_id, provider, price, create_order_time);
    }
}
