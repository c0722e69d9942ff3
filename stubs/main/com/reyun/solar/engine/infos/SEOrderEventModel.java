package com.reyun.solar.engine.infos;

/**
 * Stand-in for SolarEngine's order event (not served by any registry); the app fills it by field
 * name from its order info.
 */
public class SEOrderEventModel extends SEBaseEventModel {
    public String orderId;
    public String status;
    public double payAmount;
    public String currencyType;
    public String payType;
}
