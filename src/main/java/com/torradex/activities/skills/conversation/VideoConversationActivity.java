/*
 * Plays a conversation lesson's full video and keeps the sentence text under it in step with
 * playback. The video URL comes from the first message in the intent's list. PlayerManager reports
 * the playhead through onPositionChange, and getPosSubtitle maps that time to a message index
 * whose English and Vietnamese text setText shows. The previous, next and replay buttons seek to a
 * sentence start found through the same lookup. When the video ends a Next button appears that
 * leads to PreviewVocabularyActivity, and back, Next and destruction all release the player.
 */
package com.torradex.activities.skills.conversation;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.activities.skills.vocabulary.PreviewVocabularyActivity;
import com.torradex.models.Conversation;
import com.torradex.models.lesson.Lesson;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.DialogUtils;
import com.torradex.utils.PermissionUtils;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.ads.AdsVideoView;
import com.torradex.views.widgets.mediaplayer.PlayerManager;
import com.torradex.views.widgets.mediaplayer.PlayerView;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class VideoConversationActivity extends BaseActivity implements CustomClick.OnClickListener, PlayerManager.ExoPlayManagerListener {

    //Widget
    private PlayerView playerView;
    private TextView txtMajor;
    private TextView txtMinor;
    private Button btnNext;
    private FrameLayout lyLoading;
    private FrameLayout lyVideo;
    private ImageView imvBack;
    private AdsVideoView adsVideoView;

    private ImageView imvPrev;
    private ImageView imvNext;
    private ImageView imvReplay;
    private LinearLayout lyListenType;
    private FrameLayout lyVocabulary;

    private PlayerManager mPlayer;
    private VideoConversationActivity mThis;

    //var
    private Lesson mLesson;
    /**
     * Each item carries its text and a [start, end) time window in player milliseconds, and the
     * boundary checks in getPosSubtitle take the first item as the earliest and the last as the
     * latest.
     */
    private ArrayList<Conversation> mListConverstation;
    /**
     * Holds the last index computed by getPosSubtitle, which can be -1 for Previous on the first
     * sentence or the list size for a time past the last window; setText and seekPlayer ignore both.
     */
    private int mPosition = 0;
    /**
     * Set while the activity is paused so that onReady does not start playback in the background.
     */
    private boolean isOnPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_conversation);
        mThis = this;
        mLesson = (Lesson) getIntent().getSerializableExtra("111");
        mListConverstation = (ArrayList<Conversation>) getIntent().getSerializableExtra("112");
        initComponent();
    }

    private void initComponent() {
        playerView = findViewById(R.id.player_view);
        lyVideo = findViewById(R.id.ly_video);
        txtMajor = findViewById(R.id.txt_major);
        txtMinor = findViewById(R.id.txt_minor);
        btnNext = findViewById(R.id.btn_next);
        lyLoading = findViewById(R.id.ly_loading);
        imvBack = findViewById(R.id.imv_back);
        adsVideoView = findViewById(R.id.ads_video_view);

        CommonUtils.showBannerAds((AdView) findViewById(R.id.adView), mThis);

        btnNext.setVisibility(View.GONE);

        initController();
        // The list must hold at least one item because item 0 supplies the video URL; the empty
        // string means no subtitle file.
        initVideoView(mListConverstation.get(0).getFullVideoUrl(), "");
        setText(mPosition);
    }

    private void initController() {
        imvPrev = findViewById(R.id.imv_prev2);
        imvNext = findViewById(R.id.imv_next2);
        imvReplay = findViewById(R.id.imv_replay2);
        lyListenType = findViewById(R.id.ly_listen_type2);
        lyVocabulary = findViewById(R.id.ly_vocabulary);

        lyListenType.setVisibility(View.GONE);
        lyVocabulary.setVisibility(View.GONE);

        CustomClick customClick = new CustomClick(this);
        customClick.setView(imvPrev);
        customClick.setView(imvNext);
        customClick.setView(imvReplay);
        customClick.setView(btnNext);
        customClick.setView(imvBack);
    }

    private void initVideoView(String videoFileUrl, String subFileUrl) {
        mPlayer = new PlayerManager(mThis, mThis);
        mPlayer.init(mThis, playerView, videoFileUrl, subFileUrl, "");
        // Player controls hide after 2 seconds without interaction.
        playerView.setControllerShowTimeoutMs(2000);
        mPlayer.disableFullscreen();
        mPlayer.disableLayoutHeader();
        changeVideoToDefaultSize();
    }

    private void changeVideoToDefaultSize() {
        hideNavigation(flags);
        ViewGroup.LayoutParams params = lyVideo.getLayoutParams();
        params.width = mApp.getWidthScreen();
        // Keeps a 16:9 box sized to the screen width: for a width of 1080 the height is 9 * 1080 /
        // 16 = 607 after integer division.
        params.height = 9 * mApp.getWidthScreen() / 16;
        lyVideo.setLayoutParams(params);
        lyVideo.requestLayout();
    }

    private void setText(int position) {
        // Out-of-range indices, including the -1 and size results of getPosSubtitle, leave the
        // current text unchanged.
        if (position >= 0 && position < mListConverstation.size()) {
            Conversation conversation = mListConverstation.get(position);
            txtMajor.setText(conversation.getEnglish());
            txtMinor.setText(conversation.getVietnamese());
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
        // Reapplies the last computed sentence; index 0 is skipped because its text was already
        // set when the screen was built.
        if (mPosition != 0) {
            setText(mPosition);
        }
    }

    // checkType: 1 = previous sentence, 2 = next sentence, 0 = current sentence
    public int getPosSubtitle(long currentMillis, int checkType) {
        // A linear scan finds the first window containing the time; a time in a gap between
        // windows is placed by the sentence that just ended, below.
        int middlePos = -1;
        int before = -1;
        for (int i = 0; i < mListConverstation.size(); i++) {
            Conversation item = mListConverstation.get(i);
            if (item.getStartTime() <= currentMillis && item.getEndTime() > currentMillis) {
                middlePos = i;
                break;
            }
            if (item.getStartTime() <= currentMillis) {
                before = i;
            }
        }
        if (mListConverstation.size() > 0) {
            // A time before the first window counts as sentence 0, and a time at or after the last
            // end counts as one past the last index.
            if (currentMillis < mListConverstation.get(0).getStartTime()) middlePos = 0;
            if (currentMillis >= mListConverstation.get(mListConverstation.size() - 1).getEndTime())
                middlePos = mListConverstation.size();
        }
        // In a gap between two sentences, the one that just ended counts for replay and previous,
        // and the following one for next.
        if (middlePos == -1 && before != -1) {
            middlePos = checkType == 1 ? before + 1 : before;
        }
        // The offset applies only to a found index. With windows [0,2000), [2000,5000) and
        // [5000,8000), a time of 3000 with checkType 2 gives 1 + 1 = 2. A time of 9000 gives 3,
        // which checkType 1 turns into 2, so Previous replays the last sentence.
        if (middlePos != -1) {
            switch (checkType) {
                case 1:
                    middlePos--;
                    break;
                case 2:
                    middlePos++;
                    break;
                case 0:
                    break;
            }
        }
        // Also stores the result in mPosition as a side effect, including when called from
        // onPositionChange.
        mPosition = middlePos;
        return mPosition;
    }

    @Override
    public void onClick(View view) {
        if (view == imvPrev) {
            // Previous on the first sentence yields -1 and Next past the last yields the list
            // size; seekPlayer and setText both ignore those values, so the tap does nothing.
            int startPos = getPosSubtitle(getPosPlayer(), 1);
            seekPlayer(startPos);
            setText(startPos);
        }

        if (view == imvNext) {
            int startPos = getPosSubtitle(getPosPlayer(), 2);
            seekPlayer(startPos);
            setText(startPos);
        }

        if (view == imvReplay) {
            int startPos = getPosSubtitle(getPosPlayer(), 0);
            seekPlayer(startPos);
            setText(startPos);
        }

        if (view == imvBack) {
            backActivity();
        }

        if (view == btnNext) {
            startPracticeActivity();
        }
    }

    private boolean checkPermission() {
        if (PermissionUtils.checkAndRequestAudioPermissions(mThis, getResources().getString(R.string.cm_permission_micro))) {
            if (!CommonUtils.isPackageInstalled(mThis, "com.google.android.googlequicksearchbox")) {
                DialogUtils.dialogCheckInstallGoogleApp(mThis);
                return false;
            }
            return true;
        }
        return false;
    }

    private void startPracticeActivity() {
        if (mPlayer != null) mPlayer.release();
        Intent intent = new Intent(mThis, PreviewVocabularyActivity.class);
        intent.putExtra("111", mLesson);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled, and any denial shows a toast. When every result is
        // granted, a dialog is shown if the checked package is missing; otherwise the practice
        // screen opens.
        if (requestCode == PermissionUtils.REQUEST_PERMISSIONS) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    CommonUtils.toastLong(mThis, getResources().getString(R.string.toast1));
                    return;
                }

            }
            if (!CommonUtils.isPackageInstalled(mThis, "com.google.android.googlequicksearchbox")) {
                DialogUtils.dialogCheckInstallGoogleApp(mThis);
            } else {
                startPracticeActivity();
            }
        }
    }

    private long getPosPlayer() {
        // Returns 0 when no player is attached, which getPosSubtitle treats as the start of the
        // video.
        if (playerView.getPlayer() != null) {
            return playerView.getPlayer().getCurrentPosition();
        }
        return 0;
    }

    private void seekPlayer(int startPos) {
        if (startPos >= 0 && startPos < mListConverstation.size()) {
            // Seeks to the sentence's start time, but only for a valid index.
            mPlayer.seekTo(mListConverstation.get(startPos).getStartTime());
        }
    }

    @Override
    public void onNewWordListener() {

    }

    @Override
    public void onPositionChange(long currentTime) {
        // Runs as playback advances, and the lookup with checkType 0 also updates mPosition, so
        // the navigation buttons work from the current sentence.
        setText(getPosSubtitle(currentTime, 0));
    }

    @Override
    public void onSelectListenType(int position) {

    }

    @Override
    public void onNextSentence(long startTime) {

    }

    @Override
    public void onShare() {

    }

    @Override
    public void onMediaControllerChange(boolean isShowing) {

    }

    @Override
    public void onBack() {
        backActivity();
    }

    @Override
    public void onFullScreen(boolean isFullscreen) {

    }

    @Override
    public void onResetVideo() {

    }

    @Override
    public void onPrevSentence(long startTime) {

    }

    @Override
    public void onEndVideo() {
        // This guard keeps repeated end callbacks from showing the interstitial again once the
        // Next button is visible.
        if (btnNext.isShown()) return;
        btnNext.setVisibility(View.VISIBLE);
        CommonUtils.showInterstitialAds(mThis);
    }

    @Override
    public void onReplaySentence(long startTime) {

    }

    @Override
    public void onReady() {
        lyLoading.setVisibility(View.GONE);
        // The loading overlay is always hidden, but autoplay is skipped while the activity is
        // paused.
        if (isOnPause) return;
        mPlayer.autoPlay();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through backActivity, so the player is released and the
        // interstitial shown before closing; other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backActivity();
            return true;
        }
        return false;
    }

    private void backActivity() {
        // Releases the player before leaving so playback stops at once.
        if (mPlayer != null) mPlayer.release();
        CommonUtils.showInterstitialAds(mThis);
        finishActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers exits that bypass both backActivity and startPracticeActivity.
        if (mPlayer != null) mPlayer.release();
    }
}
