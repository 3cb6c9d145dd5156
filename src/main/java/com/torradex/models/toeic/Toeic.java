/*
 * Gson model for one TOEIC question group read from JSON, holding its shared image, audio and
 * passage text plus the list of questions under it. When the JSON carries a single question as
 * flat fields instead of a "datas" list, convert() folds those fields into a one-item list so
 * getListQuestion() can serve both shapes. The review and right-answer flags have no mapped JSON
 * key and are set through their setters after parsing.
 */
package com.torradex.models.toeic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Toeic implements Serializable {
    /**
     * Part numbers, 1 through 7, for the seven question kinds; nothing in this class compares them
     * against its own fields.
     */
    public static final int LookPicture = 1;
    public static final int QuestionResponse = 2;
    public static final int ShortConversation = 3;
    public static final int ShortTalk = 4;
    public static final int IncompleteSentence = 5;
    public static final int TextCompletion = 6;
    public static final int ReadingComprehension = 7;

    private boolean isReview,isAnswerRight;

    @SerializedName("group_id")
    private int id;
    @SerializedName("package_id")
    private int packageId;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("audio_url")
    private String audioUrl;
    @SerializedName("content")
    private String conversation;
    @SerializedName("datas")
    private ArrayList<ToeicQuestion> listQuestion;

    @SerializedName("question_id")
    private int questionId;

    @SerializedName("question_index")
    private int questionIndex;

    @SerializedName("choices")
    private ArrayList<String>choices;

    @SerializedName("correct")
    private int correct;

    @SerializedName("package_title")
    private String packageTitle;
    private ToeicAnswer last;
    private String title;

    public String getPackageTitle() {
        return packageTitle;
    }

    public void setPackageTitle(String packageTitle) {
        this.packageTitle = packageTitle;
    }

    public int getId() {
        return id;
    }

    public int getPackageId() {
        return packageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getConversation() {
        return conversation;
    }

    public ArrayList<ToeicQuestion> getListQuestion() {
        return listQuestion;
    }

    public boolean isAnswerRight() {
        return isAnswerRight;
    }

    public void setAnswerRight(boolean answerRight) {
        isAnswerRight = answerRight;
    }


    public Toeic(ArrayList<ToeicQuestion> listQuestion) {
        this.listQuestion = listQuestion;
    }

    public String getTitle(){
        if (listQuestion == null || listQuestion.isEmpty() || title != null){
            return title;
        }else {
            return listQuestion.get(0).getTitle();
        }
    }
    public ToeicAnswer getLast() {
        return last;
    }

    public boolean isReview() {
        return isReview;
    }

    /**
     * Only the DONE status marks the group for review; NEW and DOING both clear the flag.
     */
    public void setReview(ToeicEntity.ExamStatus status) {
        this.isReview = status == ToeicEntity.ExamStatus.DONE;
    }

    /**
     * Replaces any existing list with a new one-element list, so calling it on a group that
     * already had several questions drops them.
     */
    public void convert() {
        listQuestion = new ArrayList<>();
        // packageId is passed in the type slot, matching ToeicQuestion, where the package_id key
        // also feeds its type field.
        ToeicQuestion toeicQuestion = new ToeicQuestion(questionId,questionIndex,packageId,packageTitle,choices,correct,last);
        listQuestion.add(toeicQuestion);
    }
}
