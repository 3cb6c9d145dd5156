/*
 * Stand-in for Google Play services' com.google.android.gms.vision.text.Text: a piece of recognised
 * text (a block, a line or a word) with its position and its smaller parts.
 */
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.List;

public interface Text {

    String getValue();

    Rect getBoundingBox();

    List<? extends Text> getComponents();
}
