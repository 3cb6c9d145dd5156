/*
 * One payment package: its id, title, price, where it can be used, its detail lines and the
 * payment methods it accepts, plus a highlight flag that the parser sets for the third package
 * only. Lists are stored by reference.
 */
package com.torradex.models.payment;

import java.util.ArrayList;

public class PaymentPackage {
    private int packageId;
    private String title;
    private String price;
    private String usedIn;
    private ArrayList<String> details;
    private ArrayList<PaymentMethod> methods;
    private boolean highlight;

    public PaymentPackage(int packageId, String title, String price, String usedIn, ArrayList<String> details, ArrayList<PaymentMethod> methods, boolean highlight) {
        this.packageId = packageId;
        this.title = title;
        this.price = price;
        this.usedIn = usedIn;
        this.details = details;
        this.methods = methods;
        this.highlight = highlight;
    }
}
