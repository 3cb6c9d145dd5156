/*
 * Gson model for a single multiple-choice question, holding its choice texts, the 1-based correct
 * index and the learner's last answer, and deriving from them the selected text, the correct text
 * and whether the two match.
 */
package com.torradex.models.toeic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ToeicQuestion implements Serializable {
    @SerializedName("question_id")
    private int questionId;

    @SerializedName("question_index")
    private int questionIndex;

    @SerializedName("package_id")
    private int type;

    @SerializedName("title")
    private String title="";

    @SerializedName("choices")
    private ArrayList<String>choices;

    @SerializedName("correct")
    private int correct;

    @SerializedName("package_title")
    private String packageTitle;
    private ToeicAnswer last;

    /**
     * Builds a question that records only its id and a chosen index; choices stay null and correct
     * stays 0.
     */
    public ToeicQuestion(int questionId,int index){
        this.questionId = questionId;
        this.last = new ToeicAnswer();
        last.setIndex(index);
    }

    public ToeicQuestion(int questionId,int questionIndex,int type, String packageTitle,ArrayList<String> choices,int correct,ToeicAnswer last) {
        this.questionId = questionId;
        this.questionIndex = questionIndex;
        this.type = type;
        this.packageTitle = packageTitle;
        this.choices = choices;
        this.correct = correct;
        this.last = last;
    }

    public int getQuestionId() {
        return questionId;
    }

    public int getQuestionIndex() {
        return questionIndex;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getChoices() {
        return choices;
    }

    public int getCorrect() {
        return correct;
    }

    /**
     * Returns null when no answer is stored; otherwise index 2 reads choices.get(1), the second
     * choice.
     */
    public String getSelected(){
        if (last == null) return null;
        return choices.get(last.getIndex() - 1);
    }

    /**
     * correct is 1-based, so correct = 3 gives the third choice text.
     */
    public String getAnswer(){
        return choices.get(correct - 1);
    }

    public int getType() {
        return type;
    }

    public String getPackageTitle() {
        return packageTitle;
    }

    /**
     * Compares choice texts rather than indices, and is false when nothing was selected because
     * getSelected() returns null.
     */
    public boolean isAnswerRight(){
        return getAnswer().equals(getSelected());
    }

    public ToeicAnswer getLast() {
        return last;
    }

    public void setLast(ToeicAnswer last) {
        this.last = last;
    }
}
