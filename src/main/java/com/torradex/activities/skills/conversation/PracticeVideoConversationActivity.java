/*
 * Runs a two-party video dialogue drill in which the learner speaks one character's lines while
 * the other character's lines play as cached video clips. setData sends each position either to
 * speech recognition or to the player. onEndVideo and the delayed step in checkFinish both advance
 * mPosition and call setData again, so the dialogue moves forward as one chain. isOnPause and the
 * tag on lyMediaController are shared gates that halt this chain while paused, while the exit
 * dialog is open, or while the learner must pick replay or next. Finishing as "B" restarts the
 * screen as "A", and finishing as "A" opens ReplayConversationActivity.
 */
package com.torradex.activities.skills.conversation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.models.Conversation;
import com.torradex.models.SentenceRecognize;
import com.torradex.models.lesson.Lesson;
import com.torradex.utils.CommonProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.FileUtils;
import com.torradex.utils.RecognitionAbs;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.dialog.SelectionDialog;
import com.torradex.views.widgets.mediaplayer.PlayerManager;
import com.torradex.views.widgets.mediaplayer.PlayerView;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class PracticeVideoConversationActivity extends BaseActivity implements CustomClick.OnClickListener, PlayerManager.ExoPlayManagerListener2 {

    private PlayerManager mPlayer;
    private PracticeVideoConversationActivity mThis;
    private PlayerView playerView;

    private ImageView imvFirst, imvReplay, imvNext, imvBack;
    private GifImageView imvRecognize;
    private RecognitionAbs mRecognitionAbs;
    private TextView txtMajor, txtMinor;
    private TextView txtEn, txtVi, txtProgress;
    private ProgressBar progressBar;
    private LinearLayout lyMine, lyGuest;
    private FrameLayout lyVideo;
    private Button btnNext;
    /**
     * Index into mListConversation of the current line. Only the next and replay buttons,
     * onEndVideo and the delayed advance in checkFinish move it.
     */
    private int mPosition = 0;
    /**
     * Compared against "A" and "B" in setData. With "A" the learner owns even positions, and with
     * "B" the learner owns odd positions.
     */
    private String mCharacter;
    /**
     * Retries left for the current line. startRecognize sets it to 2, so misses and errors
     * together allow at most three listening attempts before the controller appears.
     */
    private int mNumberRepeat = 0;
    /**
     * Set by onPause and the exit dialog, and cleared by onResume and the dialog's positive
     * button. The delayed advance, onEndVideo and onReady check it so nothing plays or listens
     * while the screen is paused or the dialog is up.
     */
    private boolean isOnPause;
    /**
     * True from showDialogExitPractice until the dialog's positive button, so onResume keeps the
     * flow held while the dialog is up.
     */
    private boolean isExitDialogShowing;
    /**
     * Its tag, "GONE" or "VISIBLE", mirrors its visibility so that onResume and the dialog can
     * tell whether the flow is waiting on a manual choice.
     */
    private View lyMediaController;
    private ArrayList<Conversation> mListConversation;
    private Lesson mLesson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_video_conversation);
        mThis = this;
        // These are the same keys onClick uses when it relaunches this screen.
        mLesson = (Lesson) getIntent().getSerializableExtra("111");
        mListConversation = (ArrayList<Conversation>) getIntent().getSerializableExtra("112");
        mCharacter = getIntent().getStringExtra("113");
        
        initComponent();
    }

    private void initComponent(){
        lyMediaController = findViewById(R.id.ly_media_controller);
        playerView = findViewById(R.id.player_view);
        lyVideo = findViewById(R.id.ly_video);
        txtMajor = findViewById(R.id.txt_major);
        txtMinor = findViewById(R.id.txt_minor);
        txtEn = findViewById(R.id.txt_en);
        txtVi = findViewById(R.id.txt_vi);
        txtProgress = findViewById(R.id.txt_progress);
        progressBar = findViewById(R.id.progress_bar);
        lyMine = findViewById(R.id.ly_mine);
        lyGuest = findViewById(R.id.ly_guest);
        btnNext = findViewById(R.id.btn_next);
        imvFirst = findViewById(R.id.imv_first);
        imvBack = findViewById(R.id.imv_back);

        AdView adView = findViewById(R.id.adView);
        CommonUtils.showBannerAds(adView, mThis);
        
        // Starts hidden, and onResume calls setData only while the tag is not "VISIBLE".
        lyMediaController.setTag("GONE");
        // As "A", position 0 is the learner's, so the guest panel is hidden and index 1's avatar
        // fills the video area until onReady. As "B", position 0 is the guest's, so its text is
        // shown before the clip plays.
        if(mCharacter.equals("A")) {
            lyGuest.setVisibility(View.GONE);
            changeVideoToDefaultSize();
            imvFirst.setVisibility(View.VISIBLE);
            CommonUtils.imageLoader(imvFirst, mListConversation.get(1).getAvatar());
        }else {
            lyMine.setVisibility(View.GONE);
            setText(mPosition);
        }

        initController();
    }

    /**
     * Maps a line's video URL to a local file by its last path segment: ".../clips/line3.mp4"
     * gives "line3.mp4". It returns whatever FileUtils.findFile finds for that name in the fixed
     * cache directory.
     */
    private String seekMedia(int position){
        String videoUrl = mListConversation.get(position).getVideoUrl();
        String cacheFile = videoUrl.split("/")[videoUrl.split("/").length - 1];
        return FileUtils.findFile("/data/data/com.torradex.english/Cache", cacheFile);
    }

    private void initController(){

        imvNext = findViewById(R.id.imv_next2);
        imvReplay = findViewById(R.id.imv_replay2);
        imvRecognize = findViewById(R.id.imv_recognize);
        // The completion button appears only once the last line is done, from onClick, checkFinish
        // or onEndVideo.
        btnNext.setVisibility(View.GONE);

        CustomClick click = new CustomClick(this);
        click.setView(imvNext);
        click.setView(imvReplay);
        click.setView(btnNext);
        click.setView(imvBack);
    }

    /**
     * Created on the first guest line, and later guest lines reuse it through setMediaUrl in
     * playMedia. Seek bar, play button, fullscreen and header are turned off so that only this
     * screen drives playback.
     */
    private void initVideoView(String mediaUrl, String mediaUrlSub){
        mPlayer = new PlayerManager(mThis, this);
        mPlayer.init(mThis, playerView, mediaUrl, mediaUrlSub, "");
        mPlayer.disableFullscreen();
        mPlayer.disableSeekBar();
        mPlayer.disableBtnPlay();
        mPlayer.disableLayoutHeader();
        changeVideoToDefaultSize();
    }

    /**
     * Sizes the video frame to full screen width at 16:9. A 1080 px wide screen gives 1080*9/16 =
     * 607 px height after integer division.
     */
    private void changeVideoToDefaultSize() {
        hideNavigation(flags);

        ViewGroup.LayoutParams params1 = lyVideo.getLayoutParams();
        params1.width = mApp.getWidthScreen();
        params1.height = mApp.getWidthScreen() * 9/16;
        lyVideo.setLayoutParams(params1);
        lyVideo.requestLayout();
    }

    private void setText(int position){
        Conversation message = mListConversation.get(position);
        txtMajor.setText(message.getEnglish());
        txtMinor.setText(message.getVietnamese());
    }

    @Override
    public void onClick(View v) {
        // Next skips ahead one line. At the last line it stops listening and shows the completion
        // button instead.
        if(v == imvNext) {
            lyMediaController.setVisibility(View.GONE);
            lyMediaController.setTag("GONE");
            if (mPosition + 1 < mListConversation.size()) {
                mPosition++;
                setData(mPosition);
            } else {
                releaseRecognize();
                btnNext.setVisibility(View.VISIBLE);
            }
        }
        // Replay steps back one line and plays it again. At position 0 it replays the first line.
        if(v ==imvReplay){
            lyMediaController.setVisibility(View.GONE);
            lyMediaController.setTag("GONE");
            if (mPosition -1 >= 0){
                mPosition--;
                setData(mPosition);
            }else {
                setData(mPosition);
            }
        }

        if(v ==imvBack){
            showDialogExitPractice();
        }

        // Completing as "B" relaunches this screen as "A" with the same lesson and list, so the
        // learner voices the other side. Completing as "A" hands the list, which now holds the
        // stored recognition results, to ReplayConversationActivity.
        if(v ==btnNext){
            if(mCharacter.equals("B")){
                Intent intent = new Intent(mThis, PracticeVideoConversationActivity.class);
                intent.putExtra("111", mLesson);
                intent.putExtra("112", mListConversation);
                intent.putExtra("113", "A");
                startActivity(intent);
            }else {
                Intent intent = new Intent(mThis, ReplayConversationActivity.class);
                intent.putExtra("111", mLesson);
                intent.putExtra("112", mListConversation);
                startActivity(intent);
            }
            finish();
        }
    }

    /**
     * Resets the learner's card for a new line, showing the prompt text and a 0% score that
     * onResult later fills in.
     */
    private void showLyContent(int position){
        lyMine.setVisibility(View.VISIBLE);
        Conversation message = mListConversation.get(position);

        txtEn.setText(message.getEnglish());
        txtVi.setText(message.getVietnamese());
        txtProgress.setText("0%");
        progressBar.setProgress(0);
    }

    /**
     * Routes a line by turn parity. Position 3 starts recognition under "B" but plays the clip
     * under "A". Positions past the end are ignored.
     */
    private void setData(int position){
        if(position >= mListConversation.size())
            return;

        if(mCharacter.equals("A")){
            if(position % 2 == 0){
                playMedia(position, true);
            }else {
                playMedia(position, false);
            }
        }else
        if(mCharacter.equals("B")){
            if(position % 2 == 1){
                playMedia(position, true);
            }else {
                playMedia(position, false);
            }
        }
    }

    /**
     * On the learner's turn it highlights lyMine and starts listening. On the guest's turn it
     * highlights lyGuest and loads the cached clip, whose end triggers onEndVideo and so the next
     * line.
     */
    private void playMedia(int position, boolean isMine){
        if(isMine){
            lyMine.setVisibility(View.VISIBLE);
            setViewBackgroundColor(lyGuest, false);
            setViewBackgroundColor(lyMine, true);
            startRecognize(position);
            showLyContent(position);
        }else {
            setViewBackgroundColor(lyGuest, true);
            lyGuest.setVisibility(View.VISIBLE);
            if(mPlayer != null){
                mPlayer.setMediaUrl(seekMedia(position));
            }else {
                initVideoView(seekMedia(position), "");
            }
            setText(position);
        }
    }

    /**
     * A blue tint marks the side whose turn is active, and grey marks the idle side.
     */
    private void setViewBackgroundColor(View view, boolean isActive){
        if(isActive){
            view.setBackgroundTintList(ContextCompat.getColorStateList(mThis, R.color.blue_400));
        }else {
            view.setBackgroundTintList(ContextCompat.getColorStateList(mThis, R.color.grey_300));
        }
    }

    /**
     * Does nothing while a recognizer exists, so repeated calls do not stack listeners.
     * releaseRecognize nulls the recognizer so the next line can start.
     */
    private void startRecognize(int position) {
        if (mRecognitionAbs == null) {
            mNumberRepeat = 2;
            recognize(position);
        }
    }

    private void recognize(final int pos){
        Conversation conversation = mListConversation.get(pos);
        // Listening time is twice the line's length (end minus start), with a floor of 3000. Start
        // 1000 and end 2200 give 2400, which is raised to 3000, while 1000 to 3500 gives 5000.
        Long recognizeTime = (conversation.getEndTime() - conversation.getStartTime()) * 2;
        if(recognizeTime < 3000) recognizeTime = Long.valueOf(3000);
        mRecognitionAbs = new RecognitionAbs(mThis, recognizeTime) {
            @Override
            public void onResult(ArrayList<String> list) {
                SentenceRecognize recognize = CommonProcessUtils.compareRecognizeSentence(mThis, list, conversation.getEnglish());
                // A pass shows the HTML-marked text and turns stars into a percentage by star*20,
                // so 4.5 stars gives 90%. It then lets checkFinish schedule the next line and
                // stores the scored sentence in the list.
                if(recognize.getStar() >= CommonProcessUtils.numberStarToPass){
                    txtEn.setText(Html.fromHtml(recognize.getText()));
                    int rate = (int) (recognize.getStar() * 10 * 2);
                    txtProgress.setText(rate + "%");
                    progressBar.setProgress(rate);
                    checkFinish(pos);
                    mListConversation.get(pos).setRegconize(recognize);
                }else {
                    // A miss with retries left stops the current recognizer and starts a new one
                    // for the same line. With none left it drops listening and shows the media
                    // controller, tagging it "VISIBLE" so that resume waits for a button press.
                    if(mNumberRepeat > 0){
                        mNumberRepeat--;
                        CommonUtils.toastShort(mThis, getResources().getString(R.string.toast9));
                        if (mRecognitionAbs != null) {
                            mRecognitionAbs.stopRecognize();
                        }
                        recognize(pos);
                    }else {
                        releaseRecognize();
                        lyMediaController.setVisibility(View.VISIBLE);
                        lyMediaController.setTag("VISIBLE");
                    }
                }
            }

            @Override
            public void onFailed(String errorMessage) {
                Log.e("Recognize Error: ", errorMessage);
                // Errors draw on the same retry budget as low scores, and the fallback is the
                // same.
                if(mNumberRepeat > 0){
                    mNumberRepeat--;
                    CommonUtils.toastShort(mThis, getResources().getString(R.string.toast10));
                    if (mRecognitionAbs != null) {
                        mRecognitionAbs.stopRecognize();
                    }
                    recognize(pos);
                }else {
                    releaseRecognize();
                    lyMediaController.setVisibility(View.VISIBLE);
                    lyMediaController.setTag("VISIBLE");
                }
            }

        };
        mRecognitionAbs.startListening();
    }

    /**
     * Runs only after a pass. At the last line it shows the completion button. Otherwise it waits
     * 2000 ms so the score stays visible, then, unless paused meanwhile, releases the recognizer
     * so startRecognize can build a new one and moves to the next line.
     */
    private void checkFinish(int position) {
        setViewBackgroundColor(lyMine, false);
        if((position + 1) >= mListConversation.size()) {
            btnNext.setVisibility(View.VISIBLE);
            imvRecognize.setVisibility(View.GONE);
        }else {
            new Handler().postDelayed(() -> {
                if (isOnPause)
                    return;
                releaseRecognize();
                mPosition = position + 1;
                setText(position+1);
                setData(position+1);
            }, 2000);
        }
    }

    /**
     * Stopping and nulling together are what let startRecognize begin again, and hiding lyMine
     * also clears the learner's card.
     */
    private void releaseRecognize() {
        if (mRecognitionAbs != null) {
            mRecognitionAbs.stopRecognize();
        }
        mRecognitionAbs = null;

        if(lyMine != null){
            lyMine.setVisibility(View.GONE);
        }
    }

    /**
     * While paused it seeks back into the previous line instead of advancing. Otherwise it
     * advances like the next button and shows the completion button after the last line.
     */
    @Override
    public void onEndVideo() {
        if(isOnPause){
            if(mPosition - 1 >= 0){
                mPlayer.seekTo(getPosition(mPosition - 1));
            }
            return;
        }
        if(mPosition + 1 >= mListConversation.size()){
            btnNext.setVisibility(View.VISIBLE);
        }else {
            mPosition++;
            setData(mPosition);
        }

    }

    /**
     * Returns the line's length minus 300: start 1000 and end 4000 give 2700. onEndVideo seeks the
     * player to that value.
     */
    private long getPosition(int position){
        long from = mListConversation.get(position).getStartTime();
        long to = mListConversation.get(position).getEndTime();

        return to - from - 300;
    }

    /**
     * Removes the avatar placeholder shown for "A" once a clip can play, and holds back autoplay
     * while paused.
     */
    @Override
    public void onReady() {
        imvFirst.setVisibility(View.GONE);
        if(!isOnPause){
            mPlayer.autoPlay();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit dialog instead of finishing, and the event is consumed. Every other
        // key returns false.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            showDialogExitPractice();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause(){
        super.onPause();
        // The flag is set first so a pending delayed advance or video end sees the pause. The
        // recognizer is released so startRecognize builds a fresh one on resume.
        isOnPause = true;
        if(mPlayer != null){
            mPlayer.pause();
        }
        releaseRecognize();

    }

    @Override
    protected void onResume(){
        super.onResume();
        if(isExitDialogShowing){
            return;
        }
        isOnPause = false;
        // A visible controller means the learner must choose next or replay, so resuming does not
        // restart the line.
        if(lyMediaController.getTag().equals("VISIBLE")){
            return;
        }
        setData(mPosition);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mPlayer != null){
            mPlayer.release();
        }
    }

    /**
     * Pauses playback and listening while the dialog is up. The negative choice releases the
     * player and finishes with RESULT_CANCELED. The positive choice resumes the current line
     * unless the controller is waiting for a manual choice.
     */
    private void showDialogExitPractice(){
        CommonUtils.showInterstitialAds(mThis);
        isOnPause = true;
        isExitDialogShowing = true;
        if(mPlayer != null){
            mPlayer.pause();
        }
        releaseRecognize();
        // held in an array so the callback can clear the reference
        final SelectionDialog[] exitDialog = {new SelectionDialog()};
        exitDialog[0].setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        exitDialog[0].setCancelable(false);
        exitDialog[0].setOnCancelCallBack(new SelectionDialog.SelectionCallBackListener() {
            @Override
            public void onNegative() {
                if(mPlayer !=null)
                    mPlayer.release();
                setResult(RESULT_CANCELED);
                finishActivity();
            }

            @Override
            public void onPositive() {
                isOnPause = false;
                isExitDialogShowing = false;
                if(lyMediaController.getTag().equals("VISIBLE"))
                    return;
                setData(mPosition);
                exitDialog[0].dismiss();
                exitDialog[0] = null;
            }
        });
        // commitAllowingStateLoss lets the dialog be added even after the activity's state has
        // been saved.
        getSupportFragmentManager().beginTransaction().add(exitDialog[0], "tag").commitAllowingStateLoss();
    }
}
