/*
 * Runs a lesson video player and keeps a listen panel and a practice panel in step with it. The
 * first onResume creates the PlayerManager and calls initComponents, which asks for the lesson
 * detail (request 101) and adds both fragments. onGetApiData then starts the player, either with
 * an episode list or with a single media URL, and passes the post id to both registered callbacks.
 * onLoadSubtitleSuccess asks for the new-word list (request 102). Player and fragment events flow
 * through nextSentence, prevSentence, replaySentence and onPositionChange, which route them by
 * listenType. Rotation switches between a 16:9 video above the panels and a full-screen video with
 * a subtitle overlay.
 */
package com.torradex.activities.learnplay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.fragments.learnplay.ListenFragment;
import com.torradex.fragments.learnplay.PracticeFragment;
import com.torradex.models.learnplay.Episodes;
import com.torradex.models.lesson.LessonDetail;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.SharePreference;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.PaddingBackgroundColorSpan;
import com.torradex.views.widgets.dialog.IntroLearnPlayDialog;
import com.torradex.views.widgets.dialog.SelectionDialog;
import com.torradex.views.widgets.mediaplayer.PlayerManager;
import com.torradex.views.widgets.mediaplayer.PlayerView;

import java.util.ArrayList;

/**
 * Acts as the listener for the player, for the API helper, for both fragments and for the overlay
 * buttons, so every event passes through this one instance.
 */
public class LearnPlayDetailActivity extends BaseActivity implements CustomClick.OnClickListener, PlayerManager.ExoPlayManagerListener, OnGetApiDataListener, ListenFragment.ListenTypeListener, PracticeFragment.PracticeListener {

    private FrameLayout layoutContainer, layoutListen, layoutPractice, layoutEpisode;
    private RelativeLayout layoutHint;
    private PlayerView playerView;
    private ImageView imvPrev;
    private ImageView imvNext;
    private ImageView imvReplay;
    private TextView txtListenType;
    private LinearLayout lyListenType;
    private TextView txtVocabulary;
    private TextView txtEpisode;
    private TextView txtBadge;
    private LinearLayout layoutOnlyListen;
    private LinearLayout layoutLandscapeSubtitle;
    /**
     * Starts empty and is replaced by the lesson's episode list; menu item ids in
     * selectEpisodeListener are indexes into it.
     */
    private ArrayList<Episodes> episodes = new ArrayList<>();
    /**
     * Stays null until the first onResume, which is the only place it is created; a null player
     * therefore marks a first resume.
     */
    private PlayerManager player;
    /**
     * Holds this activity, for use where the listener, context or callback has to be the activity
     * itself from inside anonymous classes.
     */
    private LearnPlayDetailActivity mThis;
    private IntroLearnPlayDialog introDialog;
    private String url;
    private String title;
    private int vocalCount = 0;
    /**
     * Set by onPause and onStop so that the next onResume re-applies the layout for the current
     * orientation once, then cleared.
     */
    private boolean isStarted = false;
    private ListenFragment listenFragment;
    private PracticeFragment practiceFragment;
    private OrientationEventListener myOrientationEventListener;
    private String postId;
    /**
     * Marks an episode choice whose playback waits until the fragments report that subtitles
     * loaded.
     */
    private boolean isSelectEpisode = false;
    /**
     * Player-side episode index; it counts in the opposite direction from the menu order (see
     * selectEpisodeListener).
     */
    private int currentEpisode;

    private int learnPlayId;
    private String typeId;

    /**
     * Receives events while listenType is anything other than practice; otherwise it only gets
     * position updates.
     */
    private ListenFragmentCallback callback;
    /**
     * Receives events while listenType is practice; otherwise it only gets position updates.
     */
    private ListenFragmentCallback callbackPractice;
    /**
     * Holds one of the R.id values english, vietnamese, parallel, listen or practice, and decides
     * both panel visibility and callback routing.
     */
    private int listenType = R.id.english;

