/*
 * Holds three integer ad settings that start at 0 and are read and written through plain getters
 * and setters, with no check on the values stored.
 */
package com.torradex.models.ads;

public class ConfigAds {
    private int google = 0;
    private int facebookShare= 0;
    private int custom = 0;

    public ConfigAds() {

    }

    public int getGoogle() {
        return google;
    }

    public void setGoogle(int google) {
        this.google = google;
    }

    public int getFacebookShare() {
        return facebookShare;
    }

    public void setFacebookShare(int facebookShare) {
        this.facebookShare = facebookShare;
    }

    public int getCustom() {
        return custom;
    }

    public void setCustom(int custom) {
        this.custom = custom;
    }
}
