/*
 * One grammar practice question: its id, the question type id and type title, the question
 * sentence, the choices, the single correct answer, the list of accepted answers, the
 * origin-target pairs of a link-column question and whether it was answered right.
 * Serializable so a question can be put in a fragment's Bundle and kept in a Grammar.
 */
package com.torradex.models.question;

import com.torradex.models.practice.LCInput;

import java.io.Serializable;
import java.util.ArrayList;

public class GrammarQuestion implements Serializable {
    private int id;
    private String typeId;
    private String typeTitle;
    private String enText;
    private ArrayList<String> choices;
    private String correct;
    private ArrayList<String> corrects;
    private ArrayList<LCInput> lcInputs;
    private boolean isAnswerRight;

    public GrammarQuestion(int id, String typeId, String typeTitle, String enText, ArrayList<String> choices, String correct, ArrayList<String> corrects, ArrayList<LCInput> lcInputs) {
        this.id = id;
        this.typeId = typeId;
        this.typeTitle = typeTitle;
        this.enText = enText;
        this.choices = choices;
        this.correct = correct;
        this.corrects = corrects;
        this.lcInputs = lcInputs;
    }

    public int getId() {
        return id;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public String getEnText() {
        return enText;
    }

    public ArrayList<String> getChoices() {
        return choices;
    }

    public String getCorrect() {
        return correct;
    }

    public ArrayList<String> getCorrects() {
        return corrects;
    }

    public ArrayList<LCInput> getLcInputs() {
        return lcInputs;
    }

    public boolean isAnswerRight() {
        return isAnswerRight;
    }

    public void setAnswerRight(boolean answerRight) {
        isAnswerRight = answerRight;
    }
}
