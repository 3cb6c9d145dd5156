/*
 * Plain serializable holder that groups a reading passage's content pieces, the questions asked
 * about it and an integer count, all set through the constructor or setters.
 */
package com.torradex.models.read;

import com.torradex.models.question.ReadQuestion;

import java.io.Serializable;
import java.util.ArrayList;

public class Read implements Serializable{
    private ArrayList<ReadContent> readContents;
    private ArrayList<ReadQuestion> readQuestions;
    private int vocalCount;

    /**
     * Stores the given lists by reference, so later changes a caller makes to them show through
     * the getters; null lists are kept as null.
     */
    public Read(ArrayList<ReadContent> readContents, ArrayList<ReadQuestion> readQuestions, int vocalCount) {
        this.readContents = readContents;
        this.readQuestions = readQuestions;
        this.vocalCount = vocalCount;
    }

    public ArrayList<ReadContent> getReadContents() {
        return readContents;
    }

    public void setReadContents(ArrayList<ReadContent> readContents) {
        this.readContents = readContents;
    }

    public ArrayList<ReadQuestion> getReadQuestions() {
        return readQuestions;
    }

    public void setReadQuestions(ArrayList<ReadQuestion> readQuestions) {
        this.readQuestions = readQuestions;
    }

    public int getVocalCount() {
        return vocalCount;
    }

    public void setVocalCount(int vocalCount) {
        this.vocalCount = vocalCount;
    }
}
