/*
 * Serializable meaning of a word with its part-of-speech text, a selected flag and an optional
 * list of Example entries.
 */
package com.torradex.models;

import com.torradex.models.databases.dictionary.Example;

import java.io.Serializable;
import java.util.ArrayList;

public class WordExtra implements Serializable {
    private String meaning;
    private String kind;
    private boolean isSelect = false;

    /**
     * Null unless the list constructor or setExamples supplies one; the other two constructors
     * leave it unset.
     */
    private ArrayList<Example> examples;

    public WordExtra(String meaning, String kind){
        this.meaning = meaning;
        this.kind = kind;
    }

    /**
     * Stores the given list reference itself, so later changes to that list appear in getExamples.
     */
    public WordExtra(String meaning, String kind, ArrayList<Example> examples){
        this.meaning = meaning;
        this.kind = kind;
        this.examples = examples;
    }

    /**
     * Only constructor that sets the selected flag; the others leave it false.
     */
    public WordExtra(String meaning, String kind, boolean isSelect){
        this.meaning = meaning;
        this.kind = kind;
        this.isSelect = isSelect;
    }

    public ArrayList<Example> getExamples() {
        return examples;
    }

    public void setExamples(ArrayList<Example> examples) {
        this.examples = examples;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }
}
