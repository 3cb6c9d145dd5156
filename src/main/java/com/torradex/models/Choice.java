/*
 * Holds one answer option's text, a selected flag and a stored earlier position, all mutable
 * through setters.
 */
package com.torradex.models;

public class Choice {
    private String choice;
    private boolean isChoice;
    private int oldPosition;
    public Choice(String choice){
        this.choice = choice;
    }
    /**
     * Copies only the text; the copy starts unselected with oldPosition 0.
     */
    public Choice(Choice choi){
        this.choice = choi.getChoice();
    }
    public Choice(String choice, boolean isChoice){
        this.choice = choice;
        this.isChoice = isChoice;
    }
    public String getChoice() {
        return choice;
    }

    public void setChoice(String choice) {
        this.choice = choice;
    }

    public boolean isChoice() {
        return isChoice;
    }

    /**
     * Overload of setChoice that takes a boolean and sets the selected flag, not the text.
     */
    public void setChoice(boolean choice) {
        isChoice = choice;
    }

    public int getOldPosition() {
        return oldPosition;
    }

    public void setOldPosition(int oldPosition) {
        this.oldPosition = oldPosition;
    }
}
