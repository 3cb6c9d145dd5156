/*
 * Runs a five-stage conversation practice for one lesson: listen to the original dialogue,
 * practise speaking each of the two speakers' lines, then record each speaker's lines. The lesson
 * and its sentence list come in as intent extras. The same list is passed to every page fragment
 * through its arguments, and it is replaced by whatever the fragments report back through the
 * OnListenConversationCallback methods. nextStageListener appends pages to the pager one at a
 * time, and onPageSelected then resets the shared play, auto-record and indicator controls for
 * that stage. After the last stage the list is saved through ApiProcessUtils, and the 101 reply
 * opens ResultConversationActivity.
 */
package com.torradex.activities.skills.conversation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.fragments.skills.conversation.ListenOriginalConversationFragment;
import com.torradex.fragments.skills.conversation.RecognizeConversationFragment;
import com.torradex.fragments.skills.conversation.RecordConversationFragment;
import com.torradex.models.Conversation;
import com.torradex.models.databases.conversation.ConversationDB;
import com.torradex.models.databases.conversation.ConversationDBHelper;
import com.torradex.models.enums.MediaState;
import com.torradex.models.lesson.Lesson;
import com.torradex.utils.AnimUtils;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.adapters.viewpager.NonSwipeableViewPager;
import com.torradex.views.adapters.viewpager.ViewPagerAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.listeners.OnListenConversationCallback;
import com.torradex.views.listeners.OnMessageToFragment;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.IndicatorView;
import com.torradex.views.widgets.Toolbar;
import com.torradex.views.widgets.dialog.SelectionDialog;
import com.torradex.views.widgets.mediaplayer.PlayPauseView;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the host and control bar for all practice pages. It receives fragment events through
 * OnListenConversationCallback, pager changes, indicator events and debounced clicks through
 * CustomClick, and the reply from the save request through OnGetApiDataListener.
 */
