/*
 * One way to pay for a package: the method's id, its code and its display title, set through the
 * constructor.
 */
package com.torradex.models.payment;

public class PaymentMethod {
    private int methodId;
    private String code;
    private String title;

    public PaymentMethod(int methodId, String code, String title) {
        this.methodId = methodId;
        this.code = code;
        this.title = title;
    }
}
