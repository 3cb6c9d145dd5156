/*
 * One learn-play category: its id and title, plus a selected flag used by the category list.
 * The flag starts false unless the three-argument constructor sets it.
 */
package com.torradex.models;

public class Category {
    private int id;
    private String title;
    private boolean isSelect;

    public Category(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public Category(int id, String title, boolean isSelect) {
        this.id = id;
        this.title = title;
        this.isSelect = isSelect;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
