/*
 * One speaking practice: its id, the link of the theory video and the words to practise.
 * Serializable so it can travel in an Intent.
 */
package com.torradex.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Speaking implements Serializable {
    private int id;
    private String theoryUrl;
    private ArrayList<Vocabulary> vocabularies;

    public Speaking(int id, String theoryUrl, ArrayList<Vocabulary> vocabularies) {
        this.id = id;
        this.theoryUrl = theoryUrl;
        this.vocabularies = vocabularies;
    }

    public String getTheoryUrl() {
        return theoryUrl;
    }

    public ArrayList<Vocabulary> getVocabularies() {
        return vocabularies;
    }
}
