/*
 * Plays a lesson video and keeps its subtitles, practice questions and saved words in step with
 * playback. The first onResume creates the PlayerManager and calls initComponents, which starts a
 * chain of requests: lesson detail (101), subtitles (102), practice (103) and new words (104).
 * Each reply in onGetApiData starts the next request, and all of them are keyed by mPostId. Player
 * callbacks and the prev/next/replay buttons turn a playback position into a subtitle index
 * through getPosSubtitle, which also stores mPosition as the current question index. updateSub
 * then redraws the portrait and landscape lines according to mListenType. Tapping a word opens a
 * dialog for a saved word, or requests a translation (106) that opens SurveyDialog.
 */
package com.torradex.activities.learnplay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.models.Subtitles;
import com.torradex.models.Vocabulary;
import com.torradex.models.enums.LessonType;
import com.torradex.models.learnplay.Episodes;
import com.torradex.models.lesson.LessonDetail;
import com.torradex.models.question.LearnPlayQuestion;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.PaddingBackgroundColorSpan;
import com.torradex.views.widgets.dialog.SurveyDialog;
import com.torradex.views.widgets.dialog.VocalHighLightDialog;
import com.torradex.views.widgets.mediaplayer.PlayerManager;
import com.torradex.views.widgets.mediaplayer.PlayerView;
import com.google.android.gms.ads.AdView;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Locale;

