/*
 * Shows a lesson's timed subtitles in a scrolling list and keeps the highlighted row in step with
 * the video player. The host activity drives it through the callback object with playback times,
 * seeks, next/previous/replay requests and new lesson ids. The fragment answers through
 * ListenTypeListener with a time to jump to and the current English and Vietnamese text. Subtitles
 * are loaded asynchronously by lesson id, and the adapter exists only after that load returns, so
 * the sentence handlers do nothing before then. currentPos holds the last reported time, and the
 * handlers read it as the old position before replacing it.
 */
package com.torradex.fragments.learnplay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.learnplay.LearnPlayDetailActivity;
import com.torradex.models.Subtitles;
import com.torradex.models.enums.LessonType;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.views.adapters.skills.sentence.SubtitlesAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;

import java.util.ArrayList;

public class ListenFragment extends Fragment implements OnGetApiDataListener, SubtitlesAdapter.SubtitleActionListener {
    private RecyclerView listSubtitle;
    private LinearLayoutManager mLayoutManager;
    private ImageView imgHint;
    private Context mContext;
    private SubtitlesAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Last playback time reported by the host, in the same units as subtitle start and end times.
     */
    private long currentPos = 0;
    /**
     * Replaced wholesale by the loaded list in onGetApiData; the adapter is built on this same
     * list, so flag changes made here appear after a notify call.
     */
    private ArrayList<Subtitles> arraySubtitle = new ArrayList<>();
    private String mPostId;
    /**
     * Lets the anonymous callback and the UI-thread lambda pass the fragment itself as API
     * listener and item-click listener.
     */
    private ListenFragment mThis;
    private ListenTypeListener listener;

