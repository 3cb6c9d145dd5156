/*
 * One sentence of a reading passage: its sentence id, the English text and its Vietnamese
 * translation, set through the constructor. Read holds a list of these and is Serializable, so
 * this class is too.
 */
package com.torradex.models.read;

import java.io.Serializable;

public class ReadContent implements Serializable {
    private int id;
    private String english;
    private String vietnamese;

    public ReadContent(int id, String english, String vietnamese) {
        this.id = id;
        this.english = english;
        this.vietnamese = vietnamese;
    }

    public String getEnglish() {
        return english;
    }

    public String getVietnamese() {
        return vietnamese;
    }
}
