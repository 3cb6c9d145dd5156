/*
 * One page of learn-play items together with the filter values that produced it: the type id,
 * the category id (the text "null" when no category filter was sent) and whether the page holds
 * the special (banner) items. The receiver uses the filter values to tell the replies apart.
 */
package com.torradex.models.learnplay;

import java.util.ArrayList;

public class DataLearnPlay {
    private ArrayList<LearnPlay> learnPlays;
    private String typeId;
    private String category;
    private boolean special;

    public DataLearnPlay(ArrayList<LearnPlay> learnPlays, String typeId, String category, boolean special) {
        this.learnPlays = learnPlays;
        this.typeId = typeId;
        this.category = category;
        this.special = special;
    }

    public ArrayList<LearnPlay> getLearnPlays() {
        return learnPlays;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getCategory() {
        return category;
    }

    public boolean isSpecial() {
        return special;
    }
}
