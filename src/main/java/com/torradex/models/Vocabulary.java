/*
 * Serializable vocabulary entry: word, part-of-speech text, meaning, spelling, sound and image
 * links, example sentences, selected and understood flags, a count, optional extra and main
 * meanings, and a playback state. Six constructors fill different subsets. Fields a constructor
 * skips keep their declared defaults, which are empty strings for imageUrl and the examples and
 * false for both flags. Every constructor except the two-argument one starts playState at
 * MediaState.None.
 */
package com.torradex.models;

import com.torradex.models.enums.MediaState;

import java.io.Serializable;
import java.util.ArrayList;

public class Vocabulary implements Serializable {

    private int id;
    private String word;
    private String kind;
    private String mean;
    private String originMean;
    private String spelling;
    private String soundUrl;
    /**
     * Filled from the back parameter in two constructors; null in the others.
     */
    private String type;
    private String imageUrl = "";
    private String enExample = "";
    private String viExample = "";
    private boolean isSelect = false;
    private boolean isUnderStand = false;
    /**
     * Set only by the constructor that takes count, or by setCount; 0 otherwise.
     */
    private int count;

    /**
     * extras and mainMean start null and are assigned only through their setters, so callers must
     * check for null.
     */
    private ArrayList<WordExtra> extras;

    private ArrayList<WordExtra> mainMean;
    /**
     * Keeps the declared defaults: originMean and type stay null, and imageUrl and both examples
     * stay empty strings.
     */
    public Vocabulary(int id, String word, String kind, String mean, String spelling, String soundUrl) {
        this.id = id;
        this.word = word;
        this.kind = kind;
        this.mean = mean;
        this.spelling = spelling;
        this.soundUrl = soundUrl;
        this.playState = MediaState.None;
    }
    /**
     * Declared after the first constructor, but field position does not matter in Java; with no
     * initializer it is null until a constructor assigns it.
     */
    private MediaState playState;

    /**
     * Same as the six-argument form plus originMean and imageUrl; enExample and viExample stay
     * empty.
     */
    public Vocabulary(int id, String word, String kind, String mean, String originMean,String spelling, String soundUrl, String imageUrl) {
        this.id = id;
        this.word = word;
        this.kind = kind;
        this.mean = mean;
        this.spelling = spelling;
        this.soundUrl = soundUrl;
        this.originMean = originMean;
        this.imageUrl = imageUrl;
        this.playState = MediaState.None;
    }

    /**
     * Maps parameters by position onto differently named fields: original_word to word, kindId to
     * kind, vi_word to mean, passcode to soundUrl and back to type. originMean stays null and
     * isSelect stays false.
     */
    public Vocabulary(int id, String original_word, String kindId, String vi_word, String spelling, String passcode, String back, boolean isUnderStant, String imageUrl, String enExample, String viExample) {
        this.id = id;
        this.word = original_word;
        this.kind = kindId;
        this.mean = vi_word;
        this.spelling = spelling;
        this.soundUrl = passcode;
        this.type = back;
        this.isUnderStand = isUnderStant;
        this.imageUrl = imageUrl;
        this.enExample = enExample;
        this.viExample = viExample;
        this.playState = MediaState.None;
    }

    /**
     * Identical to the previous constructor except that isSelected sets isSelect.
     */
    public Vocabulary(int id, String original_word, String kindId, String vi_word, String spelling, String passcode, String back, boolean isSelected, boolean isUnderStant, String imageUrl, String enExample, String viExample) {
        this.id = id;
        this.word = original_word;
        this.kind = kindId;
        this.mean = vi_word;
        this.spelling = spelling;
        this.soundUrl = passcode;
        this.type = back;
        this.isSelect = isSelected;
        this.isUnderStand = isUnderStant;
        this.imageUrl = imageUrl;
        this.enExample = enExample;
        this.viExample = viExample;
        this.playState = MediaState.None;
    }

    /**
     * Takes count but no back argument, so type stays null.
     */
    public Vocabulary(int id, String original_word, String kindId, String vi_word, String spelling, String passcode, boolean isUnderStant, String imageUrl, String enExample, String viExample, int count) {
        this.id = id;
        this.word = original_word;
        this.kind = kindId;
        this.mean = vi_word;
        this.spelling = spelling;
        this.soundUrl = passcode;
        this.isUnderStand = isUnderStant;
        this.imageUrl = imageUrl;
        this.enExample = enExample;
        this.viExample = viExample;
        this.count = count;
        this.playState = MediaState.None;
    }

    /**
     * Sets only soundUrl and word; playState, kind and mean stay null, and the string defaults and
     * false flags remain.
     */
    public Vocabulary(String url, String en_sub) {
        this.soundUrl = url;
        this.word = en_sub;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getViExample() {
        return viExample;
    }

    public void setViExample(String viExample) {
        this.viExample = viExample;
    }

    public String getEnExample() {
        return enExample;
    }

    public void setEnExample(String enExample) {
        this.enExample = enExample;
    }

    public String getOriginMean() {
        return originMean;
    }

    public void setOriginMean(String originMean) {
        this.originMean = originMean;
    }

    public String getType() {
        return type;
    }

    public boolean isUnderStand() {
        return isUnderStand;
    }

    public void setUnderStand(boolean underStand) {
        isUnderStand = underStand;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getMean() {
        return mean;
    }

    public void setMean(String mean) {
        this.mean = mean;
    }

    public String getSpelling() {
        return spelling;
    }

    public void setSpelling(String spelling) {
        this.spelling = spelling;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public ArrayList<WordExtra> getExtras() {
        return extras;
    }

    public void setExtras(ArrayList<WordExtra> extras) {
        this.extras = extras;
    }

    public ArrayList<WordExtra> getMainMean() {
        return mainMean;
    }

    public void setMainMean(ArrayList<WordExtra> mainMean) {
        this.mainMean = mainMean;
    }

    public MediaState getPlayState() {
        return playState;
    }

    public void setPlayState(MediaState playState) {
        this.playState = playState;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
