/*
 * Opens a teacher's profile screen with the id the list would pass. It checks the name and
 * introduction on the first page, then moves the pager to the second page and checks its two
 * comment rows. Picasso's content provider is set up by hand, because the screen loads pictures
 * through it.
 */
package com.torradex.teachers;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.torradex.BackendTest;
import com.torradex.R;
import com.torradex.activities.stringee.TeacherDetailActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TeacherProfileTest extends BackendTest {

    @Test
    public void profileShowsTheTeacherAndTwoComments() throws Exception {
        // Picasso's provider, which the app's start creates from the library's manifest
        Robolectric.setupContentProvider(PicassoProvider.class, "com.torradex.com.squareup.picasso");
        // the list opens the profile with the teacher's id under "call bundle"
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherDetailActivity.class).putExtra("call bundle", "101");
        // The extra "call bundle" carries id 101, which the other tests also use for the first
        // teacher.
        TeacherDetailActivity activity = Robolectric.buildActivity(TeacherDetailActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.lists_pager);
        // The pager gets its adapter only after the profile arrives, so the text checks below come
        // after this wait.
        waitFor(() -> pager.getAdapter() != null);
        assertEquals("Anna Brown", ((TextView) activity.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("I teach everyday English: greetings, shopping and travel talk.",
                ((TextView) activity.findViewById(R.id.txt_introduce)).getText().toString());

        pager.setCurrentItem(1);
        // The ratings list exists only once the second page's view is created; until then
        // findViewById returns null.
        waitFor(() -> activity.findViewById(R.id.rv_rating) != null
                && ((RecyclerView) activity.findViewById(R.id.rv_rating)).getChildCount() == 2);
        RecyclerView comments = activity.findViewById(R.id.rv_rating);
        // Rows are read by position: the first row's student name and the second row's comment
        // text.
        assertEquals("Mai Nguyen", ((TextView) comments.getChildAt(0).findViewById(R.id.txt_student_name)).getText().toString());
        assertEquals("Good lesson about ordering food.", ((TextView) comments.getChildAt(1).findViewById(R.id.txt_content)).getText().toString());
    }
}