    /**
     * Registered on the host activity in onCreateView; every handler reads and updates the
     * fragment's shared fields.
     */
    private LearnPlayDetailActivity.ListenFragmentCallback callback = new LearnPlayDetailActivity.ListenFragmentCallback() {
        @Override
        public void onUpdatePosition(long p) {
            currentPos = p;
        }

        @Override
        public void onSeek(long p) {

            if (adapter != null) {
                // Finds the old row: first a subtitle whose interval contains the old time,
                // otherwise the row just before the gap that time lies in.
                int currentPosition = getNewPositionSubtitle(currentPos);   //get current subitle
                if (currentPosition == -1) { //get current subitle by time
                    currentPosition = getCurrentPositionSubtitleTime(currentPos);
                }
                int newPositionSubtitle = getNewPositionSubtitle(p); //get new subtitle by new current time
                if (newPositionSubtitle != -1) {

                    if (currentPosition != -1) {
                        // A seek that lands in the row already highlighted does nothing, so small
                        // time updates do not restart the scroll; this early return also leaves
                        // currentPos unchanged.
                        if (arraySubtitle.get(newPositionSubtitle).isSelected() && newPositionSubtitle == currentPosition) {
                            return;
                        }
                    }

                    CenterSmoothScroller smoothScroller = new CenterSmoothScroller(mContext);
                    smoothScroller.setTargetPosition(newPositionSubtitle);
                    mLayoutManager.startSmoothScroll(smoothScroller);
                    // Gives the adapter both the old and the new row; the old row may be -1 when
                    // no row was found.
                    adapter.update(currentPosition, newPositionSubtitle);
                    if (currentPosition != -1) {
                        // Leaving a row marks it as listened.
                        arraySubtitle.get(currentPosition).setListened(true);
                    }
                    if (listener != null) {
                        listener.onCurrentSubtitle(arraySubtitle.get(newPositionSubtitle).getEnglish(), arraySubtitle.get(newPositionSubtitle).getVietnamese());
                    }

                } else {
                    if (listener != null) {
                        // The new time lies in no subtitle interval (before the first, in a gap or
                        // after the last), so the shown text is cleared.
                        listener.onCurrentSubtitle("", "");
                    }
                }
            }

            currentPos = p;
        }

        @Override
        public void onNextSentence(long p) {
            if (adapter != null) {
                int currentPosition = getNewPositionSubtitle(currentPos);
                if (currentPosition != -1) {
                    // A row is marked listened here only when the old time lies inside it, not
                    // when it was found through a gap.
                    arraySubtitle.get(currentPosition).setListened(true);
                } else {
                    if (currentPosition == -1) { //get current subitle by time
                        currentPosition = getCurrentPositionSubtitleTime(currentPos);
                    }
                }

                // Example: an old time inside row 3 gives row 4; an old time before the first
                // subtitle gives -1 from both lookups, so the next row is 0.
                int newPositionSubitle = currentPosition + 1;

                //handle outofbound
                if (newPositionSubitle < arraySubtitle.size()) {
                    CenterSmoothScroller smoothScroller = new CenterSmoothScroller(mContext);
                    smoothScroller.setTargetPosition(newPositionSubitle);
                    mLayoutManager.startSmoothScroll(smoothScroller);
                    adapter.update(currentPosition, newPositionSubitle);
                    // Moves the player to the start of the next row without forcing playback,
                    // since isPlay is false.
                    listener.onChangeSubtitle(arraySubtitle.get(newPositionSubitle).getStartTime(), false);
                    if (listener != null) {
                        listener.onCurrentSubtitle(arraySubtitle.get(newPositionSubitle).getEnglish(), arraySubtitle.get(newPositionSubitle).getVietnamese());
                    }
                }
            }

            //reinit time
            currentPos = p;
        }

        @Override
        public void onGetLessonId(String id) {
            // Dropping the adapter turns the seek, next, previous and replay handlers into no-ops
            // until the new subtitles arrive.
            adapter = null;
            progressBar.setVisibility(View.VISIBLE);
            listSubtitle.setVisibility(View.GONE);
            mPostId = id;
            ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
            // 101 is the call flag onGetApiData checks to recognise this subtitle response.
            apiProcessUtils.getSubtitle(mContext, mThis, 101, id);
        }


        @Override
        public void onChangeListenType(int type) {
            // Passes the chosen mode id, such as R.id.english, to the adapter, then re-centres the
            // row found by its selected flag rather than by time.
            if (adapter != null) {
                adapter.updateListenType(type);
            }
            int currentPosition = getCurrentPositionSubtitle();
            if (currentPosition != -1) {
                CenterSmoothScroller smoothScroller = new CenterSmoothScroller(mContext);
                smoothScroller.setTargetPosition(currentPosition);
                mLayoutManager.startSmoothScroll(smoothScroller);
                if (adapter != null) {
                    adapter.notifyItemChanged(currentPosition);
                }

                if (listener != null) {
                    listener.onCurrentSubtitle(arraySubtitle.get(currentPosition).getEnglish(), arraySubtitle.get(currentPosition).getVietnamese());
                }

            } else {
                if (listener != null) {
                    listener.onCurrentSubtitle("", "");
                }
            }

            switch (type) {
                case R.id.english:
                    imgHint.setVisibility(View.VISIBLE);
                    break;

                case R.id.vietnamese:
                    imgHint.setVisibility(View.VISIBLE);
                    break;

                case R.id.listen:
                    imgHint.setVisibility(View.VISIBLE);
                    break;

                case R.id.parallel:
                    imgHint.setVisibility(View.VISIBLE);
                    break;
            }
        }

        @Override
        public void onPrevSentence(long p) {
            if (adapter != null) {
                int currentPosition = getNewPositionSubtitle(currentPos);
                if (currentPosition == -1) { //get current subitle by time
                    currentPosition = getCurrentPositionSubtitleTime(currentPos);
                }

                // There is no previous row at row 0 or when neither lookup found one, and
                // returning here leaves currentPos unchanged.
                if (currentPosition <= 0) {
                    return;
                }
                int newPositionSubitle = currentPosition - 1;
                // Past the end of the last subtitle the last row is chosen instead. Example: ten
                // rows with the last ending at 60000 and p at 61000 gives row 9.
                if (arraySubtitle.get(arraySubtitle.size() - 1).getEndTime() < p) {
                    newPositionSubitle = arraySubtitle.size() - 1;
                }

                if (newPositionSubitle >= 0) {
                    CenterSmoothScroller smoothScroller = new CenterSmoothScroller(mContext);
                    smoothScroller.setTargetPosition(newPositionSubitle);
                    mLayoutManager.startSmoothScroll(smoothScroller);
                    adapter.update(currentPosition, newPositionSubitle);
                    listener.onChangeSubtitle(arraySubtitle.get(newPositionSubitle).getStartTime(), false);
                    if (listener != null) {
                        listener.onCurrentSubtitle(arraySubtitle.get(newPositionSubitle).getEnglish(), arraySubtitle.get(newPositionSubitle).getVietnamese());
                    }
                } else {
                    if (listener != null) {
                        listener.onCurrentSubtitle("", "");
                    }
                }
            }
            currentPos = p;
        }

        @Override
        public void onReplaySentence(long p) {
            if (adapter != null) {
                int currentPosition = getNewPositionSubtitle(currentPos);
                if (currentPosition == -1) { //get current subitle by time
                    currentPosition = getCurrentPositionSubtitleTime(currentPos);
                }

                if (currentPosition != -1) {
                    // Replay sends the player back to the start of the row holding the old time,
                    // or of the row before the gap it lies in.
                    listener.onChangeSubtitle(arraySubtitle.get(currentPosition).getStartTime(), false);
                    if (listener != null) {
                        listener.onCurrentSubtitle(arraySubtitle.get(currentPosition).getEnglish(), arraySubtitle.get(currentPosition).getVietnamese());
                    }
                }
            }
            currentPos = p;
        }

        @Override
        public void onResetVideo() {
            // Clears both flags on every row so a restarted video shows no progress.
            for (Subtitles subtitles : arraySubtitle) {
                subtitles.setListened(false);
                subtitles.setSelected(false);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onEndVideo() {
            // Marks the last row listened and removes its highlight, once subtitles have loaded.
            if (!arraySubtitle.isEmpty()) {
                arraySubtitle.get(arraySubtitle.size() - 1).setListened(true);
                arraySubtitle.get(arraySubtitle.size() - 1).setSelected(false);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The host must be a LearnPlayDetailActivity, and this cast is where the callback gets
        // registered so the activity can push playback events.
        mContext = getActivity();
        ((LearnPlayDetailActivity) mContext).setOnCallBack(callback);

        View root = inflater.inflate(R.layout.fragment_listen, container, false);
        initComponents(root);
        return root;
    }

    private void initComponents(View root) {
        View btnNextPage = root.findViewById(R.id.btn_next);
        btnNextPage.setVisibility(View.GONE);
        imgHint = (ImageView) root.findViewById(R.id.btn_hint);
        imgHint.setVisibility(View.VISIBLE);
        imgHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onShowHintDialog();
                }
            }
        });
        // Set before any lesson id can arrive through the callback, because onGetLessonId passes
        // it to the API call.
        mThis = this;
        initListSubtitle(root);
    }

