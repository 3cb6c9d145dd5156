/*
 * Steps through one pronunciation page per ListenPreview, then moves on to
 * PracticeSentenceActivity with the same lesson, previews and questions. If any preview URL
 * contains ".mp4", the whole screen runs in video mode: one shared PlayerManager in the activity
 * plays each page's media. Otherwise each fragment handles its own audio. Page changes go through
 * onPageSelected to manageAudio, which must see the old mCurrentPosition before it is updated.
 * isOnPause blocks the delayed first-page setup and the player's autoplay while the screen is in
 * the background.
 */
package com.torradex.activities.skills.sentence;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.fragments.skills.sentence.PronounceSentenceFragment;
import com.torradex.models.ListenPreview;
import com.torradex.models.lesson.Lesson;
import com.torradex.models.question.ListenQuestion;
import com.torradex.utils.CommonUtils;
import com.torradex.views.adapters.viewpager.ViewPagerAdapter;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.Toolbar;
import com.torradex.views.widgets.mediaplayer.PlayerManager;
import com.torradex.views.widgets.mediaplayer.PlayerView;

import java.util.ArrayList;
import java.util.List;

public class PronounceSentenceActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        CustomClick.OnClickListener, PlayerManager.ExoPlayManagerListener2,
        PronounceSentenceFragment.OnControlVideoListener {
    private ArrayList<ListenQuestion> mListSentenceQuestion = new ArrayList<>();
    private ArrayList<ListenPreview> mListPreview;
    private List<PronounceSentenceFragment> mFragmentList;
    private Button btnNext;
    private ViewPagerAdapter mAdapter;
    private ViewPager viewPager;
    private int mCurrentPosition = 0;
    /**
     * Highest page whose audio has already been started, so each page plays automatically only on
     * its first visit.
     */
    private int mMaxPosition = 0;
    private Lesson mLesson;
    private boolean isOnPause;
    private boolean isReadyPending;
    private Toolbar toolbar;
    private PlayerView playerView;
    private PlayerManager mPlayer;
    private FrameLayout lyVideo;
    private FrameLayout lyLoading;
    /**
     * Set while the pages are built; a single ".mp4" URL in the list switches every page to the
     * shared video player.
     */
    private boolean isVideoMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pronounce_sentence);
        initComponent();
    }

    public void initComponent() {
        viewPager = findViewById(R.id.view_pager);
        btnNext = findViewById(R.id.btn_next);
        toolbar = findViewById(R.id.toolbar);
        playerView = findViewById(R.id.player_view);
        lyVideo = findViewById(R.id.ly_video);
        lyLoading = findViewById(R.id.ly_loading);
        viewPager.addOnPageChangeListener(this);
        mLesson = (Lesson) getIntent().getSerializableExtra("111");
        mListPreview = (ArrayList<ListenPreview>) getIntent().getSerializableExtra("112");
        mListSentenceQuestion = (ArrayList<ListenQuestion>) getIntent().getSerializableExtra("113");
        toolbar.setTitle(mLesson.getTitle());
        // The toolbar's right title skips the remaining pages and goes straight to practice.
        toolbar.setRightTitleOnClickListener(() -> startActivity());
        new CustomClick(this).setView(btnNext);
        setupViewPager(mListPreview);
    }

    private void initVideoView(String videoUrl) {
        // Any earlier player is released before a new one is made, so switching pages never leaves
        // two players holding media.
        if (mPlayer != null) {
            mPlayer.release();
        }
        lyLoading.setVisibility(View.VISIBLE);
        mPlayer = new PlayerManager(this, this);
        mPlayer.init(this, playerView, videoUrl, "", "");
        mPlayer.disableFullscreen();
        mPlayer.disableLayoutHeader();
        mPlayer.disableSeekBar();
        changeVideoToDefaultSize();
    }

    private void changeVideoToDefaultSize() {
        ViewGroup.LayoutParams lp = lyVideo.getLayoutParams();
        lp.width = mApp.getWidthScreen();
        // Keeps a 16:9 box at full screen width, for example a width of 1080 gives a height of
        // 9720 / 16 = 607 after integer division.
        lp.height = mApp.getWidthScreen() * 9 / 16;
        lyVideo.setLayoutParams(lp);
        lyVideo.requestLayout();
    }

    public void playAudio() {
        if (mPlayer != null) {
            mPlayer.play();
        }
    }

    private void startActivity() {
        // An empty question list only shows a toast; the practice screen is still opened and this
        // one is finished.
        if (mListSentenceQuestion.size() <= 0) {
            CommonUtils.toastShort(this, getResources().getString(R.string.toast15));
        }
        Intent intent = new Intent(this, PracticeSentenceActivity.class);
        intent.putExtra("111", mLesson);
        intent.putExtra("112", mListPreview);
        intent.putExtra("113", mListSentenceQuestion);
        startActivity(intent);
        finish();
    }

    private void manageAudio(int nextPosition) {
        // Audio is cleared on the page being left, so it must be called before mCurrentPosition
        // moves to the new page.
        mFragmentList.get(mCurrentPosition).clearAudio();
        // video mode
        if (isVideoMode) {
            // In video mode every page change, forward or back, rebuilds the player with the new
            // page's URL, and onReady then starts playback.
            initVideoView(mListPreview.get(nextPosition).getAudioUrl());
        }else if (nextPosition > mMaxPosition) {
            mMaxPosition = nextPosition;
            mFragmentList.get(nextPosition).initAudio();
            mFragmentList.get(nextPosition).playAudio();
        }
    }

    private void setupViewPager(ArrayList<ListenPreview> listPreview) {
        mFragmentList = new ArrayList<>();
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        for (ListenPreview listenPreview : listPreview) {
            PronounceSentenceFragment f = PronounceSentenceFragment.newInstance(listenPreview);
            f.setListener(this);
            mFragmentList.add(f);
            mAdapter.addFrag(f, "");
            // Any single ".mp4" URL is enough, and the flag is never cleared inside the loop.
            if (listenPreview.getAudioUrl().contains(".mp4")) {
                isVideoMode = true;
            }
        }
        viewPager.setAdapter(mAdapter);
        if (mFragmentList.size() > 0) {
            if (isVideoMode) {
                initVideoView(mListPreview.get(0).getAudioUrl());
            } else {
                lyVideo.setVisibility(View.GONE);
            }
            // All pages are kept alive, so the fragments in mFragmentList have their views when
            // initAudio or clearAudio is called on a page that is not shown.
            viewPager.setOffscreenPageLimit(mFragmentList.size());
            // The first page's audio is prepared after a 500 ms delay but not played, and not at
            // all if the screen was paused in the meantime; in video mode the player already
            // covers page 0.
            new Handler().postDelayed(() -> {
                if (isOnPause) return;
                if (!isVideoMode) {
                    mFragmentList.get(0).initAudio();
                }
            }, 500);
        }
    }

    @Override
    public void onClick(View view) {
        // On the last page the button opens practice; otherwise it moves the pager, and the page
        // change then runs manageAudio through onPageSelected.
        if (mCurrentPosition >= mFragmentList.size() - 1) {
            startActivity();
        } else {
            viewPager.setCurrentItem(mCurrentPosition + 1);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // manageAudio reads the old position, so mCurrentPosition is updated only after it
        // returns.
        manageAudio(position);
        mCurrentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go only to the page on screen, since that page made the request.
        mFragmentList.get(mCurrentPosition).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onReady() {
        if (isOnPause) {
            isReadyPending = true;
            return;
        }
        lyLoading.setVisibility(View.GONE);
        mPlayer.autoPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnPause = true;
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnPause = false;
        if (isReadyPending) {
            isReadyPending = false;
            onReady();
        }
    }

    @Override
    public void onPauseVideo() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    @Override
    public void onPlayVideo() {
        if (mPlayer != null) {
            mPlayer.play();
        }
    }

    @Override
    public void onEndVideo() {
    }
}
