/*
 * Result of comparing a spoken sentence with the expected one: a star score (0 to 5, or -1 when
 * the sentence has not been scored yet) and the sentence text, which may carry HTML markup for
 * the matched and missed words. Serializable because Conversation keeps one.
 */
package com.torradex.models;

import java.io.Serializable;

public class SentenceRecognize implements Serializable {
    private float star;
    private String text;

    public SentenceRecognize(float star, String text) {
        this.star = star;
        this.text = text;
    }

    public float getStar() {
        return star;
    }

    public String getText() {
        return text;
    }
}
