/*
 * Lists the goals of a course on its overview screen: a vertical LinearLayout that setGoals fills
 * with one line per goal, each starting with a check mark. Calling setGoals again replaces the
 * lines.
 */
package com.torradex.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SubjectGoalView extends LinearLayout {

    public SubjectGoalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setGoals(ArrayList<String> goals) {
        removeAllViews();
        // 6 dp between lines.
        int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                getResources().getDisplayMetrics());
        for (String goal : goals) {
            TextView line = new TextView(getContext());
            line.setText("\u2713  " + goal);
            line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            line.setPadding(0, spacing, 0, 0);
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
