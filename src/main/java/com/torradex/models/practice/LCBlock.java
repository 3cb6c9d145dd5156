/*
 * One box to lay out in a link-column exercise before its view exists: the id used in link tags
 * (row index for origins, row index plus 100 for targets), the text it shows and the column it
 * belongs to (1 for origins, 2 for targets).
 */
package com.torradex.models.practice;

public class LCBlock {
    private int id;
    private String text;
    private int column;

    public LCBlock(int id, String text, int column) {
        this.id = id;
        this.text = text;
        this.column = column;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getColumn() {
        return column;
    }
}
