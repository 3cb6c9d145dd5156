/*
 * Serializable preview item pairing an English and a Vietnamese sentence with its time window in
 * milliseconds, media links, a grammar note and understood and selected flags. The single
 * constructor parses both timestamps with the same rules as Conversation, while isSelect always
 * starts false.
 */
package com.torradex.models;

import java.io.Serializable;

public class ListenPreview implements Serializable {
    private int previewId;
    private long startTime;
    private long endTime;
    private String enText;
    private String viText;
    /**
     * The empty-string defaults never survive construction, because the only constructor assigns
     * these three fields from its arguments; a null argument stores null.
     */
    private String audioUrl ="";
    private String imageUrl = "";
    private String grammar = "";
    private boolean isUnderStand;
    /**
     * Not taken by the constructor; starts false and changes only through setSelect.
     */
    private boolean isSelect;

    /**
     * A timestamp that does not split into hours, minutes and seconds with a dot before the
     * milliseconds makes this constructor throw.
     */
    public ListenPreview(int previewId, String startTime, String endTime, String enText, String viText, String audioUrl, String imageUrl, String grammar, boolean isUnderStand) {
        this.previewId = previewId;
        this.startTime = getDuration(startTime);
        this.endTime = getDuration(endTime);
        this.enText = enText;
        this.viText = viText;
        this.audioUrl = audioUrl;
        this.imageUrl = imageUrl;
        this.grammar = grammar;
        this.isUnderStand = isUnderStand;
    }

    public int getPreviewId() {
        return previewId;
    }

    public void setPreviewId(int previewId) {
        this.previewId = previewId;
    }

    public String getEnText() {
        return enText;
    }

    public void setEnText(String enText) {
        this.enText = enText;
    }

    public String getViText() {
        return viText;
    }

    public void setViText(String viText) {
        this.viText = viText;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public boolean isUnderStand() {
        return isUnderStand;
    }

    public void setUnderStand(boolean underStand) {
        isUnderStand = underStand;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getGrammar() {
        return grammar;
    }

    public void setGrammar(String grammar) {
        this.grammar = grammar;
    }

    /**
     * Converts "H:M:S.ms" to milliseconds. The part after the dot is added unscaled, so
     * "00:02:03.040" gives 120000 + 3000 + 40 = 123040, while ".4" would add only 4.
     */
    private long getDuration(String time) {
        String[] datePlTime = time.split(":");
        int hour = Integer.valueOf(datePlTime[0]);
        int minute = Integer.valueOf(datePlTime[1]);

        String[] secAndMs = datePlTime[2].split("\\.");
        return hour * 60 * 60 * 1000 + minute * 60 * 1000 + Integer.valueOf(secAndMs[0]) * 1000 + Integer.valueOf(secAndMs[1]);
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
}
