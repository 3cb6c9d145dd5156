/*
 * Downloads the media a practice or test screen needs, then opens that screen. The DowloadType
 * passed in the intent decides the path. initComponent either starts a download right away or
 * makes the first ApiProcessUtils request. onGetApiData then chains further requests by event
 * code, storing each result in the shared fields. Once the URL list is complete it goes to
 * DowloadIntentService, whose progress reaches MyResultReceiver. At 100 percent, startActivity
 * reads those same fields to build the next screen's intent and finishes this one.
 */
package com.torradex.activities.skills;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.transition.TransitionManager;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.activities.course.test.TestStep2AudioActivity;
import com.torradex.activities.course.test.TestStep2VideoActivity;
import com.torradex.activities.course.toeic.ToeicRoom2Activity;
import com.torradex.activities.skills.conversation.PracticeConversationActivity;
import com.torradex.activities.skills.conversation.PracticeVideoConversationActivity;
import com.torradex.activities.skills.sentence.PronounceSentenceActivity;
import com.torradex.activities.skills.vocabulary.PracticeVocabularyActivity;
import com.torradex.activities.skills.vocabulary.PronounceVocabularyActivity;
import com.torradex.models.BaseResponse;
import com.torradex.models.Conversation;
import com.torradex.models.ListenPreview;
import com.torradex.models.Speaking;
import com.torradex.models.Vocabulary;
import com.torradex.models.databases.toeic.ToeicDBHelper;
import com.torradex.models.enums.DowloadType;
import com.torradex.models.enums.LessonType;
import com.torradex.models.lesson.Lesson;
import com.torradex.models.lesson.TestLesson;
import com.torradex.models.question.ListenQuestion;
import com.torradex.models.question.VocabularyQuestion;
import com.torradex.models.toeic.Toeic;
import com.torradex.models.toeic.ToeicEntity;
import com.torradex.models.toeic.ToeicQuestion;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.ProgressTransition;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.services.DowloadIntentService;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * Passes itself as the listener on every request, so each result comes back through onGetApiData
 * tagged with the event number chosen when the request was made.
 */
public class DowloadAudioActivity extends BaseActivity implements OnGetApiDataListener {


    /**
     * Activity reference used as the context for requests and intents, including from lambdas and
     * the inner receiver where a bare this would mean something else.
     */
    private DowloadAudioActivity mThis;
    private ProgressBar progressBar;
    private ProgressBar progressLoading;
    private RelativeLayout lyProgress;
    private TextView txtProgress;

    private Lesson mLesson;
    private LessonType mLessonType;
    /**
     * Read from extra "999" and switched on in initComponent, onGetApiData and startActivity. A
     * null value makes the switch throw a NullPointerException.
     */
    private DowloadType mDowloadType;
    private ArrayList<Toeic> mListToeic;
    /**
     * Filled only by event 102 on the TOEIC paths and forwarded as extra "112" to
     * ToeicRoom2Activity.
     */
    private ToeicEntity toeic;
    /**
     * Set only in syncAnswerToServer, so it is non-null only on the TOEIC path, which is the only
     * case that reads it.
     */
    private ArrayList<ToeicQuestion> prevQuestion;
    private Speaking mSpeaking;

