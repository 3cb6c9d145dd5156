/*
 * Bundles a sale offer's title and time text, a hotline string, a list of benefit strings and a
 * list of Package items into one Serializable object. The constructor stores the given lists by
 * reference, and the getters return those same lists. Edits a caller makes to a list after
 * construction are therefore seen here.
 */
package com.torradex.models.payment;

import java.io.Serializable;
import java.util.ArrayList;

public class Billing implements Serializable {
    private String saleOffTitle;
    /**
     * Kept as plain text, so no date parsing or time comparison happens in this class.
     */
    private String saleOffTime;
    private String hotline;
    private ArrayList<String> benefits;
    private ArrayList<Package> packages;


    public Billing(String saleOffTitle, String saleOffTime, String hotline, ArrayList<String> benefits, ArrayList<Package> packages) {
        this.saleOffTitle = saleOffTitle;
        this.saleOffTime = saleOffTime;
        this.hotline = hotline;
        this.benefits = benefits;
        this.packages = packages;
    }

    public String getSaleOffTitle() {
        return saleOffTitle;
    }

    public void setSaleOffTitle(String saleOffTitle) {
        this.saleOffTitle = saleOffTitle;
    }

    public String getSaleOffTime() {
        return saleOffTime;
    }

    public void setSaleOffTime(String saleOffTime) {
        this.saleOffTime = saleOffTime;
    }

    public String getHotline() {
        return hotline;
    }

    public void setHotline(String hotline) {
        this.hotline = hotline;
    }

    public ArrayList<String> getBenefits() {
        return benefits;
    }

    public void setBenefits(ArrayList<String> benefits) {
        this.benefits = benefits;
    }

    public ArrayList<Package> getPackages() {
        return packages;
    }

    public void setPackages(ArrayList<Package> packages) {
        this.packages = packages;
    }
}
