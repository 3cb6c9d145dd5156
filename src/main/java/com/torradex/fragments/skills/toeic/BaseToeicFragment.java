/*
 * Shared base for single-item TOEIC screens. It unpacks a serialized Toeic from the arguments,
 * inflates the layout a subclass names and binds the common views. The image and the audio player
 * are shown only when their URLs are non-empty. onCreate reads the Toeic and builds the
 * delayed-play task, onCreateView binds the views, and onViewCreated lets the subclass adjust them
 * through handleView before setting the title. onResume schedules playback 300 ms later, onPause
 * cancels it and stops audio, and pause() and play() let the host drive the player directly.
 */
package com.torradex.fragments.skills.toeic;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.activities.course.toeic.ToeicRoomActivity;
import com.torradex.models.toeic.Toeic;
import com.torradex.models.toeic.ToeicQuestion;
import com.torradex.utils.CommonUtils;
import com.torradex.views.widgets.TouchyWebView;

public abstract class BaseToeicFragment extends Fragment {
    protected TextView txtTitle;
    protected ImageView imgExam;
    protected ToeicMediaPlayerLayout mediaPlayerLayout;
    protected ScrollView scrollView;
    protected TouchyWebView txtSentence;
    protected BaseToeicFragment mThis;
    protected Toeic toeic;
    protected Context mContext;


    /**
     * Created in onCreate on the main thread's looper; together with runnable it forms the pair
     * that onResume posts and onPause removes, so both must stay the same instances.
     */
    private Handler handler;
    private Runnable runnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThis = this;

        if (getArguments() != null) {
            // The Toeic is required: initComponents, onViewCreated and the runnable all
            // dereference it, and the latter two read question 0, so the list must be non-empty.
            toeic = (Toeic) getArguments().getSerializable("111");
            toeic = (Toeic) getArguments().getSerializable("111");
        }

        handler = new Handler();
        // Runs when the post from onResume fires and reads mediaPlayerLayout at that moment, which
        // is bound by then because onResume follows view creation.
        runnable = () -> {
            Log.e("TAG", "play audio" + toeic.getListQuestion().get(0).getQuestionIndex());
            mediaPlayerLayout.playAudio();
        };
    }

    abstract int getLayoutId();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(getLayoutId(), container, false);
        initComponents(view);
        return view;
    }

    /**
     * Needs a ToeicRoomActivity host, since mContext is cast to it. Visibility set here from the
     * URLs can still be changed by a subclass in handleView.
     */
    private void initComponents(View view) {
        txtTitle = view.findViewById(R.id.txt_question_title);
        imgExam = view.findViewById(R.id.img_exam);
        mediaPlayerLayout = view.findViewById(R.id.layout_audio);
        scrollView = view.findViewById(R.id.scroll_view);
        ((ToeicRoomActivity) mContext).getViewPager();
        txtSentence = view.findViewById(R.id.txt_sentence);
        txtSentence.getSettings().setSupportZoom(true);
        txtSentence.getSettings().setBuiltInZoomControls(true);
        txtSentence.getSettings().setDisplayZoomControls(false);

        if (toeic.getImageUrl() != null && !toeic.getImageUrl().equals("")) {
            imgExam.setVisibility(View.VISIBLE);
            CommonUtils.loadImagePicasso(mContext, imgExam, toeic.getImageUrl());
        } else
            imgExam.setVisibility(View.GONE);
        if (toeic.getAudioUrl() != null && !toeic.getAudioUrl().equals("")) {
            mediaPlayerLayout.setVisibility(View.VISIBLE);
            mediaPlayerLayout.setAudioUrl(toeic.getAudioUrl());
        } else mediaPlayerLayout.setVisibility(View.GONE);
    }

    abstract void handleView(View view);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handleView(view);
        // Runs after handleView, so subclasses cannot change the title there; it always comes from
        // the first question's package title.
        txtTitle.setText(toeic.getListQuestion().get(0).getPackageTitle());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mediaPlayerLayout!=null && mediaPlayerLayout.getVisibility() == View.VISIBLE)
        {
            // Scheduled only when the player is shown; onPause removes this pending post, so
            // leaving within 300 ms plays nothing.
            handler.postDelayed(runnable, 300);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        if (mediaPlayerLayout != null) {
            mediaPlayerLayout.stopAudio();
        }
    }

    /**
     * Stops only the player; a post already scheduled by onResume is not removed here.
     */
    public void pause() {
        if (mediaPlayerLayout != null && mediaPlayerLayout.getVisibility() == View.VISIBLE) {
            mediaPlayerLayout.stopAudio();
            Log.e("TAG", "onPause");
        }
    }

    public void play() {
        if (mediaPlayerLayout != null && mediaPlayerLayout.getVisibility() == View.VISIBLE) {

            mediaPlayerLayout.playAudio();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayerLayout != null) {
            mediaPlayerLayout.clearAudio();
        }
    }
}
