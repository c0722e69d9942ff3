package com.dc.angry.api.bean.service.pay.data;

/**
 * A pay-center reply that carries only the order id, as returned by IPayHelper.simpleCheckOrder.
 * The field keeps the pay center's JSON key, order_id.
 */
public class OrderIdOnly {
    private String order_id;

    public OrderIdOnly() {
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }
}
