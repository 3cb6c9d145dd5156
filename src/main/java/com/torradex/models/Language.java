/*
 * One country/language choice: the country id, the country code used for the flag, the language
 * code compared with the device locale and a display name, plus the localized id the server uses
 * for it. The localized id is null until setLocalizedId is called.
 */
package com.torradex.models;

public class Language {
    private String id;
    private String countryCode;
    private String languageCode;
    private String name;
    private String localizedId;

    public Language(String id, String countryCode, String languageCode, String name) {
        this.id = id;
        this.countryCode = countryCode;
        this.languageCode = languageCode;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getName() {
        return name;
    }

    public String getLocalizedId() {
        return localizedId;
    }

    public void setLocalizedId(String localizedId) {
        this.localizedId = localizedId;
    }
}
