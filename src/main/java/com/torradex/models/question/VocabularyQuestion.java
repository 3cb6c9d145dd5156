/*
 * One vocabulary practice question: the question type id, title and description, the word it
 * tests, the choices, the origin-target pairs of a link-column question, its one-based position
 * in the practice and whether it was answered correctly. Serializable so a question can be put
 * in a fragment's Bundle and kept in a TestLesson.
 */
package com.torradex.models.question;

import com.torradex.models.Vocabulary;
import com.torradex.models.practice.LCInput;

import java.io.Serializable;
import java.util.ArrayList;

public class VocabularyQuestion implements Serializable {
    private String typeId;
    private String title;
    private String description;
    private Vocabulary vocabulary;
    private ArrayList<String> choices;
    private ArrayList<LCInput> lcInputs;
    private int position;
    private boolean isCorrect;

    public VocabularyQuestion(String typeId, String title, String description, Vocabulary vocabulary, ArrayList<String> choices, ArrayList<LCInput> lcInputs, int position) {
        this.typeId = typeId;
        this.title = title;
        this.description = description;
        this.vocabulary = vocabulary;
        this.choices = choices;
        this.lcInputs = lcInputs;
        this.position = position;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTitle() {
        return title;
    }

    public Vocabulary getVocabulary() {
        return vocabulary;
    }

    public ArrayList<String> getChoices() {
        return choices;
    }

    public ArrayList<LCInput> getLcInputs() {
        return lcInputs;
    }

    public boolean isCorrect() {
        return isCorrect;
    }

    public void setCorrect(boolean correct) {
        isCorrect = correct;
    }
}
