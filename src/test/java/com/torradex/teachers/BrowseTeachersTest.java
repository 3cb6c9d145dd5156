/*
 * Drives the teachers tab through the base class's signed-in learner and call connection. The test
 * reads the adapter's backing list to follow paging, marks the first teacher as a favourite and
 * refreshes. It then has the call server report the second teacher online and waits for that row's
 * status badge. Last, it opens the filter dialog and checks that its region choices exclude each
 * other. Each wait relies on the overridden waitFor, which advances the clock a frame per round.
 */
package com.torradex.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.fragments.home.ListTeacherFragment;
import com.torradex.models.stringee.Teacher;
import com.torradex.views.adapters.webrtc.ListTeacherAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BrowseTeachersTest extends TeacherBackendTest {

    @Test
    public void listPagesFavouritesFiltersAndFollowsPresence() throws Exception {
        ListTeacherFragment fragment = openTeacherList();
        RecyclerView list = fragment.getView().findViewById(R.id.rv_new_word);
        // This is the adapter's own list, so the waits below see the data as the adapter holds it.
        // A slot can be null while a page is loading, which is why the checks test get(3) != null
        // as well as the size.
        ArrayList<Teacher> teachers = ((ListTeacherAdapter) list.getAdapter()).getArrayList();
        // the first page holds three teachers; the list asks for the second as it is laid out
        waitFor(() -> teachers.size() == 4 && teachers.get(3) != null);
        assertEquals("David Evans", teachers.get(3).getName());
        View anna = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Anna Brown", ((TextView) anna.findViewById(R.id.txt_name)).getText().toString());

        anna.findViewById(R.id.imv_favorite).performClick();
        // Tapping the heart is a network request; the test waits until the server's favourites for
        // this learner include teacher id 101.
        waitFor(() -> server.store().favoriteTeachers(me).contains("101"));
        fragment.onRefresh();
        View loading = fragment.getView().findViewById(R.id.ly_loading);
        // The loading layout shows at once on refresh, before any reply arrives.
        assertEquals(View.VISIBLE, loading.getVisibility());
        // The refresh counts as finished once loading is hidden, the first entry is marked
        // favourite and a second row is laid out.
        waitFor(() -> loading.getVisibility() == View.GONE && teachers.size() > 0 && teachers.get(0) != null && teachers.get(0).isFavorite()
                && list.findViewHolderForAdapterPosition(1) != null);
        // the refreshed list asks for its second page again as it is scrolled
        list.scrollBy(0, 30);
        waitFor(() -> teachers.size() == 4 && teachers.get(3) != null);

        View ben = list.findViewHolderForAdapterPosition(1).itemView;
        // An offline teacher's status block is gone, not just invisible.
        assertEquals(View.GONE, ben.findViewById(R.id.ly_status).getVisibility());
        calls.publishPresence("tch-ben", true);
        // Presence reaches the model first, then the row is rebound; both are waited on
        // separately.
        waitFor(() -> teachers.get(1).isOnline());
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null && list.findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.ly_status).getVisibility() == View.VISIBLE);

        fragment.getView().findViewById(R.id.img_filter).performClick();
        // The filter dialog is added under the tag "tag", and the test waits for the transaction
        // to run.
        waitFor(() -> fragment.getActivity().getSupportFragmentManager().findFragmentByTag("tag") != null);
        View filter = ((DialogFragment) fragment.getActivity().getSupportFragmentManager().findFragmentByTag("tag"))
                .getDialog().getWindow().getDecorView();
        filter.findViewById(R.id.rb_north).performClick();
        // Picking south after north must uncheck north, which the two asserts check.
        filter.findViewById(R.id.rb_south).performClick();
        assertTrue(((RadioButton) filter.findViewById(R.id.rb_south)).isChecked());
        assertFalse(((RadioButton) filter.findViewById(R.id.rb_north)).isChecked());
    }
}