    /**
     * Starts empty and is set only on the BASIC_TEST, SENTENCE, VOCABULARY and TEST_LEVEL paths.
     */
    private String mPostId = "";
    /**
     * These lists start empty, so on paths that never fill them the loops and extras that use them
     * see zero items.
     */
    private ArrayList<Vocabulary> mListVocal = new ArrayList<>();
    private ArrayList<VocabularyQuestion> mListVocalQuestion = new ArrayList<>();
    private ArrayList<ListenPreview> mListPreview = new ArrayList<>();
    private ArrayList<ListenQuestion> mListSentenceQuestion = new ArrayList<>();
    private ArrayList<Conversation> mListConverstation = new ArrayList<>();
    private ToeicDBHelper toeicDBHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dowload_audio);
        mThis = DowloadAudioActivity.this;
        // Created before initComponent because the TOEIC branch reads the local database straight
        // away through syncAnswerToServer.
        toeicDBHelper = new ToeicDBHelper(this);
        initComponent();
    }

    private void initComponent() {
        progressLoading = (ProgressBar) findViewById(R.id.progress_loading);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        txtProgress = (TextView) findViewById(R.id.txt_progress);
        lyProgress = (RelativeLayout) findViewById(R.id.ly_progress);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        CommonUtils.showBannerAds(mAdView, mThis);

        mDowloadType = (DowloadType) getIntent().getSerializableExtra("999");
        ArrayList<String> list;
        switch (mDowloadType) {
            // Starts a four-step chain in onGetApiData: 101 new words, 102 previews, 103
            // vocabulary questions, 104 listen questions, then the download.
            case BASIC_TEST:
                mLesson = (Lesson) getIntent().getSerializableExtra("111");
                mLessonType = (LessonType) getIntent().getSerializableExtra("112");
                mPostId = mLesson.getPostId();
                new ApiProcessUtils().getAdvanceNewWord(mThis, this, 101, mPostId, null);
                break;
            case SENTENCE:
                mLesson = (Lesson) getIntent().getSerializableExtra("111");
                mListPreview = (ArrayList<ListenPreview>) getIntent().getSerializableExtra("112");
                mPostId = mLesson.getPostId();
                // Joins preview ids with a trailing comma, so ids 7 and 9 produce "7,9,".
                String listPreview = "";
                for (ListenPreview item : mListPreview) {
                    listPreview += "" + item.getPreviewId() + ",";
                }
                new ApiProcessUtils().getListenPractice(mThis, this, 101, mLesson.getPostId(), listPreview);
                break;
            case VOCABULARY:
                mPostId = getIntent().getStringExtra("111");
                mListVocal = (ArrayList<Vocabulary>) getIntent().getSerializableExtra("112");
                mLessonType = (LessonType) getIntent().getSerializableExtra("113");
                // LEARN_PLAY and MY_VOCAL get their own request, and any other lesson type falls
                // to the advance request. The MY_VOCAL request sends no post id.
                switch (mLessonType) {
                    case LEARN_PLAY:
                        new ApiProcessUtils().getVocabularyPractice(this, this, 101, mPostId, mListVocal);
                        break;
                    case MY_VOCAL:
                        new ApiProcessUtils().getMyVocalPractice(this, this, 101, mListVocal);
                        break;
                    default:
                        new ApiProcessUtils().getAdvanceVocalPractice(this, this, 101, mPostId, mListVocal);
                        break;
                }
                break;
            // Needs no request, because the conversations arrive in the intent and their video
            // URLs are downloaded at once.
            case VIDEO_CONVERSATION:
                mLesson = (Lesson) getIntent().getSerializableExtra("111");
                mListConverstation = (ArrayList<Conversation>) getIntent().getSerializableExtra("112");
                showLoading();
                list = new ArrayList<>();
                for (Conversation conversation : mListConverstation) {
                    list.add(conversation.getVideoUrl());
                }
                startService(list);
                break;
            // Asks for questions under event 102 directly, so the event 101 branch in onGetApiData
            // is reached only by TOEIC.
            case LISTEN_TOEIC:
                mLesson = (Lesson) getIntent().getSerializableExtra("111");
                new ApiProcessUtils().getToeicQuestion(this, this, 102, mLesson.getPostId());
                break;
            case TOEIC:
                mLesson = (Lesson) getIntent().getSerializableExtra("111");
                syncAnswerToServer();
                break;
            // Also skips the API and downloads the sound URL of every vocabulary item in the
            // Speaking object.
            case SPEAKING:
                showLoading();
                mLesson = (Lesson) getIntent().getSerializableExtra("111");
                mSpeaking = (Speaking) getIntent().getSerializableExtra("112");
                list = new ArrayList<>();
                for (Vocabulary vocabulary : mSpeaking.getVocabularies()) {
                    list.add(vocabulary.getSoundUrl());
                }
                startService(list);
                break;
            // Fetches the conversations under event 101, and onGetApiData then downloads their
            // video URLs.
            case TEST_LEVEL:
                mPostId = getIntent().getStringExtra("111");
                new ApiProcessUtils().getConversation(this, this, 101, mPostId, false);
                break;
        }
    }

    /**
     * Chooses the first TOEIC request from local data. A positive stored duration means saved
     * answers exist, so they are wrapped into one Toeic and sent as event 101. Only an errorCode
     * of 0 in that reply clears the local rows; either reply moves on to event 102. With no
     * positive duration, the questions are fetched at once. prevQuestion is read before either
     * branch, so it still holds the saved list after deletion.
     */
    private void syncAnswerToServer() {
        int durantion = toeicDBHelper.getToeic(mLesson.getPostId());
        float minute = CommonUtils.convertMilisToMinutes(durantion);
        prevQuestion = toeicDBHelper.getAllQuestion(mLesson.getPostId());
        if (durantion > 0) {
            ArrayList<Toeic> list = new ArrayList<>();
            list.add(new Toeic(prevQuestion));
            new ApiProcessUtils().answerToeicQuestion(mThis, this, 101, minute, mLesson.getPostId(), list, 1);
        } else {
            new ApiProcessUtils().getToeicQuestion(this, this, 102, mLesson.getPostId());
        }
    }

    @Override
    public void onGetApiData(Object obj, int event) {
        // Runs the handling on the main thread, so views and fields are updated there. Android
        // runs the block immediately when the callback already arrives on that thread.
        runOnUiThread(() -> {
                    switch (mDowloadType) {
                        case BASIC_TEST:
                            // The if blocks are independent rather than chained, but each callback
                            // carries one event value, so only one block runs per call.
                            if (event == 101) {
                                mListVocal = (ArrayList<Vocabulary>) obj;
                                new ApiProcessUtils().getListenPreview(mThis, this, 102, mPostId, null);
                            }
                            // Uses the same lesson-type rule as the VOCABULARY branch in
                            // initComponent, but tags the request 103 so the chain continues.
                            if (event == 102) {
                                mListPreview = (ArrayList<ListenPreview>) obj;
                                if (mLessonType == LessonType.LEARN_PLAY) {
                                    new ApiProcessUtils().getVocabularyPractice(this, this, 103, mPostId, mListVocal);
                                } else if (mLessonType == LessonType.MY_VOCAL) {
                                    new ApiProcessUtils().getMyVocalPractice(this, this, 103, mListVocal);
                                } else {
                                    new ApiProcessUtils().getAdvanceVocalPractice(this, this, 103, mPostId, mListVocal);
                                }
                            }
                            if (event == 103) {
                                mListVocalQuestion = (ArrayList<VocabularyQuestion>) obj;
                                String listPreview = "";
                                for (ListenPreview item : mListPreview) {
                                    listPreview += "" + item.getPreviewId() + ",";
                                }
                                new ApiProcessUtils().getListenPractice(mThis, this, 104, mLesson.getPostId(), listPreview);
                            }
                            // Downloads all vocabulary sounds first, then all preview audio files,
                            // in one list.
                            if (event == 104) {
                                showLoading();
                                mListSentenceQuestion = (ArrayList<ListenQuestion>) obj;
                                ArrayList<String> list = new ArrayList<>();
                                for (Vocabulary vocabulary : mListVocal) {
                                    list.add(vocabulary.getSoundUrl());
                                }
                                for (ListenPreview preview : mListPreview) {
                                    list.add(preview.getAudioUrl());
                                }
                                startService(list);
                            }
                            break;
                        case VOCABULARY:
                            // Stores the fetched questions but downloads only the sound URLs of
                            // the vocabulary that came in the intent.
                            if (event == 101) {
                                showLoading();
                                mListVocalQuestion = (ArrayList<VocabularyQuestion>) obj;
                                ArrayList<String> list = new ArrayList<>();
                                for (Vocabulary vocabulary : mListVocal) {
                                    list.add(vocabulary.getSoundUrl());
                                }
                                startService(list);
                            }
                            break;
                        case SENTENCE:
                            if (event == 101) {
                                showLoading();
                                mListSentenceQuestion = (ArrayList<ListenQuestion>) obj;
                                ArrayList<String> list = new ArrayList<>();
                                for (ListenPreview preview : mListPreview) {
                                    list.add(preview.getAudioUrl());
                                }
                                startService(list);
                            }
                            break;
                        case LISTEN_TOEIC:
                        case TOEIC:
                            // Reply to the saved-answer upload. Once the server accepts it, the
                            // stored duration and questions for this post are deleted, so the next
                            // visit starts a fresh fetch; a refused upload keeps them for the next
                            // visit. The questions are fetched either way.
                            if (event == 101) {
                                BaseResponse base = (BaseResponse) obj;
                                if (base.getErrorCode() == 0) {
                                    toeicDBHelper.deleteToeic(mLesson.getPostId());
                                    toeicDBHelper.deleteQuestions(mLesson.getPostId());
                                }
                                new ApiProcessUtils().getToeicQuestion(this, this, 102, mLesson.getPostId());
                            }
                            if (event == 102) {
                                toeic = (ToeicEntity) obj;
                                mListToeic = toeic.getData();
                                ArrayList<String> list = new ArrayList<>();
                                for (Toeic item : mListToeic) {
                                    // Each item takes its review flag from the entity status.
                                    // convert() is called only when the question list is still
                                    // null. Audio URLs that are null or empty are skipped.
                                    item.setReview(toeic.getStatus());
                                    if (item.getListQuestion() == null) {
                                        item.convert();
                                    }
                                    if (item.getAudioUrl() != null && !item.getAudioUrl().equals("")) {
                                        list.add(item.getAudioUrl());
                                    }
                                }
                                // LISTEN_TOEIC downloads the collected audio before navigating,
                                // while TOEIC opens the room straight away without the download
                                // service.
                                switch (mDowloadType) {
                                    case LISTEN_TOEIC:
                                        showLoading();
                                        startService(list);
                                        break;
                                    case TOEIC:
                                        startActivity();
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        case TEST_LEVEL:
                            if (event == 101) {
                                showLoading();
                                mListConverstation = (ArrayList<Conversation>) obj;
                                ArrayList<String> list = new ArrayList<>();
                                for (Conversation conversation : mListConverstation) {
                                    list.add(conversation.getVideoUrl());
                                }
                                startService(list);
                            }
                            break;
                        default:
                            break;
                    }
                }
        );
    }

    /**
     * Builds the next screen's intent from the fields filled along the chosen path, then always
     * finishes this activity, even when no case matches.
     */
    private void startActivity() {
        Intent intent = new Intent();
        switch (mDowloadType) {
            case BASIC_TEST:
                // Besides the extras, stores the whole test on mApp as a new TestLesson, replacing
                // any previous one. Extra "115" is set to true for this path.
                mApp.setTestLesson(new TestLesson());
                mApp.getTestLesson().setLesson(mLesson);
                mApp.getTestLesson().setListVocabularyQuestion(mListVocalQuestion);
                mApp.getTestLesson().setListPreview(mListPreview);
                mApp.getTestLesson().setListSentenceQuestion(mListSentenceQuestion);
                intent.setClass(mThis, PracticeVocabularyActivity.class);
                intent.putExtra("111", mPostId);
                intent.putExtra("112", mListVocal);
                intent.putExtra("113", mLessonType);
                intent.putExtra("114", mListVocalQuestion);
                intent.putExtra("115", true);
                startActivity(intent);
                break;
            case VOCABULARY:
                intent.setClass(mThis, PronounceVocabularyActivity.class);
                intent.putExtra("111", mPostId);
                intent.putExtra("112", mListVocal);
                intent.putExtra("113", mLessonType);
                intent.putExtra("114", mListVocalQuestion);
                startActivity(intent);
                break;
            case SENTENCE:
                intent.setClass(mThis, PronounceSentenceActivity.class);
                intent.putExtra("111", mLesson);
                intent.putExtra("112", mListPreview);
                intent.putExtra("113", mListSentenceQuestion);
                startActivity(intent);
                break;
            case VIDEO_CONVERSATION:
                // Picks the video screen only when the first conversation has a non-empty video
                // URL. An empty list selects the plain conversation screen.
                if (mListConverstation.size() > 0 && !mListConverstation.get(0).getVideoUrl().equals("")) {
                    intent.setClass(mThis, PracticeVideoConversationActivity.class);
                } else {
                    intent.setClass(mThis, PracticeConversationActivity.class);
                }
                intent.putExtra("111", mLesson);
                intent.putExtra("112", mListConverstation);
                intent.putExtra("113", "B");
                startActivity(intent);
                break;
            case LISTEN_TOEIC:
                intent.setClass(mThis, PracticeListenToeicActivity.class);
                intent.putExtra("111", mLesson);
                intent.putExtra("113", mListToeic);
                startActivity(intent);
                break;
            case TOEIC:
                intent.setClass(mThis, ToeicRoom2Activity.class);
                intent.putExtra("111", mLesson);
                intent.putExtra("112", toeic);
                intent.putExtra("113", mListToeic);
                // Extra "114" carries the id of the last locally saved question, or -1 when
                // nothing was saved. For example, saved ids 5, 6 and 8 send 8.
                if (prevQuestion.size() > 0) {
                    intent.putExtra("114", prevQuestion.get(prevQuestion.size() - 1).getQuestionId());
                } else {
                    intent.putExtra("114", -1);
                }
                startActivity(intent);
                break;
            case SPEAKING:
                intent.setClass(mThis, PracticeSpeakingActivity.class);
                intent.putExtra("111", mLesson);
                intent.putExtra("112", mSpeaking);
                startActivity(intent);
                break;
            case TEST_LEVEL:
                // Uses the same first-item video test as VIDEO_CONVERSATION to choose between the
                // video and audio level-test screens.
                if (mListConverstation.size() > 0 && !mListConverstation.get(0).getVideoUrl().equals("")) {
                    intent.setClass(mThis, TestStep2VideoActivity.class);
                } else {
                    intent.setClass(mThis, TestStep2AudioActivity.class);
                }
                intent.putExtra("111", mPostId);
                intent.putExtra("112", mListConverstation);
                intent.putExtra("113", "B");
                startActivity(intent);
                break;
            default:
                break;
        }
        // Finishing removes the download screen, so going back from the new screen skips it.
        finish();
    }

    /**
     * Shows the percentage layout and hides the indeterminate spinner. Every path calls it just
     * before starting the service, except TOEIC, which never downloads.
     */
    private void showLoading() {
        lyProgress.setVisibility(View.VISIBLE);
        progressLoading.setVisibility(View.GONE);
    }

    /**
     * Overloads Context.startService. The receiver is built on a Handler for the calling thread,
     * the main thread here, so results arrive on it. The URL list goes under extra "111" and a
     * target directory under extra "112".
     */
    private void startService(ArrayList<String> listUrl) {
        Intent intent = new Intent(this, DowloadIntentService.class);
        intent.putExtra("receiver", new MyResultReceiver(new Handler()));
        intent.putExtra("111", listUrl);
        intent.putExtra("112", "/data/data/com.torradex.english/Cache");

        startService(intent);
    }

    /**
     * Non-static inner class so it can reach this activity's views, isFinishing and the private
     * startActivity.
     */
    public class MyResultReceiver extends ResultReceiver {
        public MyResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, final Bundle resultData) {
            // 301: download progress update
            if (resultCode == 301) {
                // Percentage read from key "111", for example 40 shows "40 %" on the bar and
                // label.
                final int progress = resultData.getInt("111");

                runOnUiThread(() -> {
                    // Animates the bar's move to the new value with ProgressTransition, scoped to
                    // the root view.
                    TransitionManager.beginDelayedTransition(
                            (ViewGroup) findViewById(R.id.root), new ProgressTransition());

                    progressBar.setProgress(progress);
                    // The label is updated 300 ms later, so the text changes after the bar
                    // animation rather than before it.
                    progressBar.postDelayed(() -> txtProgress.setText(progress + " %"), 300);
                    if (progress >= 100) {
                        // After the first update at 100 or more, startActivity has already called
                        // finish(). This check then stops any later update from opening the next
                        // screen a second time.
                        if (mThis.isFinishing()) return;
                        startActivity();
                    }
                });
            }
        }
    }
}
