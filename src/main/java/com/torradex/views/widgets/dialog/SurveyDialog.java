/*
 * Shows details for one vocabulary word and lets the user save a chosen meaning. onCreateView
 * reads the lesson type, post id and Vocabulary from the arguments, then initComponents fills the
 * word, the spelling and the media player, and builds a meaning list for a two-tab pager holding
 * SurveyFragment and HighLightFragment. On OK, the meaning picked in SurveyFragment, or the word's
 * own meaning by default, is sent through one of three ApiProcessUtils calls chosen by lesson
 * type, and the dialog closes at once. The result later reaches onGetApiData, which passes it to
 * the AddWordListener set through setOnCallBack.
 */
package com.torradex.views.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.torradex.R;
import com.torradex.fragments.highlight.HighLightFragment;
import com.torradex.fragments.highlight.SurveyFragment;
import com.torradex.models.Vocabulary;
import com.torradex.models.WordExtra;
import com.torradex.models.databases.dictionary.Dictionary;
import com.torradex.models.enums.LessonType;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.views.adapters.viewpager.ViewPagerAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.threads.MediaPlayerAsynTask;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.mediaplayer.LayoutMediaPlayer2;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class SurveyDialog extends DialogFragment implements CustomClick.OnClickListener, OnGetApiDataListener {

    private HighLightFragment mHighLightFragment;
    private LayoutMediaPlayer2 mLyMediaPlayer;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Context mContext;
    private Button btnCancel, btnOk;
    private SurveyFragment mSurveyFragment;

    /**
     * Public, so a caller can change it before the view is created; onCreateView hands it to
     * hideNavigation.
     */
    public int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    /**
     * Built in initComponents: first the word's own meaning, then its main meanings, then its
     * extras; SurveyFragment receives the list in this order.
     */
    private ArrayList<WordExtra> extras;
    private Vocabulary mWord;
    private TextView txtWord, txtSpell;
    private String mPostId;
    /**
     * Stays null when the argument is an empty string; onClick then takes the syncUserVocal path.
     */
    private LessonType mLessonType;
    private AddWordListener listener;

    /**
     * A public no-argument constructor lets the framework recreate the fragment, so all input has
     * to come through arguments.
     */
    public SurveyDialog() {
    }

    public void setOnCallBack(AddWordListener addWordListener) {
        this.listener = addWordListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {

        getDialog().getWindow().requestFeature(STYLE_NO_TITLE);
        hideNavigation(uiOptions);

        View view = inflater.inflate(R.layout.dialog_vocabulary, container);
        Bundle bundle = getArguments();

        // An empty string leaves mLessonType null; any other value must exactly match a LessonType
        // constant name, or valueOf throws IllegalArgumentException.
        if (!bundle.getString("111").equals(""))
            mLessonType = LessonType.valueOf(bundle.getString("111"));
        mPostId = bundle.getString("112");
        // The Vocabulary is required, because initComponents uses it right away.
        mWord = (Vocabulary) bundle.getSerializable("Word");

        initComponents(view);

        return view;
    }

    public void hideNavigation(int uiOptions) {
        if (Build.VERSION.SDK_INT > 19) {
            final View decorView = getDialog().getWindow().getDecorView();
            decorView.setSystemUiVisibility(uiOptions);
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        if (Build.VERSION.SDK_INT > 19) {
                            decorView.setSystemUiVisibility(uiOptions);
                        }
                    }
                }
            });
        }
    }

    private void initComponents(View view) {
        viewPager = view.findViewById(R.id.lists_pager);
        tabLayout = view.findViewById(R.id.tabs);
        txtWord = view.findViewById(R.id.txt_word);
        txtSpell = view.findViewById(R.id.txt_spelling);

        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnOk = (Button) view.findViewById(R.id.btn_ok);

        mLyMediaPlayer = view.findViewById(R.id.ly_media_player);
        // The player gets the word's sound URL and text before it is registered for clicks, so
        // playSound in onClick already has a source.
        mLyMediaPlayer.initMediaplayer(mWord.getSoundUrl(), mWord.getWord(), 2);

        txtWord.setText(mWord.getWord());
        txtSpell.setText(mWord.getSpelling());

        CustomClick customClick = new CustomClick(this);
        customClick.setView(mLyMediaPlayer);
        customClick.setView(btnCancel);
        customClick.setView(btnOk);

        extras = new ArrayList<>();
        extras.add(new WordExtra(mWord.getMean(), mWord.getKind(), true));
        extras.addAll(mWord.getMainMean());
        extras.addAll(mWord.getExtras());

        setupViewPager(viewPager);
    }

    /**
     * Returns the player held by the media layout; valid only after initComponents has run, since
     * mLyMediaPlayer is null before that.
     */
    public MediaPlayerAsynTask getPlayer() {
        return mLyMediaPlayer.getMediaPlayer();
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager(), 1);
        mSurveyFragment = new SurveyFragment();
        mSurveyFragment = SurveyFragment.newInstance(extras);
        mHighLightFragment = new HighLightFragment();
        mHighLightFragment = HighLightFragment.newInstance(mWord.getWord(), "survey");

        adapter.addFrag(mSurveyFragment, "Nghĩa");
        adapter.addFrag(mHighLightFragment, "Ví dụ");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Keeps one page alive on each side of the current one, so with two tabs both fragments
        // stay created and the SurveyFragment selection survives switching tabs.
        viewPager.setOffscreenPageLimit(1);
    }

    @Override
    public void onResume() {
        final Window window = getDialog().getWindow();
        Point size = new Point();
        // Store dimensions of the screen in `size`
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        // Set the width of the dialog proportional to 95% of the screen width
        window.setLayout((int) (size.x * 0.95), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        // Call super onResume after sizing
        super.onResume();

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mContext = getActivity();
        return new Dialog(mContext, getTheme()) {
            @Override
            public void onBackPressed() {
                mLyMediaPlayer.releaseSound();
                dismiss();
            }
        };
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ly_media_player:
                mLyMediaPlayer.playSound();
                break;
            case R.id.btn_cancel:
                // The sound is released on both the cancel and the OK path before the dialog
                // closes.
                mLyMediaPlayer.releaseSound();
                dismissAllowingStateLoss();
                break;
            case R.id.btn_ok:
                // The SurveyFragment selection comes first; if it returns null, a WordExtra built
                // from the word's own meaning and kind is used, so OK always sends some meaning.
                WordExtra wordExtra = null;
                if (mSurveyFragment != null)
                    wordExtra = mSurveyFragment.getWordSelect();
                if (wordExtra == null)
                    wordExtra = new WordExtra(mWord.getMean(), mWord.getKind());

                // LEARN_PLAY and SKILL_ADVANCE call different add methods, both with request code
                // 101; any other type, including null, sends a one-item Dictionary list through
                // syncUserVocal with code 102.
                if (mLessonType == LessonType.LEARN_PLAY) {
                    new ApiProcessUtils().addMyWord(mContext,
                            this,
                            101,
                            mPostId,
                            String.valueOf(mWord.getId()),
                            wordExtra.getKind(),
                            wordExtra.getMeaning());
                } else if (mLessonType == LessonType.SKILL_ADVANCE) {
                    new ApiProcessUtils().addAdvanceWord(mContext,
                            this,
                            101,
                            mPostId,
                            String.valueOf(mWord.getId()),
                            wordExtra.getKind(),
                            wordExtra.getMeaning());
                } else {
                    ArrayList<Dictionary> wordSentent = new ArrayList<>();

                    Dictionary dictionary = new Dictionary(mWord.getId(), wordExtra.getKind(), wordExtra.getMeaning(), 1);
                    wordSentent.add(dictionary);
                    new ApiProcessUtils().syncUserVocal(mContext, this, 102, wordSentent);
                }

                mLyMediaPlayer.releaseSound();

                // The dialog closes without waiting for the response, so onGetApiData can run
                // after it is gone.
                getDialog().dismiss();
                break;
        }
    }

    @Override
    public void onGetApiData(Object obj, int code) {

        // Code 101 always reports true whatever obj holds, while code 102 passes on the Boolean
        // result, so a failed sync reports false.
        if (code == 101) {
            if (listener != null) {
                listener.onAddWord(true);
            }
        }
        if (code == 102) {

            // The cast assumes the response object for code 102 is a Boolean.
            boolean result = (boolean) obj;
            if (listener != null) {
                listener.onAddWord(result);
            }
        }
    }

    /**
     * isAdd is true for every 101 response and the Boolean result for a 102 response.
     */
    public interface AddWordListener {
        void onAddWord(boolean isAdd);
    }
}
