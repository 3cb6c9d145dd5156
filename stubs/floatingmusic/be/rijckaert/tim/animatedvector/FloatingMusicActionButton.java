/*
 * Stand-in for be.rijckaert.tim.animatedvector.FloatingMusicActionButton (a floating action button
 * that switches between a play and a stop/pause icon). The app only names its
 * OnMusicFabClickListener (PlayerManager keeps one as a field), so besides that interface this is a
 * plain material FloatingActionButton.
 */
package be.rijckaert.tim.animatedvector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FloatingMusicActionButton extends FloatingActionButton {

    /** Told about a tap on the button. */
    public interface OnMusicFabClickListener {
        void onClick(View view);
    }

    public FloatingMusicActionButton(Context context) {
        super(context);
    }

    public FloatingMusicActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingMusicActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
