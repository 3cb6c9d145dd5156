/*
 * One VIP package offered for sale: its id, the store key (namespace id) used as the in-app
 * purchase sku, a title, a price, the period it lasts, an average price, an old price (null when
 * there is no discount to show), a best-sale flag and a list of detail lines. It travels between
 * screens in an Intent, so it is Serializable.
 */
package com.torradex.models.payment;

import java.io.Serializable;
import java.util.ArrayList;

public class Package implements Serializable {
    private int packageId;
    private String key;
    private String title;
    private String price;
    private String period;
    private String avgPrice;
    private String oldPrice;
    private boolean bestSale;
    private ArrayList<String> details;

    public Package(int packageId, String key, String title, String price, String period, String avgPrice, String oldPrice, boolean bestSale, ArrayList<String> details) {
        this.packageId = packageId;
        this.key = key;
        this.title = title;
        this.price = price;
        this.period = period;
        this.avgPrice = avgPrice;
        this.oldPrice = oldPrice;
        this.bestSale = bestSale;
        this.details = details;
    }

    public int getPackageId() {
        return packageId;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getPeriod() {
        return period;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public boolean isBestSale() {
        return bestSale;
    }
}
