/*
 * Plays the conversation list handed over by the previous step inside a
 * RecognizeConversationFragment. Once the fragment reports the recognition as available, a Next
 * button appears that forwards the post id and the possibly updated list to TestStep3Activity. The
 * two sides talk both ways: the fragment calls the OnListenConversationCallback methods here to
 * drive the record button. In the other direction, the activity pushes speed, subtitle and record
 * changes to whatever OnMessageToFragment was registered with setOnDataListener. Pausing, leaving
 * and destroying all stop the fragment's audio, and the back key goes through an exit confirmation
 * dialog.
 */
package com.torradex.activities.course.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.fragments.skills.conversation.RecognizeConversationFragment;
import com.torradex.models.Conversation;
import com.torradex.utils.AnimUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnListenConversationCallback;
import com.torradex.views.listeners.OnMessageToFragment;
import com.torradex.views.listeners.OnMessageToFragment.Speed;
import com.torradex.views.listeners.OnMessageToFragment.SubType;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.dialog.SelectionDialog;

import java.util.ArrayList;
import java.util.List;

public class TestStep2AudioActivity extends BaseActivity implements OnListenConversationCallback, CustomClick.OnClickListener {

    private TestStep2AudioActivity mThis;
    private FrameLayout layoutController, mLayoutPlayer;
    private ImageView imvAutoRecord;
    private Button btnNext;
    private SelectionDialog mExitDialog;
    private RecognizeConversationFragment mRecognizeFragment;
    private Spinner viSwitch, hiddenSwitch;
    /**
     * Current playback speed and subtitle mode, which default to normal and bilingual in onCreate.
     * The spinners update them, and getSpeed and getSubType expose them.
     */
    private Speed subSpeed;
    private SubType subType;
    /**
     * Set only through setOnDataListener. Every push checks it for null, so choices made before
     * registration are kept only in the fields above.
     */
    private OnMessageToFragment mListener;
    /**
     * Both come from the intent extras "111" and "112" and are forwarded under the same keys by
     * Next. onRecognizeComplete may replace the list before that happens.
     */
    private String mPostId;
    private ArrayList<Conversation> mListMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThis = this;
        setContentView(R.layout.activity_test_step2_audio);

        subSpeed = Speed.normal;
        subType = SubType.bilingual;

        mPostId = getIntent().getStringExtra("111");
        mListMessage = (ArrayList<Conversation>) getIntent().getSerializableExtra("112");

