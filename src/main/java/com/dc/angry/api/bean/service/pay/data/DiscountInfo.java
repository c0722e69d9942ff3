/*
 * Plain holder for purchase details with a getter and setter per field. Only setOrder_id
 * normalizes its input: it stores an empty string for null or empty input. As a result,
 * getOrder_id returns non-null once that setter has run, while the other fields keep whatever was
 * passed, including null.
 */
package com.dc.angry.api.bean.service.pay.data;

import android.text.TextUtils;

public class DiscountInfo {
    private String order_id;
    private String pay_id;
    private String product_amount;
    private String product_name;
    private String provider;
    private long purchase_time;
    private String purchase_token;

    public String getOrder_id() {
        return this.order_id;
    }

    public String getPay_id() {
        return this.pay_id;
    }

    public String getProduct_amount() {
        return this.product_amount;
    }

    public String getProduct_name() {
        return this.product_name;
    }

    public String getProvider() {
        return this.provider;
    }

    public long getPurchase_time() {
        return this.purchase_time;
    }

    public String getPurchase_token() {
        return this.purchase_token;
    }

    public void setOrder_id(String order_id) {
        // TextUtils.isEmpty treats null and "" alike, so both end up stored as "".
        if (!TextUtils.isEmpty(order_id)) {
            this.order_id = order_id;
        } else {
            this.order_id = "";
        }
    }

    public void setPay_id(String pay_id) {
        this.pay_id = pay_id;
    }

    public void setProduct_amount(String product_amount) {
        this.product_amount = product_amount;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setPurchase_time(long purchase_time) {
        this.purchase_time = purchase_time;
    }

    public void setPurchase_token(String purchase_token) {
        this.purchase_token = purchase_token;
    }
}
