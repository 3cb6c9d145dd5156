/*
 * Lists the comments left for one teacher in an animated RecyclerView. The TeacherDetails object
 * is read from the arguments under "network bundle" each time the view is created, so whoever
 * creates this fragment must put it there; otherwise getArguments() returns null and
 * initComponents throws. onGetApiData does nothing, so the list shows only the comments present
 * when the view was built.
 */
package com.torradex.fragments.stringee;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.torradex.R;
import com.torradex.models.stringee.TeacherDetails;
import com.torradex.views.adapters.webrtc.RatingTeacherAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.widgets.recyclerview.MarginDividerItemDecoration;
import com.torradex.views.widgets.recyclerview.WrapContentLinearLayoutManager;

public class CommentTeacherFragment extends Fragment implements OnGetApiDataListener {

    private RecyclerView rvRating;

    private Context mContext;
    private TeacherDetails teacherDetails;

    private RatingTeacherAdapter adapter;

    /**
     * Fragments must keep a public no-argument constructor so the framework can recreate them.
     */
    public CommentTeacherFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View mView = inflater.inflate(R.layout.fragment_teacher_rating, container, false);
        initComponents(mView);
        return mView;
    }

    private void initComponents(View mView) {
        // This key must match the one the creating code uses; the same key is read by
        // ProfileTeacherFragment.
        teacherDetails = (TeacherDetails) getArguments().getSerializable("network bundle");

        rvRating = mView.findViewById(R.id.rv_rating);

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        MarginDividerItemDecoration marginDecoration = new MarginDividerItemDecoration(getActivity());
        // The fall-down animation plays on the first layout of the items.
        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);

        ((SimpleItemAnimator) rvRating.getItemAnimator()).setSupportsChangeAnimations(false);
        rvRating.setLayoutManager(layoutManager);
        // Lets the list pass scrolling to a scrolling parent.
        rvRating.setNestedScrollingEnabled(true);
        rvRating.addItemDecoration(marginDecoration);
        rvRating.setLayoutAnimation(animationController);

        // The adapter gets the comment list and the RecyclerView itself.
        adapter = new RatingTeacherAdapter(getActivity(), teacherDetails.getComments(), rvRating);
        rvRating.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Nothing is refreshed from this callback.
     */
    @Override
    public void onGetApiData(Object object, int action) {

    }
}
