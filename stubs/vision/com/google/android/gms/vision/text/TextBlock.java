/*
 * Stand-in for Google Play services' com.google.android.gms.vision.text.TextBlock: a recognised
 * paragraph made of lines. The stand-in recogniser never produces one.
 */
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.Collections;
import java.util.List;

public class TextBlock implements Text {

    private final String value;
    private final Rect boundingBox;
    private final List<? extends Text> lines;

    TextBlock(String value, Rect boundingBox, List<? extends Text> lines) {
        this.value = value;
        this.boundingBox = boundingBox;
        this.lines = lines == null ? Collections.<Text>emptyList() : lines;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public Rect getBoundingBox() {
        return boundingBox;
    }

    @Override
    public List<? extends Text> getComponents() {
        return lines;
    }
}
