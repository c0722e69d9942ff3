/*
 * Room entity for the pay_order_info table, with one row per orderId; it is also Serializable. It
 * holds the sandbox flag, subscription status, amount, currency, pay type, payload, product and
 * quantity. The no-argument constructor leaves every field at its initializer default. The
 * six-argument constructor sets the core pricing fields, and the four-argument one delegates to
 * it. The two-argument one sets only the id and the sandbox flag.
 */
package com.dc.angry.api.bean.service.pay.data;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "pay_order_info")
public class PayOrderInfo implements Serializable {
    /**
     * The primary key must be set before the row is stored; the no-argument constructor leaves it
     * null until setOrderId runs.
     */
    @PrimaryKey
    @NonNull
    private String orderId;
    /**
     * Field initializers run before every constructor body, so fields that a constructor does not
     * assign keep these defaults. For example, quantity stays 1 and isUnconsumed stays false for
     * all four constructors.
     */
    private boolean isSandBoxPay = false;
    private int subscribeStatus = 0;
    private boolean priceFromLocalConfig = true;
    private boolean isUnconsumed = false;
    private float payAmount = 0.0f;
    private String payCurrency;
    private String payType;
    private String payload;
    private String productId;
    private int quantity = 1;

    public PayOrderInfo() {
    }

    public boolean getIsSandBoxPay() {
        return this.isSandBoxPay;
    }

    public boolean getIsUnconsumed() {
        return this.isUnconsumed;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public float getPayAmount() {
        return this.payAmount;
    }

    public String getPayCurrency() {
        return this.payCurrency;
    }

    public String getPayType() {
        return this.payType;
    }

    public String getPayload() {
        return this.payload;
    }

    public String getProductId() {
        return this.productId;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public int getSubscribeStatus() {
        return this.subscribeStatus;
    }

    public boolean isPriceFromLocalConfig() {
        return this.priceFromLocalConfig;
    }

    public void setIsSandBoxPay(boolean isSandBoxPay) {
        this.isSandBoxPay = isSandBoxPay;
    }

    public void setIsUnconsumed(boolean isUnconsumed) {
        this.isUnconsumed = isUnconsumed;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayAmount(float payAmount) {
        this.payAmount = payAmount;
    }

    public void setPayCurrency(String payCurrency) {
        this.payCurrency = payCurrency;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setPriceFromLocalConfig(boolean priceFromLocalConfig) {
        this.priceFromLocalConfig = priceFromLocalConfig;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setSubscribeStatus(int subscribeStatus) {
        this.subscribeStatus = subscribeStatus;
    }

    /**
     * Leaves payType, payload and productId null, quantity at 1 and isUnconsumed false.
     */
    public PayOrderInfo(String orderId, boolean isSandBoxPay, int subscribeStatus, float payAmount, String payCurrency, boolean priceFromLocalConfig) {
        this.orderId = orderId;
        this.isSandBoxPay = isSandBoxPay;
        this.subscribeStatus = subscribeStatus;
        this.payAmount = payAmount;
        this.payCurrency = payCurrency;
        this.priceFromLocalConfig = priceFromLocalConfig;
    }

    /**
     * Delegates with subscribeStatus 0 and priceFromLocalConfig true; ("A", false, 9.99f, "USD")
     * yields the same object as the six-argument form with those two values.
     */
    public PayOrderInfo(String orderId, boolean isSandBoxPay, float payAmount, String payCurrency) {
        this(orderId, isSandBoxPay, 0, payAmount, payCurrency, true);
    }

    /**
     * payAmount stays 0.0, payCurrency stays null and priceFromLocalConfig stays true.
     */
    public PayOrderInfo(String orderId, boolean isSandBoxPay) {
        this.orderId = orderId;
        this.isSandBoxPay = isSandBoxPay;
    }
}
