/*
 * Bundles a grammar topic's tabs and questions as two lists passed in at construction and exposed
 * through getters and setters. The lists are stored by reference rather than copied, so a caller's
 * later changes show through. Serializing this object only works if GrammarTab and GrammarQuestion
 * are serializable too.
 */
package com.torradex.models.gammar;

import com.torradex.models.question.GrammarQuestion;

import java.io.Serializable;
import java.util.ArrayList;

public class Grammar implements Serializable {

    ArrayList<GrammarTab> tabs;
    ArrayList<GrammarQuestion> questions;

    public Grammar(ArrayList<GrammarTab> tabs, ArrayList<GrammarQuestion> questions) {
        this.tabs = tabs;
        this.questions = questions;
    }

    public ArrayList<GrammarTab> getTabs() {
        return tabs;
    }

    public void setTabs(ArrayList<GrammarTab> tabs) {
        this.tabs = tabs;
    }

    public ArrayList<GrammarQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList<GrammarQuestion> questions) {
        this.questions = questions;
    }
}
