/*
 * Shows a teacher's skills as tags in a flow layout. TeacherDetails is read from the arguments
 * under "network bundle" when the view is created, so the creator must set that argument. The
 * TagAdapter then inflates one label per skill. onGetApiData does nothing, so the tags reflect
 * only the skills present when the view was built.
 */
package com.torradex.fragments.stringee;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.models.stringee.TeacherDetails;
import com.torradex.models.stringee.TeacherSkill;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

public class ProfileTeacherFragment extends Fragment implements OnGetApiDataListener {

    private TagFlowLayout layoutAdvantage;

    private Context mContext;
    private TeacherDetails teacherDetails;

    public ProfileTeacherFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View mView = inflater.inflate(R.layout.fragment_teacher_profile, container, false);
        initComponents(mView);
        return mView;
    }

    private void initComponents(View mView) {
        // Same key as in CommentTeacherFragment; without arguments getArguments() is null and this
        // throws.
        teacherDetails = (TeacherDetails) getArguments().getSerializable("network bundle");

        layoutAdvantage = mView.findViewById(R.id.fl_advantage);

        final LayoutInflater mInflater = LayoutInflater.from(getActivity());

        // One TextView per skill is inflated without attaching it, because the flow layout adds
        // the returned view itself.
        layoutAdvantage.setAdapter(new TagAdapter<TeacherSkill>(teacherDetails.getSkills()) {

            @Override
            public View getView(FlowLayout parent, int position, TeacherSkill s) {
                TextView tv = (TextView) mInflater.inflate(R.layout.item_advantage,
                        layoutAdvantage, false);
                tv.setText(s.getSkillName());
                return tv;
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onGetApiData(Object object, int action) {

    }
}
