/*
 * Serializable model of one line of a dialogue: speaker name and avatar, English and Vietnamese
 * text, a timing window in milliseconds, media links, and mutable flags and positions for
 * playback, recording and recognition. The full constructor converts timestamp strings through
 * getDuration and starts the line in MediaState.None with recognition and listening off. The
 * no-argument constructor leaves everything at Java defaults, including a null mediaState.
 * getRecord falls back to audioUrl, so callers get a playable link before any recording is stored.
 */
package com.torradex.models;

import com.torradex.models.enums.MediaState;

import java.io.Serializable;

public class Conversation implements Serializable {
    private int id;
    private String name;
    private String avatar;
    /**
     * Start and end of the line in milliseconds, as produced by getDuration; for example
     * "00:01:02.345" becomes 62345.
     */
    private long startTime;
    private long endTime;
    private String english;
    private String vietnamese;
    private String audioUrl;
    private boolean isMine;
    private boolean isSpeakerPlayInRecord;
    /**
     * Recording location; while null, getRecord returns audioUrl instead.
     */
    private String record;
    private SentenceRecognize regconize;
    private double coefficient;
    private MediaState mediaState;
    private boolean isRecording;
    private boolean isListenRecorder;
    private boolean isRecognize;
    private boolean isListen;
    /**
     * Three independent int positions, each only stored and returned here.
     */
    private int currentTime;
    private int currentRecordTime;
    private int currentRecognizeTime;
    private boolean isRecorded;
    private String fullVideoUrl;
    private String videoUrl;
    private String imageUrl;

    /**
     * Parses startTime and endTime right away, so a malformed timestamp makes construction throw
     * instead of leaving a half-built object.
     */
    public Conversation(int id, String name, String avatar, String startTime, String endTime, String english, String vietnamese, String audioUrl, double coefficient) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.startTime = getDuration(startTime);
        this.endTime = getDuration(endTime);
        this.english = english;
        this.vietnamese = vietnamese;
        this.audioUrl = audioUrl;
        this.coefficient = coefficient;
        this.mediaState = MediaState.None;
        this.isRecognize = false;
        this.isListen = false;
    }

    /**
     * Leaves mediaState null, unlike the full constructor, so code that reads getMediaState must
     * allow for that on objects built this way.
     */
    public  Conversation(){};

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getEnglish() {
        return english;
    }

    public void setEnglish(String english) {
        this.english = english;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public boolean isMine() {
        return isMine;
    }

    public void setMine(boolean mine) {
        isMine = mine;
    }

    public boolean isSpeakerPlayInRecord() {
        return isSpeakerPlayInRecord;
    }

    public void setSpeakerPlayInRecord(boolean speakerPlayInRecord) {
        isSpeakerPlayInRecord = speakerPlayInRecord;
    }

    /**
     * Parses "H:M:S.fraction" into milliseconds with int arithmetic: hours times 3600000, minutes
     * times 60000, seconds times 1000, plus the fraction as a raw integer. The fraction is not
     * scaled, so it must already be written in milliseconds: "00:00:01.5" gives 1005 and
     * "00:00:01.500" gives 1500. A null string throws NullPointerException, fewer than three colon
     * parts or no dot throws ArrayIndexOutOfBoundsException, and non-digits throw
     * NumberFormatException.
     */
    private long getDuration(String time) {
        String[] datePlTime = time.split(":");
        int hour = Integer.valueOf(datePlTime[0]);
        int minute = Integer.valueOf(datePlTime[1]);

        String[] secAndMs = datePlTime[2].split("\\.");
        return hour * 60 * 60 * 1000 + minute * 60 * 1000 + Integer.valueOf(secAndMs[0]) * 1000 + Integer.valueOf(secAndMs[1]);
    }

    /**
     * Returns the stored recording when set; otherwise returns audioUrl, which may itself be null.
     */
    public String getRecord() {
        if (null == record){
            return  getAudioUrl();
        }else {
            return record;
        }
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public SentenceRecognize getRegconize() {
        return regconize;
    }

    public void setRegconize(SentenceRecognize regconize) {
        this.regconize = regconize;
    }

    public double getCoefficient() {
        return coefficient;
    }

    public void setCoefficient(double coefficient) {
        this.coefficient = coefficient;
    }

    public MediaState getMediaState() {
        return mediaState;
    }

    public void setMediaState(MediaState mediaState) {
        this.mediaState = mediaState;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    public boolean isListenRecorder() {
        return isListenRecorder;
    }

    public void setListenRecorder(boolean listenRecorder) {
        isListenRecorder = listenRecorder;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    public int getCurrentRecordTime() {
        return currentRecordTime;
    }

    public void setCurrentRecordTime(int currentRecordTime) {
        this.currentRecordTime = currentRecordTime;
    }

    public boolean isRecognize() {
        return isRecognize;
    }

    public void setRecognize(boolean recognize) {
        isRecognize = recognize;
    }

    public int getCurrentRecognizeTime() {
        return currentRecognizeTime;
    }

    public void setCurrentRecognizeTime(int currentRecognizeTime) {
        this.currentRecognizeTime = currentRecognizeTime;
    }

    public String getVietnamese() {
        return vietnamese;
    }

    public void setVietnamese(String vietnamese) {
        this.vietnamese = vietnamese;
    }

    public boolean isListen() {
        return isListen;
    }

    public void setListen(boolean listen) {
        isListen = listen;
    }

    public boolean isRecorded() {
        return isRecorded;
    }

    public void setRecorded(boolean recorded) {
        isRecorded = recorded;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getFullVideoUrl() {
        return fullVideoUrl;
    }

    public void setFullVideoUrl(String fullVideoUrl) {
        this.fullVideoUrl = fullVideoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
