/*
 * Shows the learner's result for a conversation lesson and lets them replay the dialogue as either
 * speaker. On creation it reads the lesson and the message list from the launching intent and
 * requests the lesson's skills through ApiProcessUtils. When the reply arrives, it animates the
 * arc gauge to the simulator skill's percent. Tapping the A or B row starts, pauses or resumes
 * playback on one shared ExoPlayerAsynTask, and each finished clip chains into the next message
 * through onMediaStop until the list ends. The finish button either closes the screen or reopens
 * practice.
 */
package com.torradex.activities.skills.conversation;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.models.Conversation;
import com.torradex.models.enums.MediaState;
import com.torradex.models.enums.SkillType;
import com.torradex.models.lesson.Lesson;
import com.torradex.models.lesson.Skill;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.threads.ExoPlayerAsynTask;
import com.torradex.views.widgets.ArcProgress;
import com.torradex.views.widgets.CustomClick;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class ResultConversationActivity extends BaseActivity implements OnGetApiDataListener, CustomClick.OnClickListener {

    private ResultConversationActivity mThis;

    //Widget
    private Button btnFinish;

    private TableRow lyCharA;
    private TableRow lyCharB;
    private TextView txtCharA;
    private TextView txtCharB;
    private ImageView imvCharA;
    private ImageView imvCharB;
    private ArcProgress resultProgress;
    private CardView cvResult;

    //Var
    private Lesson mLesson;
    /**
     * Messages alternate between the two speakers: A plays getRecord at even indices and
     * getAudioUrl at odd ones, and B does the reverse.
     */
    private ArrayList<Conversation> mListMessage;
    /**
     * These are independent cursors into mListMessage for A's and B's playback chains, and each
     * resets to 0 when its chain reaches the end of the list.
     */
    private int positionA = 0;
    private int positionB = 0;
    /**
     * This is true while a character's chain is running and is cleared when the chain ends, so the
     * next tap on that row starts again from the reset cursor.
     */
    private boolean isStartA = false;
    private boolean isStartB = false;
    /**
     * Only one animation timer is kept, and setRunProgress cancels the previous one so two
     * animations never drive the gauge at once.
     */
    private CountDownTimer mTimmer = null;
    /**
     * Both characters share this single player, and starting one side replaces the listener set by
     * the other, so only the most recently started chain keeps advancing.
     */
    private ExoPlayerAsynTask mPlaySoundAsynTask;
    /**
     * Records which character was tapped last; it decides whether a row tap switches speaker or
     * toggles pause, and which row onPause resets.
     */
    private boolean isListeningA = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_conversation);
        mThis = this;
        initComponents();
    }

    private void initComponents() {
        btnFinish = findViewById(R.id.btn_finish);
        lyCharA = findViewById(R.id.ly_character_a);
        lyCharB = findViewById(R.id.ly_character_b);
        txtCharA = findViewById(R.id.txt_character_a);
        txtCharB = findViewById(R.id.txt_character_b);
        imvCharA = findViewById(R.id.imv_char_a);
        imvCharB = findViewById(R.id.imv_char_b);
        resultProgress = findViewById(R.id.arc_result_progress);
        cvResult = findViewById(R.id.cv_result);

        CommonUtils.showBannerAds((AdView) findViewById(R.id.adView), mThis);
        CustomClick customClick = new CustomClick(this);
        customClick.setView(btnFinish);
        customClick.setView(lyCharA);
        customClick.setView(lyCharB);

        // Both extras must be present, because mLesson is dereferenced just below and mListMessage
        // on the first row tap.
        mLesson = (Lesson) getIntent().getSerializableExtra("111");
        mListMessage = (ArrayList<Conversation>) getIntent().getSerializableExtra("112");
        mPlaySoundAsynTask = new ExoPlayerAsynTask(this);

        ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
        // The reply comes back through onGetApiData with request code 101, which is the only type
        // that handler acts on.
        apiProcessUtils.getBasicSkill(mThis, mThis, 101, mLesson.getPostId(), true);
    }

    private void setRunProgress(int progress) {
        if (mTimmer != null) mTimmer.cancel();
        // Runs for one second with 1 ms ticks, growing the gauge linearly from 0 to progress.
        mTimmer = new CountDownTimer(1000, 1) {
            @Override
            public void onTick(long milis) {
                // Scales elapsed time to the target: for progress 80 with 750 ms remaining,
                // elapsed is 250 and the gauge shows (int)(0.08 * 250) = 20.
                int prog = (int) (progress / 1000f * (1000L - milis));
                resultProgress.setProgress(prog);
            }

            @Override
            public void onFinish() {
                // Ticks rarely land exactly on zero remaining time, so the final value is set here
                // explicitly.
                resultProgress.setProgress(progress);
            }
        };
        mTimmer.start();
    }

    @Override
    public void onGetApiData(Object obj, int apiType) {
        // Posted to the main thread so the view updates below run there, whichever thread delivers
        // the result.
        runOnUiThread(() -> {
            if (apiType == 101) {
                ArrayList<Skill> listData = (ArrayList<Skill>) obj;
                // Only the first simulator skill is used; if the list has none, the result card
                // keeps the visibility the layout gives it.
                for (Skill skill : listData) {
                    if (skill.getTypeId() == SkillType.simulator) {
                        cvResult.setVisibility(View.VISIBLE);
                        int percent = skill.getPercent();
                        setRunProgress(percent);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

        if (view == btnFinish) {
            // The button's role is chosen by comparing its label to the completion string. If they
            // are equal, the screen leaves with an interstitial; any other label relaunches
            // PracticeConversationActivity with the lesson and closes this screen.
            if (btnFinish.getText().toString().equals(getResources().getString(R.string.cm_btn_complete))) {
                CommonUtils.showInterstitialAds(mThis);
                finishActivity();
            } else {
                Intent intent = new Intent();
                intent.setClass(mThis, PracticeConversationActivity.class);
                intent.putExtra("111", mLesson);
                startActivity(intent);
                finish();
            }
        }

        if (view == lyCharA) {
            if (isStartA) {
                // A was already started but B was the last speaker, so this plays A's clip at
                // positionA instead of toggling pause.
                if (!isListeningA) {
                    changeUICharacter("A", true);
                    playAudioA(positionA % 2 == 0 ? mListMessage.get(positionA).getRecord() : mListMessage.get(positionA).getAudioUrl());
                    return;
                } else {
                    // The same speaker was tapped again, so the shared player's state decides
                    // between resume and pause, and the icon follows.
                    if (mPlaySoundAsynTask.getMediaState() == MediaState.Pause) {
                        mPlaySoundAsynTask.resume();
                        changeUICharacter("A", true);
                    } else {
                        mPlaySoundAsynTask.pauseKeepPosition();
                        changeUICharacter("A", false);
                    }
                }
            } else {
                // The first tap on A starts its chain at positionA.
                isStartA = true;
                changeUICharacter("A", true);
                playAudioA(mListMessage.get(positionA).getRecord());
            }
            isListeningA = true;
        }

        if (view == lyCharB) {
            if (isStartB) {
                // B mirrors A: if A was the last speaker, B's chain plays B's clip at
                // positionB instead of toggling pause.
                if (isListeningA) {
                    changeUICharacter("B", true);
                    playAudioB(positionB % 2 != 0 ? mListMessage.get(positionB).getRecord() : mListMessage.get(positionB).getAudioUrl());
                    return;
                } else {
                    if (mPlaySoundAsynTask.getMediaState() == MediaState.Pause) {
                        mPlaySoundAsynTask.resume();
                        changeUICharacter("B", true);
                    } else {
                        mPlaySoundAsynTask.pauseKeepPosition();
                        changeUICharacter("B", false);
                    }
                }
            } else {
                isStartB = true;
                changeUICharacter("B", true);
                playAudioB(mListMessage.get(positionB).getAudioUrl());
            }
            isListeningA = false;
        }
    }

    /**
     * Resets both rows to the grey play look, then highlights the row named by type in the primary
     * colour. isChange true shows the pause icon and false the play icon, and any type other than
     * "A" or "B" leaves both rows grey.
     */
    private void changeUICharacter(String type, boolean isChange) {
        //Tắt status của 2 cái
        lyCharA.setBackgroundResource(R.drawable.bg_btn_border2);
        imvCharA.setImageResource(R.drawable.play_icon);
        imvCharA.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.grey_500)));
        txtCharA.setTextColor(getResources().getColor(R.color.grey_500));

        lyCharB.setBackgroundResource(R.drawable.bg_btn_border2);
        imvCharB.setImageResource(R.drawable.play_icon);
        imvCharB.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.grey_500)));
        txtCharB.setTextColor(getResources().getColor(R.color.grey_500));

        if (type.equals("A")) {
            lyCharA.setBackgroundResource(R.drawable.bg_btn_border_blue);
            imvCharA.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            txtCharA.setTextColor(getResources().getColor(R.color.colorPrimary));

            if (isChange) {
                imvCharA.setImageResource(R.drawable.pause_icon);
            } else {
                imvCharA.setImageResource(R.drawable.play_icon);
            }
        }

        if (type.equals("B")) {
            lyCharB.setBackgroundResource(R.drawable.bg_btn_border_blue);
            imvCharB.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            txtCharB.setTextColor(getResources().getColor(R.color.colorPrimary));

            if (isChange) {
                imvCharB.setImageResource(R.drawable.pause_icon);
            } else {
                imvCharB.setImageResource(R.drawable.play_icon);
            }
        }
    }

    private void playAudioA(String url) {
        mPlaySoundAsynTask.setOnMediaStateListener(new ExoPlayerAsynTask.MediaPlayerStateListener() {
            @Override
            public void onMediaPrepare() {

            }

            @Override
            public void onMediaError(String s) {

            }

            @Override
            public void onMediaStart() {

            }

            @Override
            public void onMediaStop() {
                // Advances A's cursor when a clip ends and chains into the next message,
                // registering a fresh listener each time. With three messages A plays record 0,
                // audio URL 1 and record 2, then the cursor wraps to 0 and the row returns to the
                // play icon.
                positionA++;
                if (positionA < mListMessage.size()) {
                    if (positionA % 2 == 0) {
                        playAudioA(mListMessage.get(positionA).getRecord());
                    } else {
                        playAudioA(mListMessage.get(positionA).getAudioUrl());
                    }
                } else {
                    positionA = 0;
                    isStartA = false;
                    changeUICharacter("A", false);
                }
            }

            @Override
            public void onMediaPause() {

            }

            @Override
            public void onMediaResume() {

            }
        });
        mPlaySoundAsynTask.start(url);
    }

    private void playAudioB(String url) {
        mPlaySoundAsynTask.setOnMediaStateListener(new ExoPlayerAsynTask.MediaPlayerStateListener() {
            @Override
            public void onMediaPrepare() {

            }

            @Override
            public void onMediaError(String s) {

            }

            @Override
            public void onMediaStart() {

            }

            @Override
            public void onMediaStop() {
                // B uses the opposite parity: with three messages, B's first tap plays audio URL
                // 0, then record 1, then audio URL 2 before resetting.
                positionB++;
                if (positionB < mListMessage.size()) {
                    if (positionB % 2 != 0) {
                        playAudioB(mListMessage.get(positionB).getRecord());
                    } else {
                        playAudioB(mListMessage.get(positionB).getAudioUrl());
                    }
                } else {
                    positionB = 0;
                    isStartB = false;
                    changeUICharacter("B", false);
                }
            }

            @Override
            public void onMediaPause() {

            }

            @Override
            public void onMediaResume() {

            }
        });
        mPlaySoundAsynTask.start(url);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses while keeping the position, so a later tap can resume the same clip, and resets
        // the last speaker's row to the play icon.
        if (mPlaySoundAsynTask != null) {
            mPlaySoundAsynTask.pauseKeepPosition();
        }
        if (isListeningA) {
            changeUICharacter("A", false);
        } else {
            changeUICharacter("B", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the only one handled: the first denied result shows a toast and stops
        // the loop, and an empty result array does nothing.
        if (requestCode == 1) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    CommonUtils.toastLong(mThis, getResources().getString(R.string.toast1));
                    return;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlaySoundAsynTask != null) {
            // Frees the shared player once the screen is destroyed.
            mPlaySoundAsynTask.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so the base activity's key handling is skipped for
        // every key, including back.
        return false;
    }
}
