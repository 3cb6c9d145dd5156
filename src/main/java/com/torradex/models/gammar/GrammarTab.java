/*
 * One grammar theory tab: its id, its name and the list of content blocks shown under it. The
 * list is stored by reference, so changes made to the GrammarContent items (such as the header
 * flag) are seen through every holder of this tab.
 */
package com.torradex.models.gammar;

import java.io.Serializable;
import java.util.ArrayList;

public class GrammarTab implements Serializable {
    private int id;
    private String tabName;
    private ArrayList<GrammarContent> contents;

    public GrammarTab(int id, String tabName, ArrayList<GrammarContent> contents) {
        this.id = id;
        this.tabName = tabName;
        this.contents = contents;
    }

    public String getTabName() {
        return tabName;
    }

    public ArrayList<GrammarContent> getContents() {
        return contents;
    }
}
