/*
 * Holds one example sentence as an enText and viText pair plus an audio URL string, all set
 * through the constructor or the setters. The fields are package-private, so classes in the same
 * package can read them directly without the getters.
 */
package com.torradex.models.gammar;

import java.io.Serializable;

public class GrammarExample implements Serializable {

    String enText;
    String viText;
    String audioUrl;

    public GrammarExample(String enText, String viText, String audioUrl) {
        this.enText = enText;
        this.viText = viText;
        this.audioUrl = audioUrl;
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
}
