package com.dc.angry.abstraction.impl.pay;

/**
 * What the pay center checks of a platform purchase: the platform's product (pay id), the
 * signed receipt and its signature, and the payload given at purchase (the pay center's order id).
 */
public class PurchaseResult {
    private final String payId;
    private final String signature;
    private final String receipt;
    private final String developerPayload;

    public PurchaseResult(String payId, String signature, String receipt, String developerPayload) {
        this.payId = payId;
        this.signature = signature;
        this.receipt = receipt;
        this.developerPayload = developerPayload;
    }

    public String getPayId() {
        return payId;
    }

    public String getSignature() {
        return signature;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