public class LearnPlayDetail2Activity extends BaseActivity
    implements CustomClick.OnClickListener, PlayerManager.ExoPlayManagerListener, OnGetApiDataListener, SurveyDialog.AddWordListener {

  private FrameLayout lyContainer;
  private FrameLayout lyEpisode;
  private PlayerView playerView;
  private TextView txtEpisode;
  /**
   * Lesson id taken from the "news bundle" intent extra; 0 when the extra is absent.
   */
  private int mLearnPlayId;
  private LearnPlayDetail2Activity mThis;
  /**
   * Last subtitle lines shown, kept so a switch to landscape or a listen-type change can redraw
   * them; onResetVideo clears both to empty.
   */
  private String mCurrentEn = "";
  private String mCurrentVi = "";
  private ImageView imvPrev;
  private ImageView imvNext;
  private ImageView imvReplay;
  private LinearLayout lyListenType;
  private TextView txtListenType;
  private TextView txtVocabulary;
  private TextView txtBadge;

  private TextView txtMajorLanscape;
  private TextView txtMinorLanscape;
  private TextView txtMajorPortrait;
  private TextView txtMinorPortrait;
  private TextView txtAnswerA;
  private TextView txtAnswerB;
  private TextView txtAnswerC;
  private TextView txtAnswerD;
  private LinearLayout lySubtitleLandscape;
  private LinearLayout lyOnlyListen;
  private String mTitle;
  private PlayerManager mPlayer;
  /**
   * Number of saved words, shown on txtBadge and passed to the player; set from the 104 reply and
   * increased by one on a successful 105 reply.
   */
  private int mVocalCount = 0;
  private ArrayList<Subtitles> mListSubtitles;
  private ArrayList<LearnPlayQuestion> mListQuestion;
  private ArrayList<Vocabulary> mListVocal;
  private LessonDetail mLessonDetail;
  private String mPostId;
  /**
   * Index of the subtitle last resolved by getPosSubtitle, also used as the index into
   * mListQuestion, so subtitle i is paired with question i; it can become -1.
   */
  private int mPosition = 0;
  /**
   * Holds a menu item id (english, vietnamese, parallel, listen or practice) that selects which
   * subtitle lines are shown.
   */
  private int mListenType = R.id.english;
  private String mTypeId;
  /**
   * Set by onPause and onStop so the next onResume re-applies the layout for the current
   * orientation, then cleared.
   */
  private boolean isStarted = false;
  private ArrayList<Episodes> mListEpisode;
  private String mUrl;
  private int mCurrentEpisode;
  private boolean isSelectEpisode = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Removes every fragment the manager restored from saved state, so no dialog from an earlier
    // instance stays on screen; commitAllowingStateLoss lets this run without a state-loss
    // exception.
    if (savedInstanceState != null &&
        getSupportFragmentManager().getFragments() != null &&
        getSupportFragmentManager().getFragments().size() > 0) {
      for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++) {
        Fragment fragment = getSupportFragmentManager().getFragments()
            .get(i);
        if (fragment != null) {
          getSupportFragmentManager().beginTransaction()
              .remove(fragment)
              .commitAllowingStateLoss();
        }
      }
    }
    setContentView(R.layout.activity_learn_play_detail2);
    // initComponents is not called here; onResume calls it on the first resume, when mPlayer is
    // still null.
    mThis = this;
  }

  /**
   * Binds the views, routes all button and answer taps through one CustomClick to onClick, sizes
   * the video and then requests the lesson detail.
   */
  private void initComponents() {
    mLearnPlayId = getIntent().getIntExtra("news bundle", 0);
    mTypeId = getIntent().getStringExtra("type bundle");

    imvPrev = findViewById(R.id.imv_prev2);
    imvNext = findViewById(R.id.imv_next2);
    imvReplay = findViewById(R.id.imv_replay2);
    lyEpisode = findViewById(R.id.layout_episode);
    txtEpisode = findViewById(R.id.txt_episode);
    txtListenType = findViewById(R.id.txt_listen2);
    lyListenType = findViewById(R.id.ly_listen_type2);
    txtVocabulary = findViewById(R.id.txt_ex_vocal2);
    txtBadge = findViewById(R.id.txt_badge2);
    lySubtitleLandscape = findViewById(R.id.ly_subtitle_landscape);
    lyOnlyListen = findViewById(R.id.layout_only_listen);

    lyContainer = findViewById(R.id.videoSurfaceContainer);
    playerView = findViewById(R.id.player_view);

    CommonUtils.showBannerAds((AdView) findViewById(R.id.adView), mThis);
    txtAnswerA = findViewById(R.id.txt_answer_a);
    txtAnswerB = findViewById(R.id.txt_answer_b);
    txtAnswerC = findViewById(R.id.txt_answer_c);
    txtAnswerD = findViewById(R.id.txt_answer_d);
    txtMajorLanscape = findViewById(R.id.txt_major_lanscape);
    txtMinorLanscape = findViewById(R.id.txt_minor_lanscape);
    txtMajorPortrait = findViewById(R.id.txt_major_portrait);
    txtMinorPortrait = findViewById(R.id.txt_minor_portrait);
    CustomClick customClick = new CustomClick(this);
    customClick.setView(imvPrev);
    customClick.setView(imvNext);
    customClick.setView(imvReplay);
    customClick.setView(lyListenType);
    customClick.setView(txtVocabulary);
    customClick.setView(txtAnswerA);
    customClick.setView(txtAnswerB);
    customClick.setView(txtAnswerC);
    customClick.setView(txtAnswerD);
    initVideoView();
    // Both lists start empty so onClick and the word spans can read them before the API replies
    // arrive.
    mListQuestion = new ArrayList<>();
    mListVocal = new ArrayList<>();
    // Request code 101 starts the chain handled in onGetApiData.
    new ApiProcessUtils().getLessonDetail(this, this, 101, mTypeId, mLearnPlayId);
  }

  /**
   * In portrait the container is 16:9 at full screen width; for a width of 1080 the height is 1080
   * * 9 / 16 = 607 after integer division.
   */
  private void initVideoView() {
    playerView.setControllerShowTimeoutMs(2000);
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      changeVideoFullScreen();
    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      ViewGroup.LayoutParams params = lyContainer.getLayoutParams();
      params.width = mApp.getWidthScreen();
      params.height = mApp.getWidthScreen() * 9 / 16;
      lyContainer.setLayoutParams(params);
      lyContainer.requestLayout();
      lySubtitleLandscape.setVisibility(View.GONE);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // A non-null player means this is a return to the screen, so playback resumes instead of
    // setting everything up again.
    if (mPlayer != null) {
      mPlayer.startPlayer();
      // Only after a pause or stop is the size re-applied, because the orientation may have
      // changed while the screen was hidden.
      if (isStarted) {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
          changeVideoFullScreen();
          if (mPlayer != null) {
            mPlayer.fullScreen();
          }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
          changeVideoToDefaultSize();
          mPlayer.portrait();
        }
        isStarted = false;
      }
    } else {
      // First resume: the player must exist before initComponents, because the API replies call
      // mPlayer.init.
      mPlayer = new PlayerManager(mThis, mThis);
      initComponents();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Watched progress is saved only after the lesson detail has arrived, since saveVideo needs
    // mLessonDetail.
    if (mPlayer != null && mLessonDetail != null) {
      new ApiProcessUtils().saveVideo(mThis, mLessonDetail, mTypeId, mPlayer.getWatched());
      mPlayer.reset();
    }
    isStarted = true;
  }

  @Override
  public void onStop() {
    super.onStop();
    if (mPlayer != null) {
      mPlayer.reset();
    }
    isStarted = true;
  }

  @Override
  public void onDestroy() {
    // The player is released before super.onDestroy.
    if (mPlayer != null) {
      mPlayer.release();
    }
    super.onDestroy();
  }

  @Override
  public void onRestart() {
    super.onRestart();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Rotation updates the container size and subtitle layout, and the player's own fullscreen or
    // portrait mode.
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      changeVideoFullScreen();
      if (mPlayer != null) {
        mPlayer.fullScreen();
      }
    } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
      changeVideoToDefaultSize();
      mPlayer.portrait();
    }
  }

  /**
   * Restores the 16:9 portrait size and hides the landscape subtitles; in listen mode the
   * listen-only layout is shown again because no subtitle text is visible.
   */
  private void changeVideoToDefaultSize() {
    hideNavigation(flags);
    ViewGroup.LayoutParams params = lyContainer.getLayoutParams();
    params.width = mApp.getWidthScreen();
    params.height = mApp.getWidthScreen() * 9 / 16;
    lyContainer.setLayoutParams(params);
    lyContainer.requestLayout();
    lySubtitleLandscape.setVisibility(View.GONE);
    switch (mListenType) {
      case R.id.practice:
        break;
      case R.id.listen:
        lyOnlyListen.setVisibility(View.VISIBLE);
        break;
    }
  }

  /**
   * Width and height are swapped relative to the portrait case, so the container uses the screen
   * height as its width. The cached subtitle is redrawn at once rather than waiting for the next
   * position update.
   */
  private void changeVideoFullScreen() {
    hideNavigation(flags);
    ViewGroup.LayoutParams params = lyContainer.getLayoutParams();
    params.width = mApp.getHeightScreen();
    params.height = mApp.getWidthScreen();
    lyContainer.setLayoutParams(params);
    lyContainer.requestLayout();
    lyOnlyListen.setVisibility(View.GONE);
    lySubtitleLandscape.setVisibility(View.VISIBLE);
    updateSubInLandScape(mCurrentEn, mCurrentVi);
  }

  /**
   * Does nothing for lessons without episodes; otherwise it pauses playback and lists each episode
   * number in a popup menu.
   */
  public void selectEpisodeListener(View view) {
    if (mListEpisode == null) {
      return;
    }
    mPlayer.pause();
    PopupMenu pmMenu = new PopupMenu(this, lyEpisode);
    for (int i = 0; i < mListEpisode.size(); i++) {
      // The menu item id is the episode's index in mListEpisode, which the click handler uses to
      // look it up again.
      pmMenu.getMenu()
          .add(Menu.NONE, i, Menu.NONE,
              mListEpisode.get(i)
                  .getEpNumber());
    }
    pmMenu.setOnMenuItemClickListener((MenuItem item) -> {
      txtEpisode.setText(mListEpisode.get(item.getItemId())
          .getEpNumber());
      // Counts from the end of the list; with 5 episodes, picking item 0 stores 4.
      mCurrentEpisode = mListEpisode.size() - 1 - item.getItemId();
      isSelectEpisode = true;
      // Later lookups that use mPostId, such as the new-word screen and onAddWord, then follow the
      // chosen episode. Its subtitles, questions and words are fetched again, and the subtitle
      // reply moves the player to it.
      mPostId = mListEpisode.get(item.getItemId())
          .getPostId();
      new ApiProcessUtils().getSubtitle(mThis, mThis, 102, mPostId);
      return true;
    });
    pmMenu.show();
  }

  @Override
  public void onGetApiData(Object objectData, int requestCode) {
    // Replies may arrive off the main thread, so all view and player work is posted to the UI
    // thread.
    runOnUiThread(() -> {
      if (requestCode == 101) {
        mLessonDetail = (LessonDetail) objectData;
        runOnUiThread(() -> {
          // An episodic lesson plays its current episode with the full episode list; a single
          // lesson plays its own media URL with both titles.
          if (mLessonDetail.getEp() != null) {
            mUrl = mLessonDetail.getEp()
                .getMediaUrl();
            mTitle = mLessonDetail.getTitleEn();
            mListEpisode = mLessonDetail.getEpisodes();
            lyEpisode.setVisibility(View.VISIBLE);
            txtEpisode.setText(mLessonDetail.getEp()
                .getEpNumber());
            mPostId = mLessonDetail.getEp()
                .getPostId();
            mPlayer.init(mThis, playerView, mListEpisode);
          } else {
            mUrl = mLessonDetail.getMediaUrl();
            mTitle = mLessonDetail.getTitleEn();
            mPostId = mLessonDetail.getPostId();
            lyEpisode.setVisibility(View.GONE);
            mPlayer.init(mThis, playerView, mUrl, mLessonDetail.getTitleEn(), mLessonDetail.getTitleVi());
          }

          // Subtitles are requested only after mPostId is known, and each later request uses that
          // same id.
          new ApiProcessUtils().getSubtitle(mThis, mThis, 102, mPostId);
        });
      }

      if (requestCode == 102) {
        // The subtitle list must be present before getPosSubtitle can resolve positions; until
        // then it returns -1.
        mListSubtitles = (ArrayList<Subtitles>) objectData;
        if (isSelectEpisode) {
          mPlayer.playEpisode(mCurrentEpisode);
          isSelectEpisode = false;
        }
        new ApiProcessUtils().getPractice(mThis, mThis, 103, mPostId);
      }

      if (requestCode == 103) {
        mListQuestion = (ArrayList<LearnPlayQuestion>) objectData;
        new ApiProcessUtils().getNewWord(mThis, mThis, 104, mPostId);
      }

      if (requestCode == 104) {
        mListVocal = (ArrayList<Vocabulary>) objectData;
        // The badge is shown only when there is at least one word; with zero it keeps its current
        // visibility.
        mVocalCount = mListVocal.size();
        mPlayer.setVocabularyCount(mVocalCount);
        if (mVocalCount > 0) {
          txtBadge.setVisibility(View.VISIBLE);
          txtBadge.setText(String.valueOf(mVocalCount));
        }
      }

      //add new word
      if (requestCode == 105) {
        // A true reply adds one to the count locally instead of reloading the list.
        boolean isDone = (boolean) objectData;
        if (isDone) {
          mPlayer.setVocabularyCount(++mVocalCount);
          if (mVocalCount > 0) {
            txtBadge.setVisibility(View.VISIBLE);
            txtBadge.setText(String.valueOf(mVocalCount));
          } else {
            txtBadge.setVisibility(View.GONE);
          }
        }
      }

      if (requestCode == 106) {
        // A translation reply opens SurveyDialog with the lesson type, post id and word, registers
        // this activity for onAddWord, and pauses playback.
        Vocabulary word = (Vocabulary) objectData;
        SurveyDialog surveyDialog = new SurveyDialog();
        surveyDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);

        Bundle bundle = new Bundle();
        bundle.putString("111", LessonType.LEARN_PLAY.toString());
        bundle.putString("112", mPostId);
        bundle.putSerializable("Word", word);
        surveyDialog.setArguments(bundle);
        // The dialog cannot be dismissed by tapping outside it or by Back.
        surveyDialog.setCancelable(false);
        getSupportFragmentManager().beginTransaction().add(surveyDialog, "tag").commitAllowingStateLoss();
        surveyDialog.setOnCallBack(mThis);
        if (mPlayer != null) {
          mPlayer.pause();
        }
      }
    });
  }

  @Override
  public void onAddWord(boolean success) {
    // Reloads the whole word list (104), so mVocalCount and the badge are reset to the server's
    // count rather than increased.
    new ApiProcessUtils().getNewWord(mThis, mThis, 104, mPostId);
  }

  @Override
  public void onClick(View v) {
    // The three sentence buttons are ignored until the player has an underlying player; each
    // resolves a subtitle index from the current position, seeks to its start and redraws it.
    if (v == imvPrev) {
      if (mPlayer.getPlayer() == null) {
        return;
      }
      int prev = getPosSubtitle(mPlayer.getPlayer()
          .getCurrentPosition(), 1);
      seekPlayer(prev);
      updateSub(prev);
    }

    if (v == imvNext) {
      if (mPlayer.getPlayer() == null) {
        return;
      }
      int next = getPosSubtitle(mPlayer.getPlayer()
          .getCurrentPosition(), 2);
      seekPlayer(next);
      updateSub(next);
    }

    if (v == imvReplay) {
      if (mPlayer.getPlayer() == null) {
        return;
      }
      int replay = getPosSubtitle(mPlayer.getPlayer()
          .getCurrentPosition(), 0);
      seekPlayer(replay);
      updateSub(replay);
    }

    if (v == lyListenType) {
      mPlayer.showListenTypeDialog(lyListenType, txtListenType);
    }

    if (v == txtVocabulary) {
      Intent intent = new Intent(this, LearnPlayNewWordActivity.class);
      intent.putExtra("111", mPostId);
      intent.putExtra("112", mTitle);
      startActivity(intent);
    }

    // The answer handling below runs for every view, but it ends here when there are no questions
    // or mPosition is outside the list, for example -1.
    if (mListQuestion.size() <= 0) {
      return;
    }

    if (mPosition < 0 || mPosition >= mListQuestion.size()) {
      return;
    }

    LearnPlayQuestion mCurrentQuestion = mListQuestion.get(mPosition);

    // An answer cannot be changed once set, so only the first tap on a question counts.
    if (mCurrentQuestion.getAnswer() != null) {
      return;
    }

    // Tapping A stores choices[0] as the answer and 0 as the selected index, then repaints the
    // four choices.
    if (v == txtAnswerA) {
      mCurrentQuestion.setAnswer(mCurrentQuestion.getChoices()[0]);
      mCurrentQuestion.setAnswerSelected(0);
      highlightIncorrectAnswer();
    }
    if (v == txtAnswerB) {
      mCurrentQuestion.setAnswer(mCurrentQuestion.getChoices()[1]);
      mCurrentQuestion.setAnswerSelected(1);
      highlightIncorrectAnswer();
    }
    if (v == txtAnswerC) {
      mCurrentQuestion.setAnswer(mCurrentQuestion.getChoices()[2]);
      mCurrentQuestion.setAnswerSelected(2);
      highlightIncorrectAnswer();
    }
    if (v == txtAnswerD) {
      mCurrentQuestion.setAnswer(mCurrentQuestion.getChoices()[3]);
      mCurrentQuestion.setAnswerSelected(3);
      highlightIncorrectAnswer();
    }
  }

  /**
   * In landscape only the subtitle lines are redrawn. Otherwise the orientation is released to the
   * sensor, and practice mode locks portrait and turns off fullscreen.
   */
  public void selectListenType(int id) {
    mListenType = id;
    if (lySubtitleLandscape.getVisibility() == View.VISIBLE) {
      updateSubInLandScape(mCurrentEn, mCurrentVi);
      return;
    }
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    switch (id) {
      case R.id.practice:
        mPlayer.disableFullscreen();
        // Overrides the sensor orientation set just above, so practice stays in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        goToPractice();
        break;
      default:
        mPlayer.enableFullscreen();
        lyOnlyListen.setVisibility(View.GONE);
    }
  }

  /**
   * -1 means no subtitle covers the position, so the current text stays; otherwise the text is
   * cached and both layouts are redrawn.
   */
  private void updateSub(int pos) {
    if (pos == -1) {
      return;
    }
    Subtitles subtitles = mListSubtitles.get(pos);
    mCurrentEn = subtitles.getEnglish();
    mCurrentVi = subtitles.getVietnamese();
    updateSubInLandScape(mCurrentEn, mCurrentVi);
    updateSubInPortrait(mCurrentEn, mCurrentVi);
  }

  private void seekPlayer(int pos) {
    // The bounds check skips the seek for -1 and for any index past the end.
    if (pos >= 0 && pos < mListSubtitles.size()) {
      mPlayer.seekTo(mListSubtitles.get(pos)
          .getStartTime());
    }
  }

  @Override
  public void onPositionChange(long position) {
    // Called with the current playback position; the subtitle for that position is redrawn on
    // every call.
    int pos = getPosSubtitle(position, 0);
    updateSub(pos);
  }

  @Override
  public void onResetVideo() {
    mCurrentEn = "";
    mCurrentVi = "";
  }

  @Override
  public void onFullScreen(boolean isFullScreen) {
    // Fullscreen hides the word badge and locks to sensor landscape; leaving it restores the badge
    // when there are saved words and locks to sensor portrait.
    if (isFullScreen) {
      txtBadge.setVisibility(View.GONE);
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
      lySubtitleLandscape.setVisibility(View.VISIBLE);
    } else {
      if (mVocalCount > 0) {
        txtBadge.setVisibility(View.VISIBLE);
        txtBadge.setText(String.valueOf(mVocalCount));
      }
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
      lySubtitleLandscape.setVisibility(View.GONE);
    }
  }

  @Override
  public void onSelectListenType(int type) {
    selectListenType(type);
  }

  @Override
  public void onNextSentence(long position) {
    // Same as the button path, but the player supplies the position.
    int next = getPosSubtitle(position, 2);
    seekPlayer(next);
    updateSub(next);
  }

  @Override
  public void onPrevSentence(long position) {
    int prev = getPosSubtitle(position, 1);
    seekPlayer(prev);
    updateSub(prev);
  }

  @Override
  public void onReplaySentence(long position) {
    int replay = getPosSubtitle(position, 0);
    seekPlayer(replay);
    updateSub(replay);
  }

  @Override
  public void onReady() {

  }

  @Override
  public void onNewWordListener() {
    Intent intent = new Intent(this, LearnPlayNewWordActivity.class);
    intent.putExtra("111", mPostId);
    intent.putExtra("112", mTitle);
    startActivity(intent);
  }

  @Override
  public void onShare() {

  }

  @Override
  public void onBack() {
    backActivity();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      backActivity();
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  /**
   * Every exit path, Back key or player back, ends here: it returns RESULT_OK, shows an
   * interstitial ad, then finishes.
   */
  private void backActivity() {
    setResult(Activity.RESULT_OK);
    CommonUtils.showInterstitialAds(mThis);
    finishActivity();
  }

  @Override
  public void onMediaControllerChange(boolean isShow) {
    // Landscape subtitles sit 15dp above the bottom while the controller is shown and 90dp while
    // it is hidden.
    if (isShow) {
      FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) lySubtitleLandscape.getLayoutParams();
      p.bottomMargin = CommonUtils.convertDpToPx(15, this);
      lySubtitleLandscape.setLayoutParams(p);
    } else {
      FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) lySubtitleLandscape.getLayoutParams();
      p.bottomMargin = CommonUtils.convertDpToPx(90, this);
      lySubtitleLandscape.setLayoutParams(p);
    }
  }

  @Override
  public void onEndVideo() {
    CommonUtils.showInterstitialAds(mThis);
  }

  private void goToPractice() {
    lyOnlyListen.setVisibility(View.GONE);
  }

  // isNext: 0 = current sentence, 1 = previous, 2 = next
  public int getPosSubtitle(long position, int isNext) {
    if (mListSubtitles == null) {
      return -1;
    }
    int pos = -1;
    int before = -1;
    for (int i = 0; i < mListSubtitles.size(); i++) {
      Subtitles sub = mListSubtitles.get(i);
      if (sub.getStartTime() <= position && sub.getEndTime() > position) {
        pos = i;
        break;
      }
      if (sub.getStartTime() <= position) {
        before = i;
      }
    }

    if (mListSubtitles.size() > 0) {
      if (position < mListSubtitles.get(0)
          .getStartTime()) {
        pos = 0;
      }
      if (position >= mListSubtitles.get(mListSubtitles.size() - 1)
          .getEndTime()) {
        pos = mListSubtitles.size();
      }
    }

    // In a gap between two lines, the line that just ended counts for replay and previous, and
    // the following line for next.
    if (pos == -1 && before != -1) {
      pos = isNext == 1 ? before + 1 : before;
    }

    if (pos != -1) {
      switch (isNext) {
        case 1:
          pos -= 1;
          break;
        case 2:
          pos += 1;

      }
    }
    if (mListSubtitles.size() <= pos) {
      return -1;
    }
    mPosition = pos;
    return pos;
  }

  /**
   * Makes each word of the major line tappable and hides the answers. The Vietnamese and practice
   * modes then overwrite that line with plain text, which removes the tappable words.
   */
  private void updateSubInPortrait(String en, String vi) {
    txtMajorPortrait.setText(en);
    txtMinorPortrait.setText(vi);
    selectionNewWord(txtMajorPortrait, true);
    txtMajorPortrait.setVisibility(View.VISIBLE);
    txtMinorPortrait.setVisibility(View.VISIBLE);
    txtAnswerA.setVisibility(View.GONE);
    txtAnswerB.setVisibility(View.GONE);
    txtAnswerC.setVisibility(View.GONE);
    txtAnswerD.setVisibility(View.GONE);
    switch (mListenType) {
      case R.id.english:
        txtMajorPortrait.setVisibility(View.VISIBLE);
        txtMinorPortrait.setVisibility(View.GONE);
        break;
      case R.id.vietnamese:
        txtMajorPortrait.setText(vi);
        txtMajorPortrait.setVisibility(View.VISIBLE);
        txtMinorPortrait.setVisibility(View.GONE);
        break;
      case R.id.parallel:
        txtMajorPortrait.setVisibility(View.VISIBLE);
        txtMinorPortrait.setVisibility(View.VISIBLE);
        break;
      case R.id.listen:
        txtMajorPortrait.setVisibility(View.GONE);
        txtMinorPortrait.setVisibility(View.GONE);
        break;
      case R.id.practice:
        txtMajorPortrait.setVisibility(View.VISIBLE);
        txtMinorPortrait.setVisibility(View.GONE);
        // When the subtitle index has no matching question, both lines are hidden and no choices
        // are shown.
        if (mPosition >= mListQuestion.size()) {
          txtMajorPortrait.setVisibility(View.GONE);
          txtMinorPortrait.setVisibility(View.GONE);
          return;
        }
        LearnPlayQuestion mCurrentQuestion = mListQuestion.get(mPosition);
        txtMajorPortrait.setText(mCurrentQuestion.getText());
        // Each question must have at least four choices; they fill the A to D views in order.
        txtAnswerA.setText(mCurrentQuestion.getChoices()[0]);
        txtAnswerB.setText(mCurrentQuestion.getChoices()[1]);
        txtAnswerC.setText(mCurrentQuestion.getChoices()[2]);
        txtAnswerD.setText(mCurrentQuestion.getChoices()[3]);
        highlightIncorrectAnswer();
        break;
    }
  }

  /**
   * First resets all four choices (which also marks the correct one once answered), then paints
   * the selected choice as incorrect if its trimmed text differs from getCorrect. A selected index
   * outside 0..3, such as -1, matches no case and leaves only the reset.
   */
  private void highlightIncorrectAnswer() {

    LearnPlayQuestion mCurrentQuestion = mListQuestion.get(mPosition);

    hightlight(txtAnswerA);
    hightlight(txtAnswerB);
    hightlight(txtAnswerC);
    hightlight(txtAnswerD);
    int answerSelected = mCurrentQuestion.getAnswerSelected();
    switch (answerSelected) {
      case 0:
        if (mCurrentQuestion.getCorrect()
            .equals(txtAnswerA.getText()
                .toString()
                .trim())) {
          return;
        }
        txtAnswerA.setTextColor(ContextCompat.getColor(mThis, R.color.white));
        txtAnswerA.setBackgroundResource(R.drawable.bg_incorrect_answer);
        break;
      case 1:
        if (mCurrentQuestion.getCorrect()
            .equals(txtAnswerB.getText()
                .toString()
                .trim())) {
          return;
        }
        txtAnswerB.setTextColor(ContextCompat.getColor(mThis, R.color.white));
        txtAnswerB.setBackgroundResource(R.drawable.bg_incorrect_answer);
        break;
      case 2:
        if (mCurrentQuestion.getCorrect()
            .equals(txtAnswerC.getText()
                .toString()
                .trim())) {
          return;
        }
        txtAnswerC.setTextColor(ContextCompat.getColor(mThis, R.color.white));
        txtAnswerC.setBackgroundResource(R.drawable.bg_incorrect_answer);
        break;
      case 3:
        if (mCurrentQuestion.getCorrect()
            .equals(txtAnswerD.getText()
                .toString()
                .trim())) {
          return;
        }
        txtAnswerD.setTextColor(ContextCompat.getColor(mThis, R.color.white));
        txtAnswerD.setBackgroundResource(R.drawable.bg_incorrect_answer);
        break;
    }
  }

  /**
   * Shows the choice with the neutral style; once the question has an answer, a choice whose
   * trimmed text equals the correct answer is painted as correct.
   */
  private void hightlight(TextView v) {
    LearnPlayQuestion mCurrentQuestion = mListQuestion.get(mPosition);

    v.setVisibility(View.VISIBLE);
    v.setTextColor(ContextCompat.getColor(mThis, R.color.grey_900));
    v.setBackgroundResource(R.drawable.bg_question);
    String contentAnswer = v.getText()
        .toString()
        .trim();
    if (mCurrentQuestion.getAnswerSelected() == -1) {
      return;
    }
    if (mCurrentQuestion.getCorrect()
        .equals(contentAnswer)) {
      v.setTextColor(ContextCompat.getColor(mThis, R.color.white));
      v.setBackgroundResource(R.drawable.bg_correct_answer);
    }
  }

  /**
   * Both lines are wrapped in a padded background span. Practice mode has no case here, so the
   * previous visibility of the landscape lines is kept and the listen-only layout stays hidden.
   */
  private void updateSubInLandScape(String en, String vi) {
    String textEnglish = en;
    Spannable spanEnglish = new SpannableString(textEnglish);
    spanEnglish.setSpan(
        new PaddingBackgroundColorSpan(Color.parseColor("#bb000000"), 10), 0, textEnglish.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    txtMajorLanscape.setText(spanEnglish);

    String textVietsnamese = vi;
    Spannable spanVietsnamese = new SpannableString(textVietsnamese);
    spanVietsnamese.setSpan(
        new PaddingBackgroundColorSpan(Color.parseColor("#bb000000"), 10), 0, textVietsnamese.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    txtMinorLanscape.setText(spanVietsnamese);
    lyOnlyListen.setVisibility(View.GONE);

    switch (mListenType) {
      case R.id.english:
        txtMajorLanscape.setVisibility(View.VISIBLE);
        txtMinorLanscape.setVisibility(View.GONE);
        break;
      case R.id.vietnamese:
        txtMajorLanscape.setText(spanVietsnamese);
        txtMajorLanscape.setVisibility(View.VISIBLE);
        txtMinorLanscape.setVisibility(View.GONE);
        break;
      case R.id.parallel:
        txtMajorLanscape.setVisibility(View.VISIBLE);
        txtMinorLanscape.setVisibility(View.VISIBLE);
        break;
      case R.id.listen:
        lyOnlyListen.setVisibility(View.VISIBLE);
        txtMajorLanscape.setVisibility(View.GONE);
        txtMinorLanscape.setVisibility(View.GONE);
        break;
    }
  }

  /**
   * Contraction suffixes cut off a word so that only its base is tappable.
   */
  private String[] patten = {"\'s", "\'re", "\'ve", "\'d", "\'ll", "\'m"};

  /**
   * A US-locale word BreakIterator splits the text. Segments that start with a letter or digit get
   * a span for the lower-cased word; spaces and punctuation get none.
   */
  private void selectionNewWord(TextView tv, boolean isVietnamese) {
    String content = tv.getText()
        .toString()
        .trim();
    tv.setMovementMethod(LinkMovementMethod.getInstance());
    tv.setText(content, TextView.BufferType.SPANNABLE);
    Spannable spannable = (Spannable) tv.getText();
    BreakIterator iterator = BreakIterator.getWordInstance(Locale.US);
    iterator.setText(content);
    int start = iterator.first();
    for (int end = iterator.next();
         end != BreakIterator.DONE;
         start = end, end = iterator.next()) {
      String word = content.substring(start, end)
          .toLowerCase();
      if (Character.isLetterOrDigit(word.charAt(0))) {
        // strip contraction suffixes so only the base word becomes clickable
        for (int i = 0; i < patten.length; i++) {
          // For "he's", word becomes "he" and end drops by 2. Because start takes the shortened
          // end, the next segment begins at the apostrophe and is skipped as a non-letter.
          if (word.contains(patten[i])) {
            word = word.split(patten[i])[0];
            end = start + word.length();
          }
        }
        ClickableSpan clickableSpan = getClickableSpan(word, isVietnamese);
        spannable.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }
  }

  /**
   * On a tap, a case-insensitive match in mListVocal opens the word's dialog; otherwise a
   * translation is requested (106) and onGetApiData opens SurveyDialog with it.
   */
  private ClickableSpan getClickableSpan(final String word, final boolean isVietnamese) {
    return new ClickableSpan() {
      @Override
      public void onClick(View view) {
        if (mListVocal != null) {
          for (Vocabulary vocal : mListVocal) {
            if (word.toLowerCase()
                .equals(vocal.getWord()
                    .toLowerCase())) {
              showHighLightDialog(vocal);
              return;
            }
          }
        }
        new ApiProcessUtils().translateVocabulary(mThis, mThis, 106, word);
      }

      @Override
      public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        // Saved words are drawn black on a yellow background. Other words are drawn white when
        // isVietnamese is true and blue-grey when it is false; portrait text always passes true.
        ds.setColor(getResources().getColor(R.color.black));
        if (mListVocal != null) {
          for (Vocabulary vocal : mListVocal) {
            if (word.toLowerCase()
                .equals(vocal.getWord()
                    .toLowerCase())) {
              ds.bgColor = getResources().getColor(R.color.yellow_200);
              return;
            }
          }
        }
        if (isVietnamese) {
          ds.setColor(Color.WHITE);
        } else {
          ds.setColor(ContextCompat.getColor(mThis, R.color.blue_grey_800));
        }
      }
    };
  }

  /**
   * Passes the word under "111", makes the dialog non-cancelable and pauses playback while it is
   * open.
   */
  private void showHighLightDialog(Vocabulary vocabulary) {
    VocalHighLightDialog vocalHighLightDialog = new VocalHighLightDialog();
    vocalHighLightDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);

    Bundle bundle = new Bundle();
    bundle.putSerializable("111", vocabulary);
    vocalHighLightDialog.setArguments(bundle);
    vocalHighLightDialog.setCancelable(false);
    getSupportFragmentManager().beginTransaction().add(vocalHighLightDialog, "tag").commitAllowingStateLoss();
    if (mPlayer != null) {
      mPlayer.pause();
    }
  }
}