public class PracticeConversationActivity extends BaseActivity implements OnListenConversationCallback,
        ViewPager.OnPageChangeListener, IndicatorView.IndicatorSelectListener, CustomClick.OnClickListener,
        OnGetApiDataListener {

    private Lesson mLesson;
    private PlayPauseView btnPlay;
    private Button btnNext;
    /**
     * Holds the lesson's sentences in order. Speaker A is taken as the name on element 0 and
     * speaker B as the name on element 1, so every stage transition assumes at least two entries.
     */
    private ArrayList<Conversation> mListConverstation;
    private ListenOriginalConversationFragment listenOriginalFragment;
    private RecognizeConversationFragment recognizeAConversationFragment;
    private RecognizeConversationFragment recognizeBConversationFragment;
    private RecordConversationFragment recordAConversationFragment;
    private RecordConversationFragment recordBConversationFragment;
    private Toolbar toolbar;
    private NonSwipeableViewPager viewPager;
    private String character;
    private Spinner viSwitch, hiddenSwitch;
    private RelativeLayout layoutContent, layoutController;
    private FrameLayout layoutPlayer;
    /**
     * Receives the single page fragment that currently takes commands from the shared controls. It
     * stays null until setOnDataListener is called, so every use is null-checked.
     */
    private OnMessageToFragment listener;
    private OnMessageToFragment.Speed subSpeed;
    private OnMessageToFragment.SubType subType;
    private SelectionDialog mExitDialog;
    private ViewPagerAdapter adapter;
    private ImageView imgAutoRecord;
    /**
     * Keeps a reference to the activity so anonymous callbacks and runnables can pass it as a
     * Context and as the API listener.
     */
    private PracticeConversationActivity mThis;
    private ConversationDBHelper conversationDB;
    private IndicatorView indicatorView;

    /**
     * Pager positions of the stages. They match the page indices only because nextStageListener
     * and letRecord append the fragments in exactly this order.
     */
    private static final int LISTEN = 0;
    private static final int RECOGNIZE_A = 1;
    private static final int RECOGNIZE_B = 2;
    private static final int RECORD_A = 3;
    private static final int RECORD_B = 4;

    /**
     * Tracks the page index last reported by onPageSelected. onClick, onListenStop and
     * pauseActivity read it to decide which icon set the auto-record button uses.
     */
    private int currentFragment = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThis = this;
        setContentView(R.layout.activity_simulator_conversation);
        // The lesson must be present: initComponents reads its title and later stages read its
        // post id, so a missing extra fails on first use.
        mLesson = (Lesson) getIntent().getSerializableExtra("111");
        mListConverstation = (ArrayList<Conversation>) getIntent().getSerializableExtra("112");
        conversationDB = new ConversationDBHelper(this);
        // These defaults match position 0 of each spinner built in initComponents, so state and
        // spinner agree before the user changes anything.
        subSpeed = OnMessageToFragment.Speed.normal;
        subType = OnMessageToFragment.SubType.bilingual;
        // Must run after the extras are read, because initComponents ends with innerUpdateView,
        // which puts the sentence list into the first fragment's arguments.
        initComponents();
    }

    /**
     * Init all components
     */
    private void initComponents() {
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.lists_pager);
        viewPager.addOnPageChangeListener(this);
        CommonUtils.showBannerAds((AdView) findViewById(R.id.adView), mThis);
        viSwitch = findViewById(R.id.vi_switch);
        // The speed spinner's item order must stay in step with the position switch below: 0 is
        // normal, 1 is slow and 2 is slowest.
        List<String> listSpeed = new ArrayList<>();
        listSpeed.add("T.độ 1.0x");
        listSpeed.add("T.độ 0.75x");
        listSpeed.add("T.độ 0.5x");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listSpeed);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        viSwitch.setAdapter(dataAdapter);
        viSwitch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside 0 to 2 leave subSpeed unchanged, and the listener is still
                // told the current value.
                switch (position) {
                    case 0:
                        subSpeed = OnMessageToFragment.Speed.normal;
                        break;
                    case 1:
                        subSpeed = OnMessageToFragment.Speed.slow;
                        break;
                    case 2:
                        subSpeed = OnMessageToFragment.Speed.slowest;
                        break;
                }
                // A spinner can report its first selection before any fragment has registered, so
                // the null check drops that early call and the fragment can read getSpeed instead.
                if (listener != null) {
                    listener.onChangeSpeed(subSpeed);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        hiddenSwitch = findViewById(R.id.hidden_switch);
        // Subtitle choices are added in the order the switch below expects: position 0 is
        // bilingual, 1 english, 2 vietnamese and 3 hidden.
        List<String> listType = new ArrayList<>();
        listType.add(getResources().getString(R.string.listen_menu_type2));
        listType.add(getResources().getString(R.string.listen_menu_type3));
        listType.add(getResources().getString(R.string.listen_menu_type4));
        listType.add(getResources().getString(R.string.listen_menu_type1));
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listType);
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hiddenSwitch.setAdapter(dataAdapter1);
        hiddenSwitch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        subType = OnMessageToFragment.SubType.bilingual;
                        break;
                    case 1:
                        subType = OnMessageToFragment.SubType.english;
                        break;
                    case 2:
                        subType = OnMessageToFragment.SubType.vietnamese;
                        break;
                    case 3:
                        subType = OnMessageToFragment.SubType.hidden;
                        break;
                }
                // As with speed, a fragment that registers later reads the current value through
                // getSubType rather than relying on this push.
                if (listener != null) {
                    listener.onShowSub(subType);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        layoutContent = findViewById(R.id.layout_content);
        layoutController = findViewById(R.id.layout_controller);
        layoutPlayer = findViewById(R.id.layout_player);
        imgAutoRecord = findViewById(R.id.btn_auto_record);
        indicatorView = findViewById(R.id.indicator);
        indicatorView.setOnIndicatorListener(this);
        // Starts the step indicator at 1, the listen stage. onPageSelected later moves it to 2 or
        // 3 per stage.
        indicatorView.updateStep(1);
        // The tag stores the drawable id the button currently shows, so onClick can compare
        // states. It must be set before the first click, because onClick unboxes the tag as an
        // int.
        imgAutoRecord.setTag(R.drawable.ic_speaking2);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layoutController.getLayoutParams();
        // Fixes the bottom controller at 120dp, the same size the completion callbacks animate
        // back to after nextStageListener shrinks it to 70dp.
        layoutParams.height = CommonUtils.convertDpToPx(120, this);
        layoutController.setLayoutParams(layoutParams);
        btnNext = findViewById(R.id.btn_next);
        btnPlay = findViewById(R.id.btn_play);
        btnPlay.setVisibility(View.VISIBLE);
        // All three buttons route to this activity's onClick, which tells them apart by reference.
        CustomClick click = new CustomClick(this);
        click.setView(btnNext);
        click.setView(btnPlay);
        click.setView(imgAutoRecord);
        toolbar.setTitle(mLesson.getTitle());

        // Only the listen page exists after this call. The other pages are added on demand as the
        // user advances.
        innerUpdateView();
    }

    @Override
    public void onClick(View v) {
        // Next runs the stage transition. Play goes straight to the registered fragment.
        if (v == btnNext) {
            nextStageListener();
        }
        if (v == btnPlay) {
            if (listener != null) {
                listener.onPlay(btnPlay);
            }
        }
        // The auto-record button switches between its idle icon and the pause icon. Recognize
        // pages use ic_speaking2 as idle and record pages use ic_recording2. For example, on
        // RECORD_A with tag ic_recording2, a click sets ic_pause_circle and sends onRecord(true),
        // and the next click restores ic_recording2 and sends onRecord(false).
        if (v == imgAutoRecord) {
            switch (currentFragment) {
                case RECOGNIZE_A:
                case RECOGNIZE_B:
                    if ((int) imgAutoRecord.getTag() == R.drawable.ic_speaking2) {
                        imgAutoRecord.setImageResource(R.drawable.ic_pause_circle);
                        imgAutoRecord.setTag(R.drawable.ic_pause_circle);
                    } else {
                        imgAutoRecord.setImageResource(R.drawable.ic_speaking2);
                        imgAutoRecord.setTag(R.drawable.ic_speaking2);
                    }
                    break;
                case RECORD_A:
                case RECORD_B:
                    if ((int) imgAutoRecord.getTag() == R.drawable.ic_recording2) {
                        imgAutoRecord.setImageResource(R.drawable.ic_pause_circle);
                        imgAutoRecord.setTag(R.drawable.ic_pause_circle);
                    } else {
                        imgAutoRecord.setImageResource(R.drawable.ic_recording2);
                        imgAutoRecord.setTag(R.drawable.ic_recording2);
                    }
                    break;
            }
            if (listener != null) {
                // The boolean sent is derived from the tag after toggling: true only when the
                // pause icon is now showing.
                listener.onRecord((int) imgAutoRecord.getTag() == R.drawable.ic_pause_circle);
            }
        }
    }

    public OnMessageToFragment.SubType getSubType() {
        return subType;
    }


    public OnMessageToFragment.Speed getSpeed() {
        return subSpeed;
    }

    /**
     * Only one listener is held at a time. A later call replaces the previous fragment, so
     * commands always go to the last fragment that registered.
     */
    public void setOnDataListener(OnMessageToFragment listener) {
        this.listener = listener;
    }

    /**
     * Create the practice fragments and show the listen step
     */
    private void innerUpdateView() {
        // Hides the toolbar and shows the practice layout. The title set in initComponents is
        // therefore not visible during practice.
        toolbar.setVisibility(View.GONE);
        layoutContent.setVisibility(View.VISIBLE);
        layoutPlayer.setVisibility(View.VISIBLE);
        indicatorView.setVisibility(View.VISIBLE);
        listenOriginalFragment = new ListenOriginalConversationFragment();
        recognizeAConversationFragment = new RecognizeConversationFragment();
        recognizeBConversationFragment = new RecognizeConversationFragment();
        recordAConversationFragment = new RecordConversationFragment();
        recordBConversationFragment = new RecordConversationFragment();
        // Only the listen fragment gets arguments here. The others receive theirs just before they
        // are appended in nextStageListener or letRecord.
        Bundle bundle = new Bundle();
        bundle.putSerializable("111", mListConverstation);
        bundle.putBoolean("112", true);
        listenOriginalFragment.setArguments(bundle);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches the resumed
        // state. The offscreen limit of 3 keeps up to three neighbouring pages alive instead of
        // recreating them.
        adapter = new ViewPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setOffscreenPageLimit(3);
        adapter.addFrag(listenOriginalFragment, "listen");
        viewPager.setAdapter(adapter);
    }

    private void getRecordedConversation() {
        for (Conversation conversation : mListConverstation) {
            conversation.setRecord(null);
        }
        ArrayList<ConversationDB> listRecord = conversationDB.getAllConversationSentence(Integer.valueOf(mLesson.getPostId()));
        if (listRecord.size() > 0) {
            for (Conversation conversation : mListConverstation) {
                if (conversation.getName().equals(character)) {
                    for (ConversationDB conversationDB : listRecord) {
                        if (conversation.getId() == conversationDB.getSentenceId()) {
                            File file = new File(conversationDB.getPath());
                            if (file.exists()) {
                                conversation.setRecord(conversationDB.getPath());
                            } else {
                                this.conversationDB.deleteSentence(conversationDB.getId());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false if any sentence spoken by name has no recording path. For example, sentences
     * A, B, A with records "p1", "p2", null give false for A and true for B. A name with no
     * sentences, or an empty list, gives true.
     */
    private boolean checkRecordComplete(String name) {
        boolean complete = true;
        for (Conversation conversation : mListConverstation) {
            if (conversation.getName().equals(name) && conversation.getRecord() == null) {
                complete = false;
            }
        }
        return complete;
    }

    /**
     * Advances one stage. It clears every sentence's media state, hides Next and shrinks the
     * controller to 70dp. It then either appends and shows the next page, or returns early with a
     * toast when the current speaker is unfinished. In that early-return case Next stays hidden
     * until a completion callback shows it again.
     */
    private void nextStageListener() {
        for (Conversation conversation1 : mListConverstation) {
            conversation1.setMediaState(MediaState.None);
        }
        btnNext.setVisibility(View.GONE);
        // Bottom controller animation
        AnimUtils.translate(layoutController, CommonUtils.getMeasureOfView(layoutController), CommonUtils.convertDpToPx(70, this));
        switch (currentFragment) {
            // The first recognize page practises the speaker named on sentence 0. The list and
            // that name go in its arguments before it is appended at index 1.
            case LISTEN: {
                listenOriginalFragment.stopAudio();
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("111", mListConverstation);
                bundle1.putString("112", mListConverstation.get(0).getName());
                recognizeAConversationFragment.setArguments(bundle1);
                adapter.addFrag(recognizeAConversationFragment, "recognizeA");
                // notifyDataSetChanged must come before setCurrentItem so the pager knows the new
                // page count. Otherwise the new index would be out of range.
                adapter.notifyDataSetChanged();
                viewPager.setCurrentItem(RECOGNIZE_A);
            }
            break;
            case RECOGNIZE_A: {
                if (!checkRecognizeComplete(mListConverstation.get(0).getName())) {
                    Toast.makeText(this, "Bạn cần phải luyện nói tất cả các câu", Toast.LENGTH_SHORT).show();
                    return;
                }
                recognizeAConversationFragment.stopAudio();
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("111", mListConverstation);
                bundle1.putString("112", mListConverstation.get(1).getName());
                recognizeBConversationFragment.setArguments(bundle1);
                adapter.addFrag(recognizeBConversationFragment, "recognizeB");
                adapter.notifyDataSetChanged();
                viewPager.setCurrentItem(RECOGNIZE_B);
            }
            break;
            // After both speakers are practised, the dialog decides whether to continue to
            // recording or save right away.
            case RECOGNIZE_B: {
                if (!checkRecognizeComplete(mListConverstation.get(1).getName())) {
                    Toast.makeText(this, "Bạn cần phải luyện nói tất cả các câu", Toast.LENGTH_SHORT).show();
                    return;
                }
                showDialogRecord();
            }
            break;
            // Record pages also get the lesson's post id in their arguments, under the key "114".
            case RECORD_A: {
                if (!checkRecordComplete(mListConverstation.get(0).getName())) {
                    Toast.makeText(this, "Bạn cần phải ghi âm tất cả các câu", Toast.LENGTH_SHORT).show();
                    return;
                }
                recordAConversationFragment.stopAudio();
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("111", mListConverstation);
                bundle1.putString("112", mListConverstation.get(1).getName());
                // indicatorView is set to step 3 here, and onPageSelected for RECORD_B also sets
                // it to 3.
                bundle1.putString("114", mLesson.getPostId());
                recordBConversationFragment.setArguments(bundle1);
                adapter.addFrag(recordBConversationFragment, "recordB");
                adapter.notifyDataSetChanged();
                indicatorView.updateStep(3);
                viewPager.setCurrentItem(RECORD_B);
            }
            break;
            case RECORD_B: {
                if (!checkRecordComplete(mListConverstation.get(1).getName())) {
                    Toast.makeText(this, "Bạn cần phải ghi âm tất cả các câu", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Sends the list with request code 101. The reply is handled in onGetApiData,
                // which opens the result screen.
                ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
                apiProcessUtils.saveConversation(mThis, mThis, 101, mLesson.getPostId(), mListConverstation);
            }
            break;
        }
    }

    /**
     * Appends the speaker-A record page at index 3. It is only reached from the positive button of
     * the dialog shown after RECOGNIZE_B, so indices 0 to 2 already exist.
     */
    private void letRecord() {
        Bundle bundle1 = new Bundle();
        bundle1.putSerializable("111", mListConverstation);
        bundle1.putString("112", mListConverstation.get(0).getName());
        bundle1.putString("114", mLesson.getPostId());
        recordAConversationFragment.setArguments(bundle1);
        adapter.addFrag(recordAConversationFragment, "recordA");
        adapter.notifyDataSetChanged();
        indicatorView.updateStep(2);
        viewPager.setCurrentItem(RECORD_A);
    }

    /**
     * Pauses playback and stops page B's audio before asking whether to record. The dialog cannot
     * be cancelled, so one of its two buttons must be pressed.
     */
    private void showDialogRecord() {
        btnPlay.pause();
        recognizeBConversationFragment.stopAudio();
        final SelectionDialog selectionDialog = new SelectionDialog();
        selectionDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        selectionDialog.setCancelable(false);
        selectionDialog.setOnCancelCallBack(new SelectionDialog.SelectionCallBackListener() {
            @Override
            public void onNegative() {
                // On the negative choice, stored recordings for this lesson and for each sentence
                // id are deleted from the local database before the list is saved. The 101 reply
                // then moves on to the result screen, skipping both record stages.
                conversationDB.deleteConversation(mLesson.getPostId());
                for (Conversation conversation : mListConverstation) {
                    conversationDB.deleteSentence(conversation.getId());
                }
                ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
                apiProcessUtils.saveConversation(mThis, mThis, 101, mLesson.getPostId(), mListConverstation);
                selectionDialog.dismiss();
            }

            @Override
            public void onPositive() {
                letRecord();
            }
        });
        // The dialog is added by a transaction that tolerates state loss, so it can still be shown
        // after the activity has saved its state.
        getSupportFragmentManager().beginTransaction().add(selectionDialog, "tag").commitAllowingStateLoss();
        selectionDialog.setTitle(getResources().getString(R.string.dialog_conversation_title));
        selectionDialog.setMessage(getResources().getString(R.string.dialog_conversation_content));
        selectionDialog.setPositiveButton(getResources().getString(R.string.dialog_conversation_btn1));
        selectionDialog.setNegativeButton(getResources().getString(R.string.dialog_conversation_btn2));
        selectionDialog.setIcon(R.drawable.learn_icon);
    }

    @Override
    public void onGetApiData(final Object o, final int requestCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (requestCode == 101) {
                    Intent intent = new Intent(mThis, ResultConversationActivity.class);
                    // The result screen receives the lesson and the possibly updated sentence list
                    // under the same extra keys this activity reads in onCreate.
                    intent.putExtra("111", mLesson);
                    intent.putExtra("112", mListConverstation);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Shows an interstitial ad, then stops all audio while keeping positions, before showing a
     * non-cancellable exit dialog.
     */
    private void showDialogExitPractice() {
        CommonUtils.showInterstitialAds(mThis);
        pauseActivity();
        mExitDialog = new SelectionDialog();
        mExitDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        mExitDialog.setCancelable(false);
        mExitDialog.setOnCancelCallBack(new SelectionDialog.SelectionCallBackListener() {
            @Override
            public void onNegative() {
                // The negative choice stops every fragment's audio and then leaves. The positive
                // choice only drops the dialog reference and keeps the session running.
                destroyAllFragment();
                finishActivity();
            }

            @Override
            public void onPositive() {
                mExitDialog = null;
            }
        });
        getSupportFragmentManager().beginTransaction().add(mExitDialog, "tag").commitAllowingStateLoss();
    }

    /**
     * Returns false if any sentence of the given speaker still has a recognition star of -1. For
     * example, stars 3, -1 for speaker A's two sentences give false. Every sentence must have a
     * non-null getRegconize, or this throws.
     */
    private boolean checkRecognizeComplete(String name) {
        boolean complete = true;
        for (Conversation conversation : mListConverstation) {
            if (conversation.getName().equals(name) && conversation.getRegconize().getStar() == -1) {
                complete = false;
            }
        }
        return complete;
    }

    @Override
    public void onItemToolTipShowed(int position) {
        // Tooltip positions 1 and 3 both anchor on btnPlay. Other positions show nothing.
        switch (position) {
            case 1:
                CommonUtils.showToolTipCircle(mThis, btnPlay, getResources().getString(R.string.tool_tip_7), "tool_tip_7", null);
                break;
            case 3:
                CommonUtils.showToolTipCircle(mThis, btnPlay, getResources().getString(R.string.tool_tip_10), "tool_tip_10", null);
                break;
        }
    }

    @Override
    public void onRecognizeComplete(ArrayList<Conversation> listConversation, boolean complete) {
        // Takes the fragment's list as the shared list, so later stage checks and saves see its
        // recognition results. Next reappears, and the controller grows back to 120dp, only when
        // the fragment reports completion.
        mListConverstation = listConversation;
        if (complete) {
            btnNext.setVisibility(View.VISIBLE);
            // Bottom slide up animation
            AnimUtils.translate(layoutController, CommonUtils.getMeasureOfView(layoutController), CommonUtils.convertDpToPx(120, this));
        }
    }

    @Override
    public void onStartCountDown() {
        // While a countdown runs, both play and auto-record are disabled so the user cannot start
        // a second action.
        btnPlay.setClickable(false);
        btnPlay.setEnabled(false);
        imgAutoRecord.setClickable(false);
        imgAutoRecord.setEnabled(false);
    }

    @Override
    public void onEndCountDown(boolean isStart) {
        btnPlay.setClickable(true);
        btnPlay.setEnabled(true);
        imgAutoRecord.setClickable(true);
        imgAutoRecord.setEnabled(true);
        // When the countdown began a capture, the button switches to the pause icon, so the next
        // click in onClick sends onRecord(false).
        if (isStart) {
            imgAutoRecord.setImageResource(R.drawable.ic_pause_circle);
            imgAutoRecord.setTag(R.drawable.ic_pause_circle);
        }
    }

    @Override
    public void onListenStart() {
        btnPlay.play();
    }

    @Override
    public void onListenStop() {
        // Returns the auto-record button to the idle icon for the current stage, so the next click
        // starts a new capture.
        switch (currentFragment) {
            case RECOGNIZE_A:
            case RECOGNIZE_B:
                imgAutoRecord.setImageResource(R.drawable.ic_speaking2);
                imgAutoRecord.setTag(R.drawable.ic_speaking2);
                break;
            case RECORD_A:
            case RECORD_B:
                imgAutoRecord.setImageResource(R.drawable.ic_recording2);
                imgAutoRecord.setTag(R.drawable.ic_recording2);
                break;
        }
        btnPlay.pause();
    }

    @Override
    public void onRecordComplete(ArrayList<Conversation> listConversation, boolean complete) {
        // Same contract as onRecognizeComplete: the record fragment's list replaces the shared
        // one, and Next returns only on completion.
        mListConverstation = listConversation;
        if (complete) {
            btnNext.setVisibility(View.VISIBLE);
            // Bottom slide up animation
            AnimUtils.translate(layoutController, CommonUtils.getMeasureOfView(layoutController), CommonUtils.convertDpToPx(120, this));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops audio but keeps playback positions, unlike onDestroy, which
        // fully stops it.
        pauseActivity();
    }

    private void pauseActivity() {
        // Fragments not yet created are still null, because pages are created in innerUpdateView,
        // so each one is checked.
        if (listenOriginalFragment != null) {
            listenOriginalFragment.stopAudioKeepPosition();
        }
        if (recognizeAConversationFragment != null) {
            recognizeAConversationFragment.stopAudioKeepPosition();
        }
        if (recognizeBConversationFragment != null) {
            recognizeBConversationFragment.stopAudioKeepPosition();
        }
        if (recordAConversationFragment != null) {
            recordAConversationFragment.stopAudioKeepPosition();
        }
        if (recordBConversationFragment != null) {
            recordBConversationFragment.stopAudioKeepPosition();
        }
        btnPlay.pause();
        // Resets the auto-record button to idle, because any capture in progress has just been
        // stopped.
        switch (currentFragment) {
            case RECOGNIZE_A:
            case RECOGNIZE_B:
                imgAutoRecord.setImageResource(R.drawable.ic_speaking2);
                imgAutoRecord.setTag(R.drawable.ic_speaking2);
                break;
            case RECORD_A:
            case RECORD_B:
                imgAutoRecord.setImageResource(R.drawable.ic_recording2);
                imgAutoRecord.setTag(R.drawable.ic_recording2);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Updated here rather than in nextStageListener, because setCurrentItem triggers this
        // callback and any page change should move the stage.
        currentFragment = position;
        switch (position) {
            // Each case hides or shows play and auto-record, sets the idle icon and tag, and calls
            // the page's addCallback. The indicator uses step 1 for listen, 2 for each A page and
            // 3 for each B page.
            case LISTEN: {
                btnPlay.pause();
                indicatorView.updateStep(1);
                btnNext.setText(getResources().getString(R.string.cm_btn_continue));
                imgAutoRecord.setVisibility(View.GONE);
                imgAutoRecord.setImageResource(R.drawable.ic_recording2);
                imgAutoRecord.setTag(R.drawable.ic_recording2);
                btnPlay.setVisibility(View.VISIBLE);
                listenOriginalFragment.addCallback();
            }
            break;
            // Recognize pages hide play and start with ic_speaking2 as the auto-record idle icon.
            case RECOGNIZE_A: {
                btnPlay.pause();
                indicatorView.updateStep(2);
                imgAutoRecord.setVisibility(View.VISIBLE);
                imgAutoRecord.setImageResource(R.drawable.ic_speaking2);
                imgAutoRecord.setTag(R.drawable.ic_speaking2);
                btnPlay.setVisibility(View.GONE);
                recognizeAConversationFragment.addCallback();
            }
            break;
            case RECOGNIZE_B: {
                btnPlay.pause();
                indicatorView.updateStep(3);
                imgAutoRecord.setVisibility(View.VISIBLE);
                imgAutoRecord.setImageResource(R.drawable.ic_speaking2);
                imgAutoRecord.setTag(R.drawable.ic_speaking2);
                btnPlay.setVisibility(View.GONE);
                recognizeBConversationFragment.addCallback();
                btnNext.setText(getResources().getString(R.string.cm_btn_continue));
            }
            break;
            // Record pages start with ic_recording2 as the idle icon, matching the RECORD cases in
            // onClick.
            case RECORD_A: {
                btnNext.setText(getResources().getString(R.string.cm_btn_continue));
                imgAutoRecord.setVisibility(View.VISIBLE);
                imgAutoRecord.setImageResource(R.drawable.ic_recording2);
                imgAutoRecord.setTag(R.drawable.ic_recording2);
                btnPlay.setVisibility(View.GONE);
                btnPlay.pause();
                indicatorView.updateStep(2);
                recordAConversationFragment.addCallback();
            }
            break;
            case RECORD_B: {
                btnNext.setText(getResources().getString(R.string.cm_btn_continue));
                imgAutoRecord.setVisibility(View.VISIBLE);
                imgAutoRecord.setImageResource(R.drawable.ic_recording2);
                imgAutoRecord.setTag(R.drawable.ic_recording2);
                btnPlay.setVisibility(View.GONE);
                btnPlay.pause();
                indicatorView.updateStep(3);
                recordBConversationFragment.addCallback();
            }
            break;
        }
    }

    private void startRecordConversation() {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onStepSelected(int position) {

    }

    @Override
    public void onStepFinish() {
        showDialogExitPractice();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed on only to the first recognize fragment.
        recognizeAConversationFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Stop audio of all fragments
     */
    private void destroyAllFragment() {
        if (listenOriginalFragment != null) {
            listenOriginalFragment.stopAudio();
        }
        if (recognizeAConversationFragment != null) {
            recognizeAConversationFragment.stopAudio();
        }
        if (recognizeBConversationFragment != null) {
            recognizeBConversationFragment.stopAudio();
        }
        if (recordAConversationFragment != null) {
            recordAConversationFragment.stopAudio();
        }
        if (recordBConversationFragment != null) {
            recordBConversationFragment.stopAudio();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the exit confirmation instead of closing directly. Every key returns
        // false without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialogExitPractice();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and stops any audio still held by the fragments.
        destroyAllFragment();
    }
}
