/*
 * One sentence (listening) practice question: its id, the id of the preview sentence it tests,
 * the question type id and type title, the question title, the English and Vietnamese sentence,
 * the choices, the single correct answer and the list of accepted answers, an image link, the
 * audio or video link, a grammar note, whether it was answered right and the id of the listening
 * practice it belongs to. Serializable so a question can be put in a fragment's Bundle.
 */
package com.torradex.models.question;

import java.io.Serializable;
import java.util.ArrayList;

public class ListenQuestion implements Serializable {
    private int id;
    private int previewId;
    private String typeId;
    private String typeTitle;
    private String title;
    private String enText;
    private String viText;
    private ArrayList<String> choices;
    private String correct;
    private ArrayList<String> corrects;
    private String image;
    private String audioUrl;
    private String grammar;
    private boolean isAnswerRight;
    /**
     * Set after construction; 0 until setListenId is called.
     */
    private int listenId;

    public ListenQuestion(int id, int previewId, String typeId, String typeTitle, String title, String enText, String viText, ArrayList<String> choices, String correct, ArrayList<String> corrects, String image, String audioUrl, String grammar, boolean isAnswerRight) {
        this.id = id;
        this.previewId = previewId;
        this.typeId = typeId;
        this.typeTitle = typeTitle;
        this.title = title;
        this.enText = enText;
        this.viText = viText;
        this.choices = choices;
        this.correct = correct;
        this.corrects = corrects;
        this.image = image;
        this.audioUrl = audioUrl;
        this.grammar = grammar;
        this.isAnswerRight = isAnswerRight;
    }

    public int getPreviewId() {
        return previewId;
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

    public String getAudioUrl() {
        return audioUrl;
    }

    public boolean isAnswerRight() {
        return isAnswerRight;
    }

    public void setAnswerRight(boolean answerRight) {
        isAnswerRight = answerRight;
    }

    public int getListenId() {
        return listenId;
    }

    public void setListenId(int listenId) {
        this.listenId = listenId;
    }
}
