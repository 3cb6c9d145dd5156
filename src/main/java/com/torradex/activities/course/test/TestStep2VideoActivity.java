/*
 * Runs the spoken-dialogue practice step, in which the user voices one role of a conversation and
 * prerecorded video plays the other role. The intent supplies the id, the conversation list and a
 * role letter ("A" or "B"). setData picks, by position parity and role, either playMedia's guest
 * branch, which plays the clip through PlayerManager, or the mine branch, which starts speech
 * recognition. Playback end (onEndVideo) and a passing recognition (checkFinish) both move
 * PositionMedia forward. After the last item, btnNext opens TestStep3Activity with the list, which
 * now holds each line's recognition result. The isOnPause flag and the media-controller tag gate
 * every automatic advance.
 */
package com.torradex.activities.course.test;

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
import com.torradex.utils.CommonProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.FileUtils;
import com.torradex.utils.RecognitionAbs;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.dialog.SelectionDialog;
import com.torradex.views.widgets.mediaplayer.PlayerManager;
import com.torradex.views.widgets.mediaplayer.PlayerView;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class TestStep2VideoActivity extends BaseActivity implements CustomClick.OnClickListener, PlayerManager.ExoPlayManagerListener2 {

    private LinearLayout lyMine;
    private LinearLayout lyGuest;
    private ProgressBar progressBar;
    private Button btnNext;
    private PlayerManager mPlayer;


    private TextView txtMajor;
    private TextView txtMinor, txtEn, txtVi;

    private FrameLayout lyVideo;
    private TestStep2VideoActivity mThis;

    /**
     * Forwarded unchanged to TestStep3Activity under extra "111".
     */
    private String _id;
    private ImageView imvFirst;
    private RecognitionAbs mRecognitionAbs;
    private GifImageView imvRecognize;
    /**
     * Retries left for the current line; startRecognize sets it to 2, so a line gets at most three
     * attempts.
     */
    private int NumberRepeat = 0;
    /**
     * Index of the conversation line being played or spoken; shared by the click, playback and
     * recognition paths.
     */
    private int PositionMedia = 0;
    private ImageView imvNext;
    private ImageView imvReplay;
    private ImageView imvBack;
    private View lyMediaController;
    private ArrayList<Conversation> mListConversation;
    /**
     * Role letter from the intent: "A" speaks the even positions and "B" the odd ones (see
     * setData).
     */
    private String Character;
    private TextView txtProgress;
    private PlayerView playerView;
    /**
     * Set by onPause and the exit dialog; it stops the delayed advance in checkFinish, the
     * autoplay in onReady and the normal advance in onEndVideo.
     */
    private boolean isOnPause;
    private boolean isExitDialogShowing;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_step2_video);
        mThis = TestStep2VideoActivity.this;

        // Extras must be read before initComponent, which reads Character and mListConversation; a
        // missing "113" extra would fail at Character.equals.
        _id = getIntent().getStringExtra("111");
        mListConversation=(ArrayList<Conversation>) getIntent().getSerializableExtra("112");
        Character=getIntent().getStringExtra("113");

        // No line starts here; the first setData call comes from onResume, which runs right after
        // creation.
        initComponent();
    }

    private void initComponent() {

        lyMediaController=findViewById(R.id.ly_media_controller);
        playerView=findViewById(R.id.player_view);
        lyVideo=findViewById(R.id.ly_video);
        txtMajor = findViewById(R.id.txt_major);
        txtMinor = findViewById(R.id.txt_minor);
        txtEn = findViewById(R.id.txt_en);
        txtVi = findViewById(R.id.txt_vi);
        txtProgress=findViewById(R.id.txt_progress);
        progressBar = findViewById(R.id.progress_bar);
        lyMine = findViewById(R.id.ly_mine);
        lyGuest = findViewById(R.id.ly_guest);
        btnNext = findViewById(R.id.btn_next);
        imvFirst=findViewById(R.id.imv_first);
        imvBack=findViewById(R.id.imv_back);

        // The tag mirrors the controller's visibility as a string so onResume and the dialog can
        // check whether recognition gave up and is waiting for the user.
        lyMediaController.setTag("GONE");

        // Role "A" hides the guest panel and shows the avatar of item 1 on imvFirst until the
        // player reports ready; role "B" hides the user's panel and prefills the texts of item 0.
        // Role "A" needs at least two items.
        if(Character.equals("A")){
            lyGuest.setVisibility(View.GONE);
            changeVideoToDefaultSize();
            imvFirst.setVisibility(View.VISIBLE);
            CommonUtils.imageLoader(imvFirst,mListConversation.get(1).getAvatar());

        }else {
            lyMine.setVisibility(View.GONE);
            setText(PositionMedia);
        }

        initController();
    }

    /**
     * Takes the last "/" segment of the line's video URL, e.g. "a/b/c.mp4" gives "c.mp4", and
     * returns FileUtils.findFile's result for that name in the fixed cache directory.
     */
    private String seekMedia(int position){
        String uri = mListConversation.get(position).getVideoUrl();
        String mediaName=uri.split("/")[uri.split("/").length-1];
        return FileUtils.findFile("/data/data/com.torradex.english/Cache",mediaName);
    }
    private void initController() {
        imvNext=findViewById(R.id.imv_next2);
        imvReplay=findViewById(R.id.imv_replay2);
        imvRecognize=findViewById(R.id.imv_recognize);



        btnNext.setVisibility(View.GONE);

        CustomClick customClick = new CustomClick(mThis);
        customClick.setView(imvNext);
        customClick.setView(imvReplay);
        customClick.setView(btnNext);
        customClick.setView(imvBack);

    }

    /**
     * Created once, on the first guest line; later guest lines only swap the media URL through
     * setMediaUrl. Fullscreen, seeking, the play button and the header are turned off, so playback
     * moves only through this activity's logic.
     */
    private void initVideoView(String path, String text) {
        mPlayer = new PlayerManager(mThis,mThis);
        mPlayer.init(mThis, playerView, path, text, "");
        mPlayer.disableFullscreen();
        mPlayer.disableSeekBar();
        mPlayer.disableBtnPlay();
        mPlayer.disableLayoutHeader();
        changeVideoToDefaultSize();
    }
    /**
     * Sizes the video frame to 16:9 from the screen width, e.g. 1080 px wide gives 1080*9/16 = 607
     * px high after integer division.
     */
    private void changeVideoToDefaultSize() {
        hideNavigation(flags);
        ViewGroup.LayoutParams params = lyVideo.getLayoutParams();
        params.width = mApp.getWidthScreen();
        params.height = mApp.getWidthScreen() * 9/16;
        lyVideo.setLayoutParams(params);
        lyVideo.requestLayout();
    }
    private void setText(int PositionMedia){
        Conversation conversation=mListConversation.get(PositionMedia);
        txtMajor.setText(conversation.getEnglish());
        txtMinor.setText(conversation.getVietnamese());
    }

    @Override
    public void onClick(View v) {

        // Next is used after recognition gives up: it advances one line, or on the last line drops
        // recognition and reveals btnNext.
        if (v == imvNext) {
            lyMediaController.setVisibility(View.GONE);
            lyMediaController.setTag("GONE");
            if (PositionMedia + 1 < mListConversation.size()) {
                PositionMedia = PositionMedia + 1;
                setData(PositionMedia);
            } else {
                releaseRecognize();
                btnNext.setVisibility(View.VISIBLE);
            }
        }

        // Replay steps back one line so the prompt before the user's line is heard again; at
        // position 0 it simply replays item 0.
        if (v == imvReplay) {
            lyMediaController.setVisibility(View.GONE);
            lyMediaController.setTag("GONE");
            if (PositionMedia - 1 >= 0) {
                PositionMedia = PositionMedia - 1;
                setData(PositionMedia);

            } else {
                setData(PositionMedia);
            }
        }
        if(v==imvBack){
            showDialogExitPractice();
        }
        if (v == btnNext) {
            Intent intent = new Intent(mThis, TestStep3Activity.class);
            intent.putExtra("111", _id);
            intent.putExtra("112",mListConversation);
            startActivity(intent);
            finish();

        }
    }
    /**
     * Resets the score display to 0% for the line the user is about to speak.
     */
    private void showLyContent(int position) {
        lyMine.setVisibility(View.VISIBLE);
        Conversation conversation=mListConversation.get(position);
        txtEn.setText(conversation.getEnglish());
        txtVi.setText(conversation.getVietnamese());
        txtProgress.setText("0%");
        progressBar.setProgress(0);
    }
    /**
     * Positions past the end are ignored, so callers may pass pos+1 without checking. A role other
     * than "A" or "B" matches neither branch and nothing plays.
     */
    private void setData(int position) {

        if(position>=mListConversation.size()){
            return;
        }
        // E.g. role "A" at position 2 takes the mine branch; at position 3 it takes the guest
        // branch.
        if (Character.equals("A")) {
            if (position % 2 == 0) {
                playMedia(position,true);
            } else {
                playMedia(position,false);
            }
        } else if (Character.equals("B")){
            if (position % 2 == 1) {
                playMedia(position,true);
            } else {
                playMedia(position,false);
            }
        }
    }
    private void playMedia(int position,boolean isMine) {

            // Mine speak
        if(isMine){
            lyMine.setVisibility(View.VISIBLE);
            setViewBackgroundColor(lyGuest,false);
            setViewBackgroundColor(lyMine,true);
            // Recognition starts only when no recognizer is active, so a repeated setData for the
            // same line does not start a second listener.
            startRecognize(position);
            showLyContent(position);
        }else{

            // Guest speak
            setViewBackgroundColor(lyGuest,true);
            lyGuest.setVisibility(View.VISIBLE);
            if (mPlayer!=null){
                mPlayer.setMediaUrl(seekMedia(position));
            }else
                initVideoView(seekMedia(position),"");

            setText(position);
        }

    }
    private void setViewBackgroundColor(View view, boolean isActive) {
        if (isActive) {
            view.setBackgroundTintList(ContextCompat.getColorStateList(mThis, R.color.blue_400));
        } else {
            view.setBackgroundTintList(ContextCompat.getColorStateList(mThis, R.color.grey_300));
        }
    }
    /**
     * The retry budget is reset only here, not on the recursive retries in recognize.
     */
    private void startRecognize(int position) {
        if (mRecognitionAbs == null) {
            NumberRepeat = 2;
            recognize(position);
        }
    }
    private void recognize(int pos) {
        Conversation conversation = mListConversation.get(pos);
        // Listening time is twice the clip's length with a 3000 ms floor, e.g. start 1000 and end
        // 2200 give 2400, which is raised to 3000.
        Long time = 2*(conversation.getEndTime() - conversation.getStartTime());
        if (time < 3000) {
            time = 3000L;
        }
        // Each retry replaces mRecognitionAbs with a new instance after stopping the old one, so
        // only one recognizer listens at a time.
        mRecognitionAbs = new RecognitionAbs(mThis, time) {
            @Override
            public void onResult(ArrayList<String> data) {
                SentenceRecognize sentenceRecognize = CommonProcessUtils.compareRecognizeSentence(mThis, data, conversation.getEnglish());
                if (sentenceRecognize.getStar() >= CommonProcessUtils.numberStarToPass) {
                    txtEn.setText(Html.fromHtml(sentenceRecognize.getText()));
                    // The star count becomes a percentage by stars * 20, e.g. 4 stars show 80%.
                    int progress = (int) (sentenceRecognize.getStar() * 2 * 10);
                    txtProgress.setText(progress + "%");
                    progressBar.setProgress(progress);
                    checkFinish(pos);
                    // The stored result is what TestStep3Activity later averages into the final
                    // percentage.
                    mListConversation.get(pos).setRegconize(sentenceRecognize);
                } else {
                    if (NumberRepeat > 0) {
                        NumberRepeat--;
                        CommonUtils.toastShort(mThis, getResources().getString(R.string.toast9));
                        if (mRecognitionAbs != null)
                            mRecognitionAbs.stopRecognize();
                        recognize(pos);
                    } else {
                        releaseRecognize();
                        // When retries run out, the controller appears and its tag keeps onResume
                        // and the dialog from restarting this line automatically.
                        lyMediaController.setVisibility(View.VISIBLE);
                        lyMediaController.setTag("VISIBLE");
                    }
                }
            }

            @Override
            public void onFailed(String s) {
                Log.e("Recognize Error: ", s);
                if (NumberRepeat > 0) {
                    NumberRepeat--;
                    CommonUtils.toastShort(mThis, getResources().getString(R.string.toast10));
                    if (mRecognitionAbs != null)
                        mRecognitionAbs.stopRecognize();
                    recognize(pos);
                } else {
                    releaseRecognize();
                    lyMediaController.setVisibility(View.VISIBLE);
                    lyMediaController.setTag("VISIBLE");
                }
            }
        };
        mRecognitionAbs.startListening();
    }
    /**
     * On the last line it only shows btnNext. Otherwise it advances after 2000 ms, and the delayed
     * task does nothing if the screen was paused in the meantime.
     */
    private void checkFinish(int pos) {
        setViewBackgroundColor(lyMine, false);

        if (pos + 1 >= mListConversation.size()) {
            btnNext.setVisibility(View.VISIBLE);
            imvRecognize.setVisibility(View.GONE);
        } else {
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                if(isOnPause){
                    return;
                }
                // The old recognizer must be cleared first, or startRecognize would skip the next
                // user line.
                releaseRecognize();
                setText(pos+1);
                PositionMedia=pos+1;
                setData(PositionMedia);
            }, 2000);
        }
    }
    /**
     * Nulling the reference is what lets startRecognize create a new recognizer. It also hides the
     * user's panel.
     */
    private void releaseRecognize() {
        if (mRecognitionAbs != null)
            mRecognitionAbs.stopRecognize();
        mRecognitionAbs = null;
        if(lyMine!=null) {
            lyMine.setVisibility(View.GONE);
        }
    }
    @Override
    public void onEndVideo() {

        // If the clip ends while paused, the index steps back one line and the player seeks by
        // getPosition, then nothing advances.
        if(isOnPause){
            if (PositionMedia - 1 >= 0) {
                PositionMedia = PositionMedia - 1;
                mPlayer.seekTo(getPosition(PositionMedia));
            }
            return;
        }
        // On the last line the button appears; otherwise the next line's role decides what plays.
        if(PositionMedia+1>=mListConversation.size()){
            btnNext.setVisibility(View.VISIBLE);
        }else {
            PositionMedia=PositionMedia+1;
            setData(PositionMedia);
        }
    }
    /**
     * Returns the line's duration minus 300 ms, e.g. start 5000 and end 8000 give 2700.
     */
    private long getPosition(int position) {
        long time = mListConversation.get(position).getStartTime();
        long posit = mListConversation.get(position).getEndTime() - time;
        posit = posit - 300;
        return posit;
    }
    /**
     * The avatar placeholder is hidden once the player is ready; autoplay is skipped while paused.
     */
    @Override
    public void onReady() {
        imvFirst.setVisibility(View.GONE);
        if(!isOnPause)
        mPlayer.autoPlay();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to the exit confirmation; other keys return false without
        // reaching the superclass.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            showDialogExitPractice();
            return true;
        }else {
            return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnPause=true;
        if (mPlayer!=null)
        mPlayer.pause();
        // Recognition is dropped on pause; onResume restarts the current line through setData.
        releaseRecognize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isExitDialogShowing){
            return;
        }
        isOnPause=false;
        // Stays put if recognition had given up, leaving the choice to the Next and Replay
        // controls.
        if(lyMediaController.getTag().equals("VISIBLE")){
            return;
        }
        setData(PositionMedia);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mPlayer!=null)
            mPlayer.release();
    }
    /**
     * Pauses the player and recognition first, as onPause does, so nothing advances behind the
     * dialog.
     */
    private void showDialogExitPractice(){
        isOnPause=true;
        isExitDialogShowing=true;
        if (mPlayer!=null)
            mPlayer.pause();
        releaseRecognize();
        // A one-element array lets the anonymous callback clear the dialog reference, which a
        // plain local could not.
        final SelectionDialog[] exitDialog = {new SelectionDialog()};
        exitDialog[0].setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        exitDialog[0].setCancelable(false);

        exitDialog[0].setOnCancelCallBack(new SelectionDialog.SelectionCallBackListener() {
            @Override
            public void onNegative() {

                // Negative leaves the practice: the player is released and the result is
                // RESULT_CANCELED.
                if (mPlayer!=null){
                    mPlayer.release();
                }
                setResult(RESULT_CANCELED);
                finishActivity();

            }

            @Override
            public void onPositive() {
                // Positive resumes the current line, unless recognition had given up.
                isOnPause=false;
                isExitDialogShowing=false;
                if(lyMediaController.getTag().equals("VISIBLE")){
                    return;
                }
                setData(PositionMedia);
                exitDialog[0].dismiss();
                exitDialog[0]=null;

            }
        });

        // The dialog is added as a fragment with commitAllowingStateLoss.
        getSupportFragmentManager().beginTransaction().add(exitDialog[0], "tag").commitAllowingStateLoss();
    }
}