    private void initListSubtitle(View root) {
        progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
        listSubtitle = (RecyclerView) root.findViewById(R.id.list_listen);
        // A LinearLayoutManager is kept in a field because the handlers start their smooth scrolls
        // through it.
        mLayoutManager = new LinearLayoutManager(mContext);
        listSubtitle.setLayoutManager(mLayoutManager);
        listSubtitle.setItemAnimator(new DefaultItemAnimator());
        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation_fall_down);
        listSubtitle.setLayoutAnimation(animationController);

    }

    private int getCurrentPositionSubtitleBySeek(int time) {
        for (int i = 0; i < arraySubtitle.size(); i++) {
            Subtitles subtitle = arraySubtitle.get(i);
            if (subtitle.isSelected()) {
                return i;
            }
        }
        return -1;
    }

    //get current subitle by selection
    private int getCurrentPositionSubtitle() {
        for (int i = 0; i < arraySubtitle.size(); i++) {
            Subtitles subtitle = arraySubtitle.get(i);
            if (subtitle.isSelected()) {
                return i;
            }
        }
        return -1;
    }

    //get current position subitle
    private int getCurrentPositionSubtitleTime(long time) {
        // Returns the last row i whose end is at or before the time while row i+1 starts after it.
        // Example: rows [0,2000) and [3000,5000) with time 2500 or 2000 give 0. A time before the
        // first start gives -1.
        int tmp = -1;
        for (int i = 0; i < arraySubtitle.size() - 1; i++) {
            Subtitles subtitles = arraySubtitle.get(i);
            Subtitles nextsubtitles = arraySubtitle.get(i + 1);
            if (subtitles.getEndTime() <= time && nextsubtitles.getStartTime() > time) {
                tmp = i;
            }
        }

        // Any time past the last subtitle's end maps to the last row; this call needs a non-empty
        // list.
        if (arraySubtitle.get(arraySubtitle.size() - 1).getEndTime() < time) {
            return arraySubtitle.size() - 1;
        }

        return tmp;
    }

    //get current position subitle
    public int getNewPositionSubtitle(long time) {
        // Intervals are half-open: a row [1000,4000) matches 1000 and 3999 but not 4000, and the
        // first matching row wins.
        for (int i = 0; i < arraySubtitle.size(); i++) {
            Subtitles subtitles = arraySubtitle.get(i);
            if (subtitles.getStartTime() <= time && subtitles.getEndTime() > time) {
                return i;
            }
        }
        return -1;
    }

    public int getNewPositionTime(long time) {
        // Returns -2 for a time before the first subtitle's start, -3 for one after the last
        // subtitle's end, and -1 otherwise; the list must be non-empty.
        if (arraySubtitle.get(0).getStartTime() > time) {
            return -2;
        }

        if (arraySubtitle.get(arraySubtitle.size() - 1).getEndTime() < time) {
            return -3;
        }

        for (int i = 0; i < arraySubtitle.size() - 1; i++) {
            Subtitles subtitles = arraySubtitle.get(i);
            Subtitles nextSubtitles = arraySubtitle.get(i + 1);

            if (subtitles.getEndTime() < time) {
                nextSubtitles.getStartTime();
            }
        }

        return -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ListenTypeListener through LearnPlayDetailActivity, otherwise
        // this cast throws ClassCastException.
        listener = (LearnPlayDetailActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemClick(int position) {
        if (listener != null) {
            // Tapping a row seeks to its start with isPlay true, unlike the next and previous
            // handlers, which pass false.
            listener.onChangeSubtitle(arraySubtitle.get(position).getStartTime(), true);
        }

        if (listener != null) {
            listener.onCurrentSubtitle(arraySubtitle.get(position).getEnglish(), arraySubtitle.get(position).getVietnamese());
        }
    }

    @Override
    public void onPauseVideo() {
        if (listener != null) {
            listener.onListenPauseVideo();
        }
    }

    @Override
    public void onAddWord(boolean isWord) {
        if (listener != null) {
            listener.onAddWord(isWord);
        }
    }

    // CenterSmoothScroller for listSubtitle
    private static class CenterSmoothScroller extends LinearSmoothScroller {

        CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Returns the distance from the view's centre to the box's centre, so the target row
            // stops in the middle of the list. Example: box 0..1000 (centre 500) and view 800..900
            // (centre 850) give -350; snapPreference is not read.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }
    }

    @Override
    public void onGetApiData(Object object, int callFlag) {
        if (callFlag == 101) {
            // The object must be an ArrayList of Subtitles; the list is swapped in before the UI
            // work, and views are touched only inside runOnUiThread.
            arraySubtitle = (ArrayList<Subtitles>) object;
            if (mContext != null) {
                ((Activity) mContext).runOnUiThread(() -> {
                    if (listener != null) {
                        listener.onLoadSubtitleSuccess();
                    }
                    listSubtitle.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                    // Checked again because onDestroy may null mContext between posting this
                    // runnable and running it.
                    if (mContext != null) {

                        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation_fall_down);
                        listSubtitle.setLayoutAnimation(animationController);

                        // The adapter shares arraySubtitle, so the handlers' setListened and
                        // setSelected calls change what it draws.
                        adapter = new SubtitlesAdapter((AppCompatActivity) mContext, arraySubtitle, mPostId, LessonType.LEARN_PLAY);
                        adapter.setOnItemClickListener(mThis);
                        listSubtitle.setAdapter(adapter);
                    }
                });
            }
        }
    }

    /**
     * Implemented by the host activity, which receives seek targets in subtitle time units, load
     * completion, pause, add-word and hint requests, and the current line's text in both
     * languages.
     */
    public interface ListenTypeListener {
        void onChangeSubtitle(long time, boolean isPlay);

        void onLoadSubtitleSuccess();

        void onListenPauseVideo();

        void onAddWord(boolean isWord);

        void onCurrentSubtitle(String en, String vi);

        void onShowHintDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With mContext null, a late subtitle response skips all UI work for a destroyed fragment.
        mContext = null;
    }

}
