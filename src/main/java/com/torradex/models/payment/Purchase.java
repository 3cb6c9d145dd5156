/*
 * The result of one Google Play purchase as handed back by BillingUtils: the purchase token, the
 * order id, the original JSON, the signature and the purchase time in milliseconds.
 */
package com.torradex.models.payment;

public class Purchase {
    private String token;
    private String orderId;
    private String originalJson;
    private String signature;
    private long purchaseTime;

    public Purchase(String token, String orderId, String originalJson, String signature, long purchaseTime) {
        this.token = token;
        this.orderId = orderId;
        this.originalJson = originalJson;
        this.signature = signature;
        this.purchaseTime = purchaseTime;
    }

    public String getToken() {
        return token;
    }
}
