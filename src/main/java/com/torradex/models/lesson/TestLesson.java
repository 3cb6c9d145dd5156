/*
 * Groups everything for one lesson test: the Lesson itself, the preview items, the sentence and
 * vocabulary questions, and two result lists of vocabulary and preview items. The class has only
 * the implicit no-argument constructor, so every field is null until its setter runs. Callers must
 * set each list, or check it for null, before using it. Getters return the stored ArrayList
 * itself, so changes made through a returned list show up in this object. Serialization also needs
 * every element type to be serializable.
 */
package com.torradex.models.lesson;

import com.torradex.models.ListenPreview;
import com.torradex.models.Vocabulary;
import com.torradex.models.question.ListenQuestion;
import com.torradex.models.question.VocabularyQuestion;

import java.io.Serializable;
import java.util.ArrayList;

public class TestLesson implements Serializable {
    private Lesson lesson;
    private ArrayList<ListenPreview> listPreview;
    private ArrayList<ListenQuestion> listSentenceQuestion;
    private ArrayList<VocabularyQuestion> listVocabularyQuestion;
    private ArrayList<Vocabulary> listResultVocabulary;
    /**
     * Uses the same ListenPreview element type as listPreview, so sentence results and previews
     * share one type.
     */
    private ArrayList<ListenPreview> listResultSentence;

    public Lesson getLesson() {
        return lesson;
    }

    public void setLesson(Lesson lesson) {
        this.lesson = lesson;
    }

    public ArrayList<ListenPreview> getListPreview() {
        return listPreview;
    }

    public void setListPreview(ArrayList<ListenPreview> listPreview) {
        this.listPreview = listPreview;
    }

    public ArrayList<ListenQuestion> getListSentenceQuestion() {
        return listSentenceQuestion;
    }

    public void setListSentenceQuestion(ArrayList<ListenQuestion> listSentenceQuestion) {
        this.listSentenceQuestion = listSentenceQuestion;
    }

    public ArrayList<Vocabulary> getListResultVocabulary() {
        return listResultVocabulary;
    }

    public void setListResultVocabulary(ArrayList<Vocabulary> listResultVocabulary) {
        this.listResultVocabulary = listResultVocabulary;
    }

    public ArrayList<ListenPreview> getListResultSentence() {
        return listResultSentence;
    }

    public void setListResultSentence(ArrayList<ListenPreview> listResultSentence) {
        this.listResultSentence = listResultSentence;
    }

    public ArrayList<VocabularyQuestion> getListVocabularyQuestion() {
        return listVocabularyQuestion;
    }

    public void setListVocabularyQuestion(ArrayList<VocabularyQuestion> listVocabularyQuestion) {
        this.listVocabularyQuestion = listVocabularyQuestion;
    }
}
