/*
 * One placed box of a link-column exercise: the block's id and column, the top-left position and
 * row height it was laid out with, the TextView that shows it, and the anchor point (pointX,
 * pointY) where lines drawn to this box start or end. It is filled through setters right after
 * the box is measured.
 */
package com.torradex.models.practice;

import android.widget.TextView;

public class LCTextView {
    private int id;
    private int column;
    private int startX;
    private int startY;
    private int height;
    private TextView textView;
    private int pointX;
    private int pointY;

    public LCTextView() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public int getPointX() {
        return pointX;
    }

    public void setPointX(int pointX) {
        this.pointX = pointX;
    }

    public int getPointY() {
        return pointY;
    }

    public void setPointY(int pointY) {
        this.pointY = pointY;
    }
}
