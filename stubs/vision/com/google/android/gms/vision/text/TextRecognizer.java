/*
 * Stand-in for Google Play services' com.google.android.gms.vision.text.TextRecognizer. The real
 * recogniser runs in a device-side Play services module that cannot be had here, so this one
 * recognises nothing: every frame gives an empty set of text blocks.
 */
package com.google.android.gms.vision.text;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

public class TextRecognizer extends Detector<TextBlock> {

    private TextRecognizer() {
    }

    @Override
    protected SparseArray<TextBlock> detect(Frame frame) {
        return new SparseArray<>();
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
