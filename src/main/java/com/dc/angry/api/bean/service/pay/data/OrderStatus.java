package com.dc.angry.api.bean.service.pay.data;

/**
 * The pay center's answer to IPayHelper.queryOrderStatus(orderId, status): the order and the
 * status it is in. Field names follow the pay center's snake_case keys, as in OrderInfo.
 */
public class OrderStatus {
    private String order_id;
    private String status;

    public OrderStatus() {
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
