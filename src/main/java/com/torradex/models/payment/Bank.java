/*
 * Carries one bank's display and transfer details: its name, a link, an image link, the holder's
 * account name, number and branch, and a package name. Every value is a String that is set through
 * the constructor and can be changed through setters. Nothing here validates or formats any value.
 * Unlike Billing, this class does not implement Serializable.
 */
package com.torradex.models.payment;

public class Bank {
    private String bankName;
    private String imageBankUrl;
    private String bankUrl;
    private String accountName;
    private String accountNumber;
    private String accountBranch;
    private String packageName;

    /**
     * Parameters run bankName, bankUrl, imageBankUrl, while the fields list imageBankUrl before
     * bankUrl. Callers passing positional arguments must follow this signature, not the field
     * order, or the two links end up swapped.
     */
    public Bank(String bankName, String bankUrl, String imageBankUrl, String accountName, String accountNumber, String accountBranch, String packageName) {
        this.bankName = bankName;
        this.bankUrl = bankUrl;
        this.imageBankUrl = imageBankUrl;
        this.accountName = accountName;
        this.accountNumber = accountNumber;
        this.accountBranch = accountBranch;
        this.packageName = packageName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getImageBankUrl() {
        return imageBankUrl;
    }

    public void setImageBankUrl(String imageBankUrl) {
        this.imageBankUrl = imageBankUrl;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAccountBranch() {
        return accountBranch;
    }

    public void setAccountBranch(String accountBranch) {
        this.accountBranch = accountBranch;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getBankUrl() {
        return bankUrl;
    }

    public void setBankUrl(String bankUrl) {
        this.bankUrl = bankUrl;
    }
}