        initComponents();
    }

    private void initComponents() {
        layoutController = findViewById(R.id.layout_controller);
        mLayoutPlayer = findViewById(R.id.layout_player);
        imvAutoRecord = findViewById(R.id.btn_auto_record);
        btnNext = findViewById(R.id.btn_next);
        viSwitch = findViewById(R.id.vi_switch);
        hiddenSwitch = findViewById(R.id.hidden_switch);

        CustomClick mClick = new CustomClick(this);
        mClick.setView(btnNext);

        // The record button stays disabled until onEndCountDown enables it.
        imvAutoRecord.setClickable(false);
        imvAutoRecord.setEnabled(false);

        // Both spinners are hidden, yet they are still filled and given listeners below.
        viSwitch.setVisibility(View.GONE);
        hiddenSwitch.setVisibility(View.GONE);

        List<String> subList = new ArrayList<>();
        subList.add("T.độ 1.0x");
        subList.add("T.độ 0.75x");
        subList.add("T.độ 0.5x");

        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, subList);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        viSwitch.setAdapter(adapter1);
        viSwitch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of subList: 0 is the 1.0x entry (normal), 1 is 0.75x
                // (slow) and 2 is 0.5x (slowest). Reordering the labels means reordering these
                // cases too.
                switch (position) {
                    case 0:
                        subSpeed = Speed.normal;
                        break;
                    case 1:
                        subSpeed = Speed.slow;
                        break;
                    case 2:
                        subSpeed = Speed.slowest;
                        break;
                }

                if (mListener != null) {
                    mListener.onChangeSpeed(subSpeed);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        List<String> showtList = new ArrayList<>();
        showtList.add(getResources().getString(R.string.listen_menu_type2));
        showtList.add(getResources().getString(R.string.listen_menu_type3));
        showtList.add(getResources().getString(R.string.listen_menu_type4));
        showtList.add(getResources().getString(R.string.listen_menu_type1));

        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, showtList);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hiddenSwitch.setAdapter(adapter2);
        hiddenSwitch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // showtList holds type2, type3, type4 and type1 in that order. So position 0 maps
                // to bilingual and position 3 to hidden; labels and cases must be kept in step.
                switch (position) {
                    case 0:
                        subType = SubType.bilingual;
                        break;
                    case 1:
                        subType = SubType.english;
                        break;
                    case 2:
                        subType = SubType.vietnamese;
                        break;
                    case 3:
                        subType = SubType.hidden;
                        break;
                }

                if (mListener != null) {
                    mListener.onShowSub(subType);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The tag records which drawable id is showing, since that is what the click handler
        // compares. Every icon change in this class also rewrites the tag so the comparison stays
        // accurate.
        imvAutoRecord.setTag(R.drawable.ic_speaking2);
        imvAutoRecord.setOnClickListener(v -> {
            if ((int) imvAutoRecord.getTag() == R.drawable.ic_speaking2) {
                imvAutoRecord.setImageResource(R.drawable.ic_pause_circle);
                imvAutoRecord.setTag(R.drawable.ic_pause_circle);
            } else {
                imvAutoRecord.setImageResource(R.drawable.ic_speaking2);
                imvAutoRecord.setTag(R.drawable.ic_speaking2);
            }
            if (mListener != null) {
                // Sends true when the icon has just become pause and false when it went back to
                // the speaking icon.
                mListener.onRecord((int) imvAutoRecord.getTag() == R.drawable.ic_pause_circle);
            }
        });

        innerUpdateView();
    }

    @Override
    public void onClick(View v) {
        if (v == btnNext) {
            Intent intent = new Intent(mThis, TestStep3Activity.class);
            intent.putExtra("111", mPostId);
            intent.putExtra("112", mListMessage);
            startActivity(intent);
            // finish removes this step, so backing out of step 3 does not return here.
            finish();
        }
    }

    private void innerUpdateView() {
        // Uses the name of the second conversation entry, so the list must hold at least two
        // entries or get(1) throws.
        mRecognizeFragment = RecognizeConversationFragment.newInstance(mListMessage, mListMessage.get(1).getName());
        mRecognizeFragment.setShowRecognizeItem(false);
        // Added under the tag "registerFragment" into ly_container. The reference is kept so that
        // pause, destroy and permission results can reach the fragment.
        getSupportFragmentManager().beginTransaction().add(R.id.ly_container, mRecognizeFragment, "registerFragment").commit();
    }

    private void showDialogExitPractice() {
        // Audio is stopped with its position kept before the dialog appears. The dialog is not
        // cancelable, so one of its two buttons must be chosen.
        pauseActivity();
        mExitDialog = new SelectionDialog();
        mExitDialog.setStyle(SelectionDialog.STYLE_NORMAL, R.style.NoTitleDialog);
        mExitDialog.setCancelable(false);
        mExitDialog.setOnCancelCallBack(new SelectionDialog.SelectionCallBackListener() {
            @Override
            public void onPositive() {
                // Positive keeps the user in the exercise and only drops the dialog reference;
                // playback is not resumed here.
                mExitDialog = null;
            }

            @Override
            public void onNegative() {
                // Negative stops the audio fully before finishing.
                destroyAllFragment();
                finish();
            }
        });
        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved.
        getSupportFragmentManager().beginTransaction().add(mExitDialog, "tag").commitAllowingStateLoss();
    }

    @Override
    public void onItemToolTipShowed(int position) {

    }

    @Override
    public void onRecognizeComplete(ArrayList<Conversation> result, boolean isAvaiable) {
        // The returned list replaces the stored one, so Next forwards the recognized version.
        mListMessage = result;
        if (isAvaiable) {
            layoutController.setVisibility(View.GONE);
            btnNext.setVisibility(View.VISIBLE);

            // The player slides up by the pixel value that CommonUtils.convertDpToPx gives for 50.
            AnimUtils.slideUp(mLayoutPlayer, CommonUtils.convertDpToPx(50, mThis));
        }
    }

    @Override
    public void onListenStart() {

    }

    @Override
    public void onStartCountDown() {
        // Recording cannot be toggled while the countdown runs.
        imvAutoRecord.setClickable(false);
        imvAutoRecord.setEnabled(false);
    }

    @Override
    public void onRecordComplete(ArrayList<Conversation> message, boolean isRecord) {

    }

    @Override
    public void onEndCountDown(boolean isRecord) {
        imvAutoRecord.setClickable(true);
        imvAutoRecord.setEnabled(true);
        // When the countdown leads into recording, the icon and tag switch to pause, so the next
        // tap sends false to onRecord.
        if (isRecord) {
            imvAutoRecord.setImageResource(R.drawable.ic_pause_circle);
            imvAutoRecord.setTag(R.drawable.ic_pause_circle);
        }
    }

    @Override
    public void onListenStop() {
        // Resets the icon and tag to idle without notifying mListener.
        imvAutoRecord.setImageResource(R.drawable.ic_speaking2);
        imvAutoRecord.setTag(R.drawable.ic_speaking2);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseActivity();
    }

    @Override
    public void onBackPressed() {
        showDialogExitPractice();
    }

    /**
     * Stops audio but keeps the playback position, unlike destroyAllFragment, and resets the
     * record icon and tag to idle. It is called from onPause, onBackPressed and the exit dialog.
     */
    private void pauseActivity() {
        if (mRecognizeFragment != null) {
            mRecognizeFragment.stopAudioKeepPosition();
        }
        imvAutoRecord.setImageResource(R.drawable.ic_speaking2);
        imvAutoRecord.setTag(R.drawable.ic_speaking2);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the fragment receives the permission result. mRecognizeFragment is assigned
        // during onCreate.
        mRecognizeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void destroyAllFragment() {
        if (mRecognizeFragment != null) {
            mRecognizeFragment.stopAudio();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press opens the exit confirmation. Other keys are not acted on here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialogExitPractice();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the audio fully so that playback does not continue after this screen is gone.
        destroyAllFragment();
    }

    /**
     * Return the subtitle mode and speed currently chosen, starting as bilingual and normal.
     */
    public SubType getSubType() {
        return subType;
    }

    public Speed getSpeed() {
        return subSpeed;
    }

    /**
     * Registers the receiver of speed, subtitle and record changes; a later call replaces the
     * earlier listener.
     */
    public void setOnDataListener(OnMessageToFragment listener) {
        this.mListener = listener;
    }
}
