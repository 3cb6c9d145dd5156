/*
 * One meaning of a dictionary word together with its examples; a meaning stored without examples
 * gets a single placeholder Example from the dictionary parsers.
 */
package com.torradex.models.databases.dictionary;

import java.util.ArrayList;

public class Meanings {
    private String mean;
    private ArrayList<Example> examples;

    public Meanings(String mean, ArrayList<Example> examples) {
        this.mean = mean;
        this.examples = examples;
    }

    public ArrayList<Example> getExamples() {
        return examples;
    }
}
