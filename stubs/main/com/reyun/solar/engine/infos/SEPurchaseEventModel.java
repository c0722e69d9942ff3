package com.reyun.solar.engine.infos;

/**
 * Stand-in for SolarEngine's purchase event (not served by any registry); the app fills it by
 * field name from its purchase info.
 */
public class SEPurchaseEventModel extends SEBaseEventModel {
    public String orderId;
    public String productId;
    public String productName;
    public int productNum;
    public double payAmount;
    public String currencyType;
    public String payType;
    public int payStatus;
    public String failReason;
}
