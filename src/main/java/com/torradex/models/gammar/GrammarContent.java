/*
 * One block of grammar theory: the name of the tab it belongs to, an HTML content string, an
 * image link (empty when there is no image) and its example sentences. The showHeader flag starts
 * false and is switched on for the first block of each tab, so the list shows the tab name above
 * that block only.
 */
package com.torradex.models.gammar;

import java.io.Serializable;
import java.util.ArrayList;

public class GrammarContent implements Serializable {
    private String tabName;
    private String content;
    private String imageUrl;
    private ArrayList<GrammarExample> examples;
    private boolean showHeader = false;

    public GrammarContent(String tabName, String content, String imageUrl, ArrayList<GrammarExample> examples) {
        this.tabName = tabName;
        this.content = content;
        this.imageUrl = imageUrl;
        this.examples = examples;
    }

    public String getTabName() {
        return tabName;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ArrayList<GrammarExample> getExamples() {
        return examples;
    }

    public boolean isShowHeader() {
        return showHeader;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }
}
