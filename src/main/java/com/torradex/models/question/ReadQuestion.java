/*
 * One reading practice question: its id, the question type id and type title, the question
 * title, the English and Vietnamese text, the choices, the single correct answer and the list of
 * accepted answers, an image link, whether the user already understands it, whether it is
 * selected in a list and whether it was answered right. Serializable so a question can be put in
 * a fragment's Bundle.
 */
package com.torradex.models.question;

import java.io.Serializable;
import java.util.ArrayList;

public class ReadQuestion implements Serializable {
    private int id;
    private String typeId;
    private String typeTitle;
    private String title;
    private String enText;
    private String viText;
    private ArrayList<String> choices;
    private String correct;
    private ArrayList<String> corrects;
    private String image;
    private boolean isUnderStand;
    private boolean isSelect;
    private boolean isAnswerRight;

    public ReadQuestion(int id, String typeId, String typeTitle, String title, String enText, String viText, ArrayList<String> choices, String correct, ArrayList<String> corrects, String image, boolean isUnderStand) {
        this.id = id;
        this.typeId = typeId;
        this.typeTitle = typeTitle;
        this.title = title;
        this.enText = enText;
        this.viText = viText;
        this.choices = choices;
        this.correct = correct;
        this.corrects = corrects;
        this.image = image;
        this.isUnderStand = isUnderStand;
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

    public String getTitle() {
        return title;
    }

    public String getEnText() {
        return enText;
    }

    public String getViText() {
        return viText;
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

    public boolean isUnderStand() {
        return isUnderStand;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isAnswerRight() {
        return isAnswerRight;
    }

    public void setAnswerRight(boolean answerRight) {
        isAnswerRight = answerRight;
    }
}