    private LessonDetail mLessonDetail;
    /**
     * Last subtitle pair from onCurrentSubtitle, kept so the landscape overlay can be redrawn
     * after rotation or a change of listen type.
     */
    private String currentEn = "";
    private String currentVi = "";
    private String TAG = LearnPlayDetailActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments restored from saved state are removed, so only the fresh instances that
        // initComponents adds stay in the containers.
        if (savedInstanceState != null)
            if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
                for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++) {
                    Fragment fragment = getSupportFragmentManager().getFragments().get(i);
                    if (fragment != null)
                        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }
        mThis = this;
        // Only the layout is set here; views, fragments and the player are set up from onResume.
        setContentView(R.layout.activity_detail_learn_play);
    }

    /**
     * The dialog cannot be cancelled, and it is committed allowing state loss so it can still be
     * shown after state has been saved.
     */
    private void showIntroDialog() {
        introDialog = new IntroLearnPlayDialog();
        introDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        introDialog.setCancelable(false);
        getSupportFragmentManager().beginTransaction().add(introDialog, "tag").commitAllowingStateLoss();
    }

    /**
     * Takes a View to match a click-handler signature; the view itself is ignored.
     */
    public void hintClickListener(View view) {
        showIntroDialog();
    }

    /**
     * Reads the system auto-rotate setting; a missing setting leaves the result at 0, so it
     * returns false unless the value is exactly 1.
     */
    public static boolean getRotationScreenFromSettingsIsEnabled(Context context) {
        int result = 0;
        try {
            result = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return result == 1;
    }

    /**
     * Order matters: the intent extras must be read before initListSubtitles, because the lesson
     * request sends typeId and learnPlayId. The views that changeVideoFullScreen touches must be
     * found before initVideoView.
     */
    private void initComponents() {
        if (!new SharePreference(this).isDisableIntroLearnPlay()) {
            showIntroDialog();
        }
        // A missing id extra gives 0 and a missing type extra gives null; both are passed on to
        // the lesson request as they are.
        learnPlayId = getIntent().getIntExtra("news bundle", 0);
        typeId = getIntent().getStringExtra("type bundle");
        layoutListen = (FrameLayout) findViewById(R.id.container_listen);
        layoutPractice = (FrameLayout) findViewById(R.id.container_practice);
        layoutHint = (RelativeLayout) findViewById(R.id.layout_hint);
        layoutLandscapeSubtitle = (LinearLayout) findViewById(R.id.layout_landscape_subtitle);

        initListSubtitles();
        initLayoutEpisode();
        // The lesson request has already been sent by this point, which is why onGetApiData checks
        // both callbacks for null before using them.
        practiceFragment = new PracticeFragment();

        listenFragment = new ListenFragment();

        getSupportFragmentManager().beginTransaction()
                .add(R.id.container_practice, practiceFragment, "practiceFragment").commit();

        getSupportFragmentManager().beginTransaction()
                .add(R.id.container_listen, listenFragment, "listenFragment").commit();

        initVideoView();
        initController();
    }


    /**
     * Wires the overlay controls (ids ending in 2) to one CustomClick, which hands every tap to
     * onClick.
     */
    private void initController() {
        imvPrev = findViewById(R.id.imv_prev2);
        imvNext = findViewById(R.id.imv_next2);
        imvReplay = findViewById(R.id.imv_replay2);
        txtListenType = findViewById(R.id.txt_listen2);
        lyListenType = findViewById(R.id.ly_listen_type2);
        txtVocabulary = findViewById(R.id.txt_ex_vocal2);
        txtBadge = findViewById(R.id.txt_badge2);

        CustomClick click = new CustomClick(this);
        click.setView(imvPrev);
        click.setView(imvNext);
        click.setView(imvReplay);
        click.setView(lyListenType);
        click.setView(txtVocabulary);
    }

    private void initLayoutEpisode() {
        layoutEpisode = findViewById(R.id.layout_episode);
        txtEpisode = findViewById(R.id.txt_episode);
    }

    private void initListSubtitles() {
        layoutOnlyListen = (LinearLayout) findViewById(R.id.layout_only_listen);
        // Request type 101 is answered in onGetApiData, which starts the player.
        new ApiProcessUtils().getLessonDetail(this, this, 101, typeId, learnPlayId);
    }

    private void initVideoView() {
        layoutContainer = (FrameLayout) findViewById(R.id.videoSurfaceContainer);
        playerView = findViewById(R.id.player_view);
        // The player's controller hides itself after 2000 ms without interaction.
        playerView.setControllerShowTimeoutMs(2000);

        // In landscape the video fills the screen. In portrait it keeps a 16:9 box: a 1080 px wide
        // screen gives a height of 1080*9/16 = 607 px, since integer division drops the .5.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeVideoFullScreen();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ViewGroup.LayoutParams params = layoutContainer.getLayoutParams();
            params.width = mApp.getWidthScreen();
            params.height = (mApp.getWidthScreen() * 9) / 16;
            layoutContainer.setLayoutParams(params);
            layoutContainer.requestLayout();

            layoutLandscapeSubtitle.setVisibility(View.GONE);
        }
    }

    /**
     * Only one listen callback is held; a later call replaces the earlier one.
     */
    public void setOnCallBack(ListenFragmentCallback callback) {
        this.callback = callback;
    }

    public void setOnPracticeCallBack(ListenFragmentCallback callbackPractice) {
        this.callbackPractice = callbackPractice;
    }


    /**
     * The first resume creates the player and builds everything. Later resumes restart playback
     * and, if onPause or onStop ran in between, re-apply the full-screen or portrait layout for
     * the current orientation.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.startPlayer();
            if (isStarted) {
                int orientation = getResources().getConfiguration()
                        .orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    changeVideoFullScreen();
                    if (player != null)
                        player.fullScreen();
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    changeVideoToDefaultSize();
                    player.portrait();
                }
                isStarted = false;
            }
        } else {
            player = new PlayerManager(mThis, mThis);
            initComponents();
        }
    }

    /**
     * Progress is saved only once the lesson detail has loaded, using the player's watched value
     * from before reset. isStarted is then set so the next onResume restores the layout.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (player != null) {
            if (mLessonDetail != null) {
                new ApiProcessUtils().saveVideo(mThis, mLessonDetail, typeId, player.getWatched());
                player.reset();
            }
        }
        isStarted = true;
    }

    /**
     * Resets the player even when no lesson has loaded, which onPause does not do.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            player.reset();
        }
        isStarted = true;
    }

    /**
     * The player is released before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * When the activity receives the rotation itself, it dismisses the intro dialog and then
     * resizes the video for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (introDialog != null && introDialog.getDialog() != null && introDialog.getDialog().isShowing())
            introDialog.getDialog().dismiss();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeVideoFullScreen();
            if (player != null)
                player.fullScreen();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            changeVideoToDefaultSize();
            player.portrait();
        }
    }

    /**
     * Restores the 16:9 portrait box and hides the subtitle overlay. It shows one panel for
     * listenType: practice shows the practice container, listen shows the only-listen layout, and
     * the subtitle modes show the listen container and tell the listen callback the current type.
     */
    private void changeVideoToDefaultSize() {
        hideNavigation(flags);

        ViewGroup.LayoutParams params = layoutContainer.getLayoutParams();
        params.width = mApp.getWidthScreen();
        params.height = (mApp.getWidthScreen() * 9) / 16;

        layoutContainer.setLayoutParams(params);
        layoutContainer.requestLayout();

        layoutLandscapeSubtitle.setVisibility(View.GONE);
        if (listenType == R.id.practice) {
            layoutPractice.setVisibility(View.VISIBLE);
        } else if (listenType == R.id.listen) {
            layoutOnlyListen.setVisibility(View.VISIBLE);
        } else {
            layoutListen.setVisibility(View.VISIBLE);
            if (callback != null)
                callback.onChangeListenType(listenType);
        }
    }

    /**
     * Uses mApp's screen height as the width and its screen width as the height. It hides all
     * three panels and redraws the last subtitle pair, so the overlay is filled before the next
     * onCurrentSubtitle arrives.
     */
    private void changeVideoFullScreen() {
        hideNavigation(flags);

        ViewGroup.LayoutParams params = layoutContainer.getLayoutParams();
        params.width = mApp.getHeightScreen();
        params.height = mApp.getWidthScreen();

        layoutContainer.setLayoutParams(params);
        layoutContainer.requestLayout();

        layoutPractice.setVisibility(View.GONE);
        layoutListen.setVisibility(View.GONE);
        layoutOnlyListen.setVisibility(View.GONE);

        layoutLandscapeSubtitle.setVisibility(View.VISIBLE);

        updateSubInLandScape(currentEn, currentVi);
    }

    /**
     * Pauses playback and lists one menu item per episode, using the list index as the item id.
     */
    public void selectEpisodeListener(View view) {
        player.pause();
        PopupMenu menu = new PopupMenu(this, layoutEpisode);
        for (int i = 0; i < episodes.size(); i++) {
            menu.getMenu().add(Menu.NONE, i, Menu.NONE, episodes.get(i).getEpNumber());
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                txtEpisode.setText(episodes.get(item.getItemId()).getEpNumber());
                // The player indexes episodes in reverse of the menu: with 5 episodes, menu item 0
                // becomes player episode 4 and item 4 becomes 0. Playback is deferred to
                // onLoadSubtitleSuccess, after both fragments reload for the new post id.
                currentEpisode = episodes.size() - 1 - item.getItemId();
                isSelectEpisode = true;
                postId = episodes.get(item.getItemId()).getPostId();
                if(callback!=null){
                    callback.onGetLessonId(episodes.get(item.getItemId()).getPostId());
                }
                if(callbackPractice!=null){
                    callbackPractice.onGetLessonId(episodes.get(item.getItemId()).getPostId());
                }
                return true;
            }
        });
        menu.show();
    }

    /**
     * Handles both API answers and moves the UI work onto the main thread.
     */
    @Override
    public void onGetApiData(Object data, int requestType) {
        if (requestType == 101) {
            // Request 101 carries the lesson detail; it is kept for the progress save in onPause.
            LessonDetail detail = (LessonDetail) data;
            mLessonDetail = detail;
            runOnUiThread(() -> {
                // A non-null current episode means a series: the player gets the whole episode
                // list and the episode picker is shown. Otherwise the lesson's own media URL and
                // titles are played and the picker is hidden.
                if (detail.getEp() != null) {
                    url = detail.getEp().getMediaUrl();
                    title = detail.getTitleEn();
                    episodes = detail.getEpisodes();

                    layoutEpisode.setVisibility(View.VISIBLE);
                    txtEpisode.setText(detail.getEp().getEpNumber());
                    postId = detail.getEp().getPostId();
                    if (callback != null) {
                        callback.onGetLessonId(detail.getEp().getPostId());
                    }
                    if (callbackPractice != null) {
                        callbackPractice.onGetLessonId(detail.getEp().getPostId());
                    }

                    player.init(mThis, playerView, episodes);
                } else {
                    url = detail.getMediaUrl();
                    title = detail.getTitleEn();
                    postId = detail.getPostId();

                    layoutEpisode.setVisibility(View.GONE);
                    if (callback != null) {
                        callback.onGetLessonId(detail.getPostId());
                    }
                    if (callbackPractice != null) {
                        callbackPractice.onGetLessonId(detail.getPostId());
                    }
                    player.init(mThis, playerView, url, detail.getTitleEn(), detail.getTitleVi());
                }
            });
        }

        // Request 102 carries the new-word list; only its size is used. The badge is shown when
        // the count is above zero and is left as it is for zero.
        if (requestType == 102) {
            ArrayList<?> vocals = (ArrayList<?>) data;
            vocalCount = vocals.size();
            runOnUiThread(() -> {
                player.setVocabularyCount(vocalCount);
                if (vocalCount > 0) {
                    txtBadge.setVisibility(View.VISIBLE);
                    txtBadge.setText(String.valueOf(vocalCount));
                }
            });
        }
    }

    /**
     * Prev, next and replay act only when the underlying player exists, and they pass its current
     * position to the routing methods. The vocabulary tap opens the word list with the post id
     * under "111" and the title under "112".
     */
    @Override
    public void onClick(View v) {
        if (v == imvPrev) {
            if (player.getPlayer() != null)
                prevSentence(player.getPlayer().getCurrentPosition());
        }
        if (v == imvNext) {
            if (player.getPlayer() != null)
                nextSentence(player.getPlayer().getCurrentPosition());
        }
        if (v == imvReplay) {
            if (player.getPlayer() != null)
                replaySentence(player.getPlayer().getCurrentPosition());
        }
        if (v == lyListenType) {
            player.showListenTypeDialog(lyListenType, txtListenType);
        }
        if (v == txtVocabulary) {
            Intent intent = new Intent(this, LearnPlayNewWordActivity.class);
            intent.putExtra("111", postId);
            intent.putExtra("112", title);
            startActivity(intent);
        }
    }

    /**
     * In landscape (overlay visible) only the subtitle text changes.
     */
    public void selectListenType(int listenType) {
        this.listenType = listenType;
        if (layoutLandscapeSubtitle.getVisibility() == View.VISIBLE) {
            updateSubInLandScape(currentEn, currentVi);
        } else {
            // The orientation request is reset to the sensor first; practice then locks to
            // portrait and stops the orientation listener, so rotation cannot bring back full
            // screen.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            if (listenType == R.id.practice) {
                player.disableFullscreen();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

                if (myOrientationEventListener != null)
                    myOrientationEventListener.disable();

                goToPractice();
                callbackPractice.onChangeListenType(listenType);
            } else {
                player.enableFullscreen();
                if (practiceFragment.isVisible())
                    goToListen();
                if (callback != null && layoutListen.getVisibility() == View.VISIBLE) {
                    callback.onChangeListenType(listenType);
                }
            }
        }
    }

    /**
     * Routing shared by the navigation methods: the callback that owns the current mode gets the
     * action and the other only gets onUpdatePosition. Example: in practice mode,
     * callback.onUpdatePosition(pos) and callbackPractice.onNextSentence(pos).
     */
    public void nextSentence(long currentPosition) {
        if (callback != null) {
            if (listenType != R.id.practice) {
                callback.onNextSentence(currentPosition);
            } else {
                callback.onUpdatePosition(currentPosition);
            }
        }

        if (callbackPractice != null) {
            if (listenType == R.id.practice) {
                callbackPractice.onNextSentence(currentPosition);
            } else {
                callbackPractice.onUpdatePosition(currentPosition);
            }
        }
    }

    /**
     * Same routing as nextSentence, for the previous sentence.
     */
    public void prevSentence(long currentPosition) {
        if (callback != null) {
            if (listenType != R.id.practice) {
                callback.onPrevSentence(currentPosition);
            } else {
                callback.onUpdatePosition(currentPosition);
            }
        }

        if (callbackPractice != null) {
            if (listenType == R.id.practice) {
                callbackPractice.onPrevSentence(currentPosition);
            } else {
                callbackPractice.onUpdatePosition(currentPosition);
            }
        }
    }

    /**
     * Same routing as nextSentence, for replaying the current sentence.
     */
    public void replaySentence(long currentPosition) {
        if (callback != null) {
            if (listenType != R.id.practice) {
                callback.onReplaySentence(currentPosition);
            } else {
                callback.onUpdatePosition(currentPosition);
            }
        }

        if (callbackPractice != null) {
            if (listenType == R.id.practice) {
                callbackPractice.onReplaySentence(currentPosition);
            } else {
                callbackPractice.onUpdatePosition(currentPosition);
            }
        }
    }

    /**
     * Builds the dialog on the UI thread. Either button saves the "don't ask again" choice when
     * the box is checked; no resumes playback and yes opens the word list.
     */
    public void showDialogLearnVocabulary() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final SelectionDialog dialog = new SelectionDialog();
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
                dialog.setCancelable(false);
                dialog.setOnCancelCallBack(new SelectionDialog.SelectionCallBackListener() {
                    @Override
                    public void onNegative() {
                        if (dialog.getCheckBox())
                            new SharePreference(mThis).saveDisableLearnVocalDialog(true);
                        player.play();
                    }

                    @Override
                    public void onPositive() {
                        if (dialog.getCheckBox())
                            new SharePreference(mThis).saveDisableLearnVocalDialog(true);
                        Intent intent = new Intent(mThis, LearnPlayNewWordActivity.class);
                        intent.putExtra("111", postId);
                        intent.putExtra("112", title);
                        startActivity(intent);
                    }
                });
                getSupportFragmentManager().beginTransaction().add(dialog, "tag").commitAllowingStateLoss();
                dialog.setTitle(getString(R.string.dialog_learn_play_title));
                dialog.setMessage(getString(R.string.dialog_learn_play_message));
                dialog.setPositiveButton(getString(R.string.dialog_learn_dialog_ok));
                dialog.setNegativeButton(getString(R.string.cm_btn_no));
                dialog.setIcon(R.drawable.learn_icon);
                dialog.setCheckBox(true);
            }
        });

    }

    /**
     * Player position changes reach the active callback as a seek, and the inactive one as a plain
     * position update.
     */
    @Override
    public void onPositionChange(long currentPosition) {
        if (callback != null) {
            if (listenType != R.id.practice) {
                callback.onSeek(currentPosition);
            } else {
                callback.onUpdatePosition(currentPosition);
            }
        }

        if (callbackPractice != null) {
            if (listenType == R.id.practice) {
                callbackPractice.onSeek(currentPosition);
            } else {
                callbackPractice.onUpdatePosition(currentPosition);
            }
        }
    }

    /**
     * A type chosen inside a fragment follows the same path as one chosen from the player.
     */
    @Override
    public void onSelectListenType(int listenType) {
        selectListenType(listenType);
    }

    @Override
    public void onReady() {

    }

    /**
     * Actions started by a fragment go through the same routing, so the other fragment still gets
     * a position update.
     */
    @Override
    public void onNextSentence(long currentPosition) {
        nextSentence(currentPosition);
    }

    @Override
    public void onPrevSentence(long currentPosition) {
        prevSentence(currentPosition);
    }

    @Override
    public void onReplaySentence(long currentPosition) {
        replaySentence(currentPosition);
    }

    @Override
    public void onShare() {
    }

    @Override
    public void onBack() {
        backActivity();
    }

    /**
     * The back key is consumed and handled like the player's back button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backActivity();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets RESULT_OK and shows an interstitial ad before finishing.
     */
    private void backActivity() {
        setResult(RESULT_OK);
        CommonUtils.showInterstitialAds(mThis);
        finishActivity();
    }

    /**
     * Only the requested orientation is changed here; the layout change itself follows in
     * onConfigurationChanged. The badge is hidden while in full screen.
     */
    @Override
    public void onFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            txtBadge.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            layoutLandscapeSubtitle.setVisibility(View.VISIBLE);
        } else {
            txtBadge.setVisibility(vocalCount > 0 ? View.VISIBLE : View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            layoutLandscapeSubtitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNewWordListener() {
        Intent intent = new Intent(this, LearnPlayNewWordActivity.class);
        intent.putExtra("111", postId);
        intent.putExtra("112", title);
        startActivity(intent);
    }

    /**
     * Hands rotation back to the sensor, one time only, once the device reaches the 100..280
     * degree range.
     */
    protected void setupOrientationDetection() {
        myOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            // Starts at -1, so the first reading in range triggers the switch. Readings outside
            // the range, including the -1 that OrientationEventListener reports when orientation
            // is unknown, do nothing.
            int currentOrientation = -1;

            @Override
            public void onOrientationChanged(int orientation) {
                // once the device turns into the 100..280 degree range, hand rotation back to the sensor
                if (orientation >= 100 && orientation <= 280) {
                    if (currentOrientation != 1) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        myOrientationEventListener.disable();
                    }
                    currentOrientation = 1;
                }
            }
        };
        myOrientationEventListener.enable();
    }

    /**
     * Moves the landscape subtitles: a 15 dp bottom margin while the controller is visible and 90
     * dp while it is hidden.
     */
    @Override
    public void onMediaControllerChange(boolean isVisible) {
        if (isVisible) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutLandscapeSubtitle.getLayoutParams();
            params.bottomMargin = CommonUtils.convertDpToPx(15, this);
            layoutLandscapeSubtitle.setLayoutParams(params);
        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutLandscapeSubtitle.getLayoutParams();
            params.bottomMargin = CommonUtils.convertDpToPx(90, this);
            layoutLandscapeSubtitle.setLayoutParams(params);
        }
    }

    /**
     * Clears the stored subtitle pair so the overlay does not redraw text from before the reset.
     */
    @Override
    public void onResetVideo() {
        if (callback != null)
            callback.onResetVideo();
        if (callbackPractice != null)
            callbackPractice.onResetVideo();
        currentVi = "";
        currentEn = "";
    }

    /**
     * Shows an interstitial ad, then reports the end only to the callback that owns the current
     * mode.
     */
    @Override
    public void onEndVideo() {
        CommonUtils.showInterstitialAds(mThis);
        if (callback != null && listenType != R.id.practice)
            callback.onEndVideo();

        if (callbackPractice != null && listenType == R.id.practice)
            callbackPractice.onEndVideo();
    }

    @Override
    public void onCheckExam() {
        player.pause();
    }

    /**
     * goToListen, goToPractice and updateViewOnlyListen each leave exactly one of the three panels
     * visible.
     */
    private void goToListen() {
        layoutOnlyListen.setVisibility(View.GONE);

        layoutListen.setVisibility(View.VISIBLE);
        layoutPractice.setVisibility(View.GONE);
    }

    private void goToPractice() {
        layoutOnlyListen.setVisibility(View.GONE);
        layoutListen.setVisibility(View.GONE);
        layoutPractice.setVisibility(View.VISIBLE);
    }

    private void updateViewOnlyListen() {
        layoutOnlyListen.setVisibility(View.VISIBLE);

        layoutListen.setVisibility(View.GONE);
        layoutPractice.setVisibility(View.GONE);
    }

    /**
     * Seeks the player to the time the fragment gives and resumes only when asked.
     */
    @Override
    public void onChangeSubtitle(long duration, boolean isPlay) {
        player.seekTo(duration);
        if (isPlay) {
            player.play();
        }
    }

    /**
     * Runs once the fragments have loaded subtitles. It starts any episode that was waiting, asks
     * for the new words of the current post id (request 102), and re-applies full-screen or
     * portrait mode, since the player was reset in between.
     */
    @Override
    public void onLoadSubtitleSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSelectEpisode) {
                    player.playEpisode(currentEpisode);
                    isSelectEpisode = false;
                }
                //load new words
                if (mThis != null) {
                    new ApiProcessUtils().getNewWord(mThis, mThis, 102, postId);
                }
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    player.fullScreen();
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    player.portrait();
                }
            }
        });
    }

    /**
     * The pair is always stored, so a later rotation can show it; the overlay is updated only
     * while it is visible.
     */
    @Override
    public void onCurrentSubtitle(String en, String vi) {
        currentEn = en;
        currentVi = vi;
        if (layoutLandscapeSubtitle.getVisibility() == View.VISIBLE) {
            updateSubInLandScape(en, vi);
        }

    }

    /**
     * Only additions change the count: one more word takes the badge from 3 to 4, and isAdd false
     * leaves everything as it was.
     */
    @Override
    public void onAddWord(boolean isAdd) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdd) {
                    vocalCount++;
                    player.setVocabularyCount(vocalCount);
                    if (vocalCount > 0) {
                        txtBadge.setVisibility(View.VISIBLE);
                        txtBadge.setText(String.valueOf(vocalCount));
                    } else {
                        txtBadge.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onListenPauseVideo() {
        // Pauses on the main thread, because the fragment may call this from another thread.
        runOnUiThread(() -> player.pause());
    }

    @Override
    public void onShowHintDialog() {
        // Pauses first, so the video does not keep playing behind the intro dialog.
        player.pause();
        showIntroDialog();
    }

    /**
     * Slides the hint panel up from one screen height below into place in 200 ms; fillAfter keeps
     * it at the end position.
     */
    public void showHint() {
        TranslateAnimation animation = new TranslateAnimation(
                0.0f, 0.0f, mApp.getHeightScreen(), 0.0f);
        animation.setDuration(200);
        animation.setFillAfter(true);
        layoutHint.setVisibility(View.VISIBLE);
        layoutHint.startAnimation(animation);
    }

    /**
     * Slides the hint panel down by its own height in 200 ms, then sets it to GONE when the
     * animation ends, since no fillAfter is set.
     */
    public void hideHint() {
        TranslateAnimation animation = new TranslateAnimation(
                0.0f, 0.0f, 0.0f, layoutHint.getHeight());
        animation.setDuration(200);
        layoutHint.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layoutHint.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Looks the two subtitle views up on each call. english and vietnamese show one line, parallel
     * shows English above Vietnamese, and listen hides both. Each shown text gets a padded
     * background span over its full length. A listenType of practice matches no case and leaves
     * the views unchanged.
     */
    private void updateSubInLandScape(String en, String vi) {
        // handle subtitle
        TextView txtMajor = findViewById(R.id.txt_major);
        TextView txtMinor = findViewById(R.id.txt_minor);
        switch (listenType) {
            case R.id.english:
                txtMajor.setVisibility(View.VISIBLE);
                txtMinor.setVisibility(View.GONE);
                Spannable spannable = new SpannableString(en);
                spannable.setSpan(new PaddingBackgroundColorSpan(Color.parseColor("#bb000000"), 10), 0, en.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txtMajor.setText(spannable);
                break;

            case R.id.vietnamese:
                txtMajor.setVisibility(View.VISIBLE);
                txtMinor.setVisibility(View.GONE);
                Spannable spannable1 = new SpannableString(vi);
                spannable1.setSpan(new PaddingBackgroundColorSpan(Color.parseColor("#bb000000"), 10), 0, vi.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txtMajor.setText(spannable1);
                break;

            case R.id.parallel:
                txtMajor.setVisibility(View.VISIBLE);
                txtMinor.setVisibility(View.VISIBLE);
                Spannable spannable2 = new SpannableString(en);
                spannable2.setSpan(new PaddingBackgroundColorSpan(Color.parseColor("#bb000000"), 10), 0, en.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txtMajor.setText(spannable2);
                Spannable spannable3 = new SpannableString(vi);
                spannable3.setSpan(new PaddingBackgroundColorSpan(Color.parseColor("#bb000000"), 10), 0, vi.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txtMinor.setText(spannable3);
                break;

            case R.id.listen:
                txtMajor.setVisibility(View.GONE);
                txtMinor.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Lets the activity drive the listen and practice fragments. onGetLessonId comes on every
     * lesson or episode change. The sentence actions and onSeek go to the fragment that owns the
     * current mode, while onUpdatePosition keeps the other one in step.
     */
    public interface ListenFragmentCallback {
        void onGetLessonId(String postId);

        void onNextSentence(long currentPosition);

        void onPrevSentence(long currentPosition);

        void onReplaySentence(long currentPosition);

        void onUpdatePosition(long currentPosition);

        void onSeek(long currentPosition);

        void onResetVideo();

        void onEndVideo();

        void onChangeListenType(int type);
    }

}
