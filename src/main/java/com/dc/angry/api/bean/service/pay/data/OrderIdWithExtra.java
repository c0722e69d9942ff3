package com.dc.angry.api.bean.service.pay.data;

/**
 * The pay center's reply to IPayHelper.createOrder: the new order id plus the channel data the
 * platform SDK needs to start paying. extra is kept as JSON text; the pay delegates parse it
 * themselves (WeChat reads sp_mch_id, prepayId, nonce, timestamp and sign; Alipay reads
 * order_info).
 */
public class OrderIdWithExtra extends OrderIdOnly {
    /**
     * JSON text. When the pay center sends an object here, fastjson stores its JSON text.
     */
    private String extra;

    public OrderIdWithExtra() {
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
