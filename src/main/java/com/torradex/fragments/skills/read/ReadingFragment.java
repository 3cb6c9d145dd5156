/*
 * Shows a reading passage from a Read model in a RecyclerView, together with a badge counting the
 * vocabulary words marked so far. There are zoom buttons, a link to the lesson's vocabulary
 * preview, and a bilingual switch that stays locked until the practice is complete. Read and
 * Lesson come in through the arguments set by newInstance, and initComponent builds the adapter
 * from them. The adapter reports word marks through onItemClick. A host unlocks the translation by
 * calling completePractice and can move the list with scrollToPosition.
 */
package com.torradex.fragments.skills.read;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.skills.vocabulary.PreviewVocabularyActivity;
import com.torradex.models.lesson.Lesson;
import com.torradex.models.read.Read;
import com.torradex.utils.CommonUtils;
import com.torradex.views.adapters.skills.read.ReadAdapter;
import com.torradex.views.listeners.OnItemClickListener;
import com.torradex.views.widgets.CustomClick;

public class ReadingFragment extends Fragment implements OnItemClickListener, CustomClick.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private RecyclerView rvReading;
    private ReadAdapter mAdapter;
    private Context mContext;
    private Read mRead;
    private Lesson mLesson;

    //views
    private TextView txtBadge;
    private Switch switchBilingdual;
    private LinearLayout lyZoomIn;
    private LinearLayout lyZoomOut;
    private RelativeLayout lyVocabulary;
    private LinearLayout lyDoEx;
    /**
     * Starts from the Read model's own count and is raised by one for each mark the adapter
     * reports.
     */
    private int mVocalCount = 0;
    /**
     * Gate for the bilingual switch; it becomes true when there are no questions at all or when
     * completePractice is called.
     */
    private boolean isCompletePractice = false;

    private RecyclerView.LayoutManager layoutManager;

    public static ReadingFragment newInstance(Read read, Lesson lesson) {
        ReadingFragment fragment = new ReadingFragment();
        Bundle args = new Bundle();
        args.putSerializable("111", read);
        args.putSerializable("112", lesson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        if (getArguments() != null) {
            // Although the arguments are null-checked here, initComponent dereferences mRead and
            // mLesson unconditionally, so the fragment must be created through newInstance.
            mRead = (Read) getArguments().getSerializable("111");
            mLesson = (Lesson) getArguments().getSerializable("112");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reading, container, false);
        initComponent(v);

        return v;
    }

    private void initComponent(View rootView) {
        rvReading = rootView.findViewById(R.id.rv_content);
        txtBadge = rootView.findViewById(R.id.txt_badge);
        switchBilingdual = rootView.findViewById(R.id.switch_bilingual);
        lyZoomIn = rootView.findViewById(R.id.ly_zoom_in);
        lyZoomOut = rootView.findViewById(R.id.ly_zoom_out);
        lyVocabulary = rootView.findViewById(R.id.ly_vocabulary);
        lyDoEx = rootView.findViewById(R.id.ly_do_ex);

        switchBilingdual.setOnCheckedChangeListener(this);
        CustomClick customClick = new CustomClick(this);
        customClick.setView(lyVocabulary);
        customClick.setView(lyDoEx);

        lyZoomIn.setOnClickListener(v -> {
            if (mAdapter != null) {
                mAdapter.setZoomIn();
            }
        });
        lyZoomOut.setOnClickListener(v -> {
            if (mAdapter != null) {
                mAdapter.setZoomOut();
            }
        });
        mVocalCount = mRead.getVocalCount();
        txtBadge.setText(String.valueOf(mVocalCount));

        // A reading with zero questions has nothing to practise, so translation is unlocked
        // straight away.
        if (mRead.getReadQuestions().size() == 0) {
            isCompletePractice = true;
        }

        layoutManager = new LinearLayoutManager(mContext);
        // The lesson's post id is passed on, not the Read's own data, so mLesson must be present.
        mAdapter = new ReadAdapter(mContext, this, mRead.getReadContents(), mLesson.getPostId());
        rvReading.setLayoutManager(layoutManager);
        rvReading.setAdapter(mAdapter);
    }

    /**
     * Uses a smooth scroller that snaps the target row to the top of the list rather than
     * scrolling just far enough to reveal it; layoutManager must already exist, which holds only
     * after onCreateView.
     */
    public void scrollToPosition(int position){
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        smoothScroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(smoothScroller);
    }

    @Override
    public void onItemClick(Object result) {
        ((Activity) mContext).runOnUiThread(() -> {
            // The adapter sends a Boolean; true means a word was newly marked, and false leaves
            // the badge unchanged, so the count never goes down here.
            boolean isMark = (boolean) result;
            if (isMark) {
                mVocalCount++;
                txtBadge.setText(String.valueOf(mVocalCount));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == lyVocabulary) {
            Intent intent = new Intent(mContext, PreviewVocabularyActivity.class);
            intent.putExtra("111", mLesson);
            startActivity(intent);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // While practice is incomplete, the switch is forced back off and a toast explains why, so
        // the adapter never receives a bilingual request before unlocking.
        if (!isCompletePractice) {
            CommonUtils.toastLong(mContext, mContext.getResources().getString(R.string.toast21));
            switchBilingdual.setChecked(false);
            return;
        }
        if (mAdapter != null) {
            mAdapter.setBilingual(isChecked);
        }
    }

    public void completePractice() {
        // The flag is set before setChecked so that the change listener fired by setChecked passes
        // the gate above instead of resetting the switch.
        isCompletePractice = true;
        switchBilingdual.setChecked(true); // dich tieng viet
        if (mAdapter != null) {
            mAdapter.setBilingual(isCompletePractice);
        }
    }
}
