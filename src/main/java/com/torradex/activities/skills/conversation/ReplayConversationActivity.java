/*
 * Shows the learner's recorded conversation as a single ListenRecordConversationFragment inside a
 * non-swipeable pager, then saves the results and moves on to ResultConversationActivity. The
 * lesson and conversation list arrive under intent keys "111" and "112" and are passed on
 * unchanged. Pressing complete sends the list through ApiProcessUtils.saveConversation with
 * request code 101, and this activity, as the listener, opens the result screen in onGetApiData.
 * Playback state comes back through onListenStart and onListenStop, which keep the play control in
 * step with the fragment.
 */
package com.torradex.activities.skills.conversation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.fragments.skills.conversation.ListenRecordConversationFragment;
import com.torradex.models.Conversation;
import com.torradex.models.databases.conversation.ConversationDBHelper;
import com.torradex.models.lesson.Lesson;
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
import com.torradex.views.widgets.mediaplayer.PlayPauseView;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class ReplayConversationActivity extends BaseActivity implements OnGetApiDataListener, OnListenConversationCallback,
        ViewPager.OnPageChangeListener, IndicatorView.IndicatorSelectListener, CustomClick.OnClickListener {

    //database helper
    private ConversationDBHelper mConversationDB;

    private Toolbar toolbar;
    private Button btnNext;
    private PlayPauseView btnPlay;
    private NonSwipeableViewPager viewPager;
    private ViewPagerAdapter mAdapter;
    private ReplayConversationActivity mThis;
    private OnMessageToFragment mListener;
    private ListenRecordConversationFragment mListenRecordConverstationFragment;
    private ArrayList<Conversation> mListMessage;
    private RelativeLayout layoutContent;
    private FrameLayout layoutController, layoutPlayer;
    private Lesson mLesson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replay_conversation);
        mThis = this;
        mConversationDB = new ConversationDBHelper(this);
        initComponents();
    }

    private void initComponents(){
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.lists_pager);
        layoutContent = findViewById(R.id.layout_content);
        layoutController = findViewById(R.id.layout_controller);
        layoutPlayer = findViewById(R.id.layout_player);
        btnNext = findViewById(R.id.btn_next);
        btnPlay = findViewById(R.id.btn_play);

        AdView adView = findViewById(R.id.adView);
        CommonUtils.showBannerAds(adView, mThis);

        // Fixes the controller strip at 120 dp, converted to pixels for this device.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutController.getLayoutParams();
        params.height = CommonUtils.convertDpToPx(120, this);
        layoutController.setLayoutParams(params);

        // The play control starts hidden. When it is shown, its clicks go to mListener through
        // onClick.
        btnPlay.setVisibility(View.GONE);


        viewPager.addOnPageChangeListener(this);
        CustomClick click = new CustomClick(this);
        click.setView(btnNext);
        click.setView(btnPlay);

        mLesson = (Lesson) getIntent().getSerializableExtra("111");
        mListMessage = (ArrayList<Conversation>) getIntent().getSerializableExtra("112");

        btnNext.setText(getResources().getString(R.string.cm_btn_complete));
        toolbar.setTitle(getResources().getString(R.string.conversation_title_result));
        toolbar.showLeftImage(false);
        innerUpdateView();

    }

    /**
     * Registers the receiver of play requests from btnPlay. Until this is called, onClick ignores
     * the play control.
     */
    public void setOnDataListener(OnMessageToFragment listener){
        this.mListener = listener;
    }

    /**
     * Returns a fixed value: bilingual subtitles here and normal speed below, and nothing on this
     * screen changes either.
     */
    public OnMessageToFragment.SubType getSubType() {
        return OnMessageToFragment.SubType.bilingual;
    }

    public OnMessageToFragment.Speed getSpeed() {
        return OnMessageToFragment.Speed.normal;
    }

    /**
     * Builds the only page. The fragment gets the message list under "112"'s sibling key "111" and
     * the first message's name under "112", so the list must hold at least one message because of
     * get(0). The pager keeps one offscreen page and cannot be swiped, so the single fragment
     * stays in place.
     */
    private void innerUpdateView() {
        layoutContent.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);

        mListenRecordConverstationFragment = new ListenRecordConversationFragment();
        Bundle dataBundle = new Bundle();
        dataBundle.putSerializable("111", mListMessage);
        dataBundle.putString("112", mListMessage.get(0).getName());
        mListenRecordConverstationFragment.setArguments(dataBundle);

        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        viewPager.setOffscreenPageLimit(1);
        mAdapter.addFrag(mListenRecordConverstationFragment, "replay");
        viewPager.setAdapter(mAdapter);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onItemToolTipShowed(int position) {

    }

    @Override
    public void onStepSelected(int position) {

    }

    @Override
    public void onClick(View v) {
        // Completion only starts the save with request code 101. Navigation waits for the reply in
        // onGetApiData instead of happening here.
        if (v == btnNext) {
            ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
            apiProcessUtils.saveConversation(this, this, 101, mLesson.getPostId(), mListMessage);
        }
        if (v == btnPlay){
            if(mListener != null){
                mListener.onPlay(btnPlay);
            }
        }
    }

    @Override
    public void onGetApiData(Object data, int requestCode) {
        runOnUiThread((() -> {
            if (requestCode == 101) {
                Intent intent = new Intent(mThis, ResultConversationActivity.class);
                intent.putExtra("111", mLesson);
                intent.putExtra("112", mListMessage);
                startActivity(intent);
                finish();
            }
        }));
    }

    private void getRecordFromDB(){

    }

    @Override
    public void onRecordComplete(ArrayList<Conversation> mListMessage, boolean isNext) {

    }

    @Override
    public void onRecognizeComplete(ArrayList<Conversation> mListMessage, boolean isNext) {

    }

    @Override
    public void onStartCountDown() {

    }

    @Override
    public void onEndCountDown(boolean isCancel) {

    }

    /**
     * These keep the play control's icon matched to the fragment's audio state.
     */
    @Override
    public void onListenStart() {
        btnPlay.play();
    }

    @Override
    public void onListenStop() {
        btnPlay.pause();
    }

    /**
     * stopAudioKeepPosition halts playback while keeping its place, unlike the stopAudio used when
     * leaving.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mListenRecordConverstationFragment != null) {
            mListenRecordConverstationFragment.stopAudioKeepPosition();
        }
        btnPlay.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The fragment's step-finish signal stops all audio before closing, the same as the back key.
     */
    @Override
    public void onStepFinish() {
        destroyAllFragment();
        finishActivity();
    }

    private void destroyAllFragment() {
        if (mListenRecordConverstationFragment != null) {
            mListenRecordConverstationFragment.stopAudio();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops audio and finishes. The method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            destroyAllFragment();
            finishActivity();
        }

        return false;
    }

    /**
     * Stops the fragment's audio again in case the activity is destroyed without passing through
     * back or step finish.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyAllFragment();
    }
}
