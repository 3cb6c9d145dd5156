/*
 * Builds the practice answer views on a bare activity and drives them by clicks. It covers
 * ChooseAnswerView's selection and colouring, LinkColumnView grading the pairs drawn between its
 * boxes, and CheckPracticeDialog after the process is recreated. LinkColumnView's boxes are found
 * by their text among its direct children, so the link tests depend on each word being a TextView
 * child of the view. Both link tests mark the tooltips as shown and run twenty main-looper passes
 * before any click.
 */
package com.torradex.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.torradex.R;
import com.torradex.ShadowGifDrawable;
import com.torradex.models.practice.LCInput;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.SharePreference;
import com.torradex.views.widgets.dialog.CheckPracticeDialog;
import com.torradex.views.widgets.practice.ChooseAnswerView;
import com.torradex.views.widgets.practice.LinkColumnView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The answer views the practice screens are built from. */
@RunWith(RobolectricTestRunner.class)
public class PracticeViewsTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void chooseAnswerMarksTheTappedChoiceAndThenRightAndWrong() {
        ChooseAnswerView view = new ChooseAnswerView(activity);
        activity.setContentView(view);
        List<String> chosen = new ArrayList<>();
        // Each tap hands the tapped choice's text to the listener.
        view.setOnItemClickListener(chosen::add);
        view.setChoices(new ArrayList<>(Arrays.asList("cat", "dog", "bird")));

        // The b row holds the second choice, dog.
        view.findViewById(R.id.layout_answer_b).performClick();
        assertEquals(Arrays.asList("dog"), chosen);
        assertTrue(((RadioButton) view.findViewById(R.id.rdb_answer_b)).isChecked());

        // Shows dog, the chosen answer, in red and cat, the right one, in green.
        view.setAnswer("dog", "cat");
        assertEquals(color(R.color.red_600), ((TextView) view.findViewById(R.id.txt_answer_b)).getCurrentTextColor());
        assertEquals(color(R.color.green_600), ((TextView) view.findViewById(R.id.txt_answer_a)).getCurrentTextColor());
    }

    @Test
    public void linkColumnGradesTheDrawnPairs() {
        CommonUtils.dimensionScreen(activity);
        SharePreference pref = new SharePreference(activity);
        // Marks both tooltips as already shown before the view is built.
        pref.saveShowToolTip("tool_tip_11");
        pref.saveShowToolTip("tool_tip_12");
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        LinkColumnView view = new LinkColumnView(activity);
        root.addView(view);
        boolean[] complete = {false};
        // The callback receives whether every pair has been linked.
        view.initList(done -> complete[0] = done, new ArrayList<>(Arrays.asList(
                new LCInput("apple", "quả táo"), new LCInput("book", "quyển sách"))));
        // The boxes appear only after the view's posted work runs, and twenty passes also let work
        // posted by earlier work finish.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
        }

        link(view, "apple", "quả táo");
        // With one of two pairs linked, the view is not yet complete.
        assertFalse(complete[0]);
        link(view, "book", "quyển sách");
        assertTrue(complete[0]);
        // Both pairs are right, so the result is true.
        assertTrue(view.getResult());
    }

    @Test
    public void linkColumnRefusesCrossedPairs() {
        CommonUtils.dimensionScreen(activity);
        SharePreference pref = new SharePreference(activity);
        pref.saveShowToolTip("tool_tip_11");
        pref.saveShowToolTip("tool_tip_12");
        LinkColumnView view = new LinkColumnView(activity);
        activity.setContentView(view);
        view.initList(done -> { }, new ArrayList<>(Arrays.asList(
                new LCInput("apple", "quả táo"), new LCInput("book", "quyển sách"))));
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
        }
        link(view, "apple", "quyển sách");
        link(view, "book", "quả táo");
        // Every box got linked, but each to the wrong partner, so the result is false.
        assertFalse(view.getResult());
    }

    @Test
    @Config(shadows = ShadowGifDrawable.class, instrumentedPackages = "pl.droidsonroids.gif")
    public void checkSheetRestoredInANewProcessIsClosed() throws Exception {
        ActivityController<AppCompatActivity> first = Robolectric.buildActivity(AppCompatActivity.class).setup();
        new CheckPracticeDialog.Builder(first.get()).setEnglish("apple").setVietnamese("quả táo").setCorrect(true).show();
        ShadowLooper.idleMainLooper();
        Bundle state = new Bundle();
        first.saveInstanceState(state);
        // A new process starts without the builder that the sheet was shown with.
        Field builder = CheckPracticeDialog.class.getDeclaredField("builder");
        builder.setAccessible(true);
        // builder is a static field, hence the null target.
        builder.set(null, null);

        // Recreating the activity from the saved state restores the sheet without its builder.
        AppCompatActivity restored = Robolectric.buildActivity(AppCompatActivity.class).setup(state).get();
        ShadowLooper.idleMainLooper();
        // No fragment remains, so the restored sheet closed itself.
        assertTrue(restored.getSupportFragmentManager().getFragments().isEmpty());
    }

    /**
     * Taps box a, then box b, forming one pair.
     */
    private void link(LinkColumnView view, String a, String b) {
        find(view, a).performClick();
        find(view, b).performClick();
    }

    private TextView find(LinkColumnView view, String text) {
        // Searches direct children only, and fails the test if no box has the text.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof TextView && text.equals(((TextView) view.getChildAt(i)).getText().toString())) {
                return (TextView) view.getChildAt(i);
            }
        }
        throw new AssertionError("no box " + text);
    }

    private int color(int id) {
        // Resolves the resource to the int that the text colour is compared with.
        return ContextCompat.getColor(activity, id);
    }
}
