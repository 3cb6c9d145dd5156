/*
 * Shows a grammar lesson as two pager pages: a theory page built from the fetched tabs and a
 * practice page built from the fetched questions. Creation reads the Lesson from the intent, shows
 * its title and requests grammar data by the lesson's post id. The response builds the pager only
 * when at least one tab came back. The header texts and the pager stay in step: a tap on a header
 * switches the page and restyles it, and a swipe reaches onPageSelected, which does the same
 * restyling and also shows or hides the practice keyboard. The practice fragment sends progress
 * and the current sentence back through the NextStage callbacks, and both the close icon and the
 * back key open an exit confirmation.
 */
package com.torradex.activities.skills;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.fragments.skills.grammar.GrammarFragment;
import com.torradex.fragments.skills.grammar.GrammarPracticeFragment;
import com.torradex.models.gammar.Grammar;
import com.torradex.models.gammar.GrammarTab;
import com.torradex.models.lesson.Lesson;
import com.torradex.models.question.GrammarQuestion;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.adapters.skills.grammar.PopupAdapter;
import com.torradex.views.adapters.viewpager.ViewPagerAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.dialog.SelectionDialog;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class PracticeGrammarActivity extends BaseActivity implements OnGetApiDataListener, CustomClick.OnClickListener, ViewPager.OnPageChangeListener, GrammarPracticeFragment.NextStage {

    /**
     * Passed to getGrammar and checked in onGetApiData, so the callback only handles the grammar
     * response.
     */
    private static final int RC_GET_GRAMMAR = 101;

    private PracticeGrammarActivity mThis;
    private ImageView imvClose;
    private TextView txtProgress;
    private TextView txtSentence;
    private ProgressBar progressBar;
    private ViewPager viewPager;
    private ViewPagerAdapter mAdapter;
    private TextView txtPractice, txtTheory;
    /**
     * Header text for the practice page; it is written back each time that page is selected,
     * because the theory page puts the lesson title in the same view.
     */
    private String mTextProgress = "0 %";

    private Lesson mLesson;
    /**
     * Stays null until grammar data arrives; the theory tap and popupWindow depend on it being
     * set.
     */
    private ArrayList<GrammarTab> mGrammarTabs;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_grammar);
        mThis = this;
        initComponent();
    }

    private void initComponent() {
        imvClose = findViewById(R.id.imv_close);
        txtProgress = findViewById(R.id.txt_progress);
        txtSentence = findViewById(R.id.txt_sentence);
        progressBar = findViewById(R.id.progress_bar);
        viewPager = findViewById(R.id.view_pager);
        txtPractice = findViewById(R.id.txt_practice);
        txtTheory = findViewById(R.id.txt_theory);

        AdView mAdView = findViewById(R.id.adView);
        CommonUtils.showBannerAds(mAdView, mThis);

        CustomClick customClick = new CustomClick(this);
        customClick.setView(imvClose);
        customClick.setView(txtTheory);
        customClick.setView(txtPractice);

        viewPager.addOnPageChangeListener(this);
        hideNavigationWhenShowKeyboard(this);

        // The intent must carry a Lesson under this key; if it is missing, mLesson is null and the
        // next line throws.
        mLesson = (Lesson) getIntent().getSerializableExtra("111");
        txtProgress.setText(mLesson.getTitle());

        // The activity is both the context and the listener, so the result comes back to
        // onGetApiData tagged with RC_GET_GRAMMAR.
        new ApiProcessUtils().getGrammar(this, this, RC_GET_GRAMMAR, mLesson.getPostId());
    }

    @Override
    public void onGetApiData(final Object data, final int requestCode) {
        // The views changed below must be touched on the UI thread, so all handling is posted
        // there.
        runOnUiThread(() -> {
            if (requestCode == RC_GET_GRAMMAR) {
                Grammar grammar = (Grammar) data;
                mGrammarTabs = grammar.getTabs();
                // With no tabs the progress bar stays visible and the pager is never built, which
                // leaves mAdapter null; onPageSelected checks for that.
                if (mGrammarTabs.size() < 1) {
                    CommonUtils.toastShort(mThis, getResources().getString(R.string.toast11));
                    return;
                }
                progressBar.setVisibility(View.GONE);
                initViewpager(mGrammarTabs, grammar.getQuestions());
            }
        });
    }

    private void initViewpager(ArrayList<GrammarTab> mGrammarTabs, ArrayList<GrammarQuestion> mQuestions) {
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        // Page order matters: index 0 must be the theory fragment and index 1 the practice
        // fragment, because popupWindow and onPageSelected cast getListFrag() entries by these
        // positions.
        GrammarFragment grammarFragment = GrammarFragment.newInstance(mGrammarTabs);
        mAdapter.addFrag(grammarFragment, "Lý thuyết");
        GrammarPracticeFragment grammarPracticeFragment = GrammarPracticeFragment.newInstance(mQuestions, mLesson.getPostId());
        // Makes this activity the receiver of onChangeProgress and onChangeSentence from the
        // practice page.
        grammarPracticeFragment.setListener(mThis);
        mAdapter.addFrag(grammarPracticeFragment, "Bài tập");

        viewPager.setAdapter(mAdapter);
        // A limit of 2 keeps both pages alive, so neither fragment is torn down when the user
        // switches between them.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onClick(View v) {
        if (v == imvClose) {
            showDialogExitPractice();
        }
        // A tap on Theory while page 0 is already shown opens a dropdown of tab names; a tap while
        // on Practice only switches the page.
        if (v == txtTheory) {
            // Tabs may not be loaded yet
            if (viewPager.getCurrentItem() == 0 && mGrammarTabs != null) {
                popupWindow().showAsDropDown(v, 0, 0);
            }
            // When the page actually changes, setCurrentItem also fires onPageSelected, which
            // repeats the restyling below; the direct calls keep the header right even when the
            // page does not change.
            viewPager.setCurrentItem(0);
            selectItem(txtTheory, txtPractice);
            txtProgress.setText(mLesson.getTitle());
            txtSentence.setVisibility(View.GONE);
        }
        if (v == txtPractice) {
            viewPager.setCurrentItem(1);
            selectItem(txtPractice, txtTheory);
            txtProgress.setText(mTextProgress);
            txtSentence.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first view gets the yellow background of the chosen header and the second gets the grey
     * one.
     */
    private void selectItem(TextView first, TextView second) {
        first.setTextColor(getResources().getColor(R.color.colorPrimary));
        second.setTextColor(getResources().getColor(R.color.colorPrimary));

        first.setBackgroundColor(getResources().getColor(R.color.yellow_700));
        second.setBackgroundColor(getResources().getColor(R.color.grey_200));
    }

    /**
     * Builds a new popup on every call, listing tab names in mGrammarTabs order, so a tapped row
     * position equals the tab index passed to scrollToPosition. It needs mGrammarTabs and mAdapter
     * to be set.
     */
    private PopupWindow popupWindow() {
        PopupWindow popupWindow = new PopupWindow(mThis);
        ListView listView = new ListView(mThis);
        List<String> titles = new ArrayList<>();
        for (GrammarTab grammarTab : mGrammarTabs) {
            titles.add(grammarTab.getTabName());
        }
        listView.setAdapter(new PopupAdapter(mThis, titles));
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        listView.setDividerHeight(1);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            GrammarFragment grammarFragment = (GrammarFragment) mAdapter.getListFrag().get(0);
            grammarFragment.scrollToPosition(position);
            popupWindow.dismiss();
        });
        popupWindow.setFocusable(true);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setContentView(listView);

        return popupWindow;
    }

    /**
     * Called by the practice fragment through NextStage to replace the header text.
     */
    @Override
    public void onChangeProgress(String progress) {
        mTextProgress = progress;
        txtProgress.setText(progress);
    }

    @Override
    public void onChangeSentence(String sentence) {
        txtSentence.setText(sentence);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        // Also runs for swipes, so a swipe restyles the header the same way a header tap does.
        if (position == 0) {
            selectItem(txtTheory, txtPractice);
            txtProgress.setText(mLesson.getTitle());
            txtSentence.setVisibility(View.GONE);
            // Before data loads mAdapter is null, and the size check makes sure index 1 exists
            // before the cast.
            if (mAdapter != null && mAdapter.getListFrag().size() > 1) {
                GrammarPracticeFragment grammarPracticeFragment = (GrammarPracticeFragment) mAdapter.getListFrag().get(1);
                grammarPracticeFragment.hideKeyboard();
            }
        } else {
            selectItem(txtPractice, txtTheory);
            txtProgress.setText(mTextProgress);
            txtSentence.setVisibility(View.VISIBLE);
            if (mAdapter != null && mAdapter.getListFrag().size() > 1) {
                GrammarPracticeFragment grammarPracticeFragment = (GrammarPracticeFragment) mAdapter.getListFrag().get(1);
                grammarPracticeFragment.showKeyboard();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the exit confirmation instead of leaving at once.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            showDialogExitPractice();
        }
        return false;
    }

    /**
     * This is show dialog exit practice
     */
    private void showDialogExitPractice() {
        CommonUtils.showInterstitialAds(mThis);
        // A one-element array lets the anonymous callback below dismiss and clear the dialog,
        // since a captured local must be effectively final.
        final SelectionDialog[] exitDialog = {new SelectionDialog()};
        exitDialog[0].setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        exitDialog[0].setCancelable(false);
        exitDialog[0].setOnCancelCallBack(new SelectionDialog.SelectionCallBackListener() {
            @Override
            public void onNegative() {
                // This button leaves the practice and reports a cancelled result to the caller.
                setResult(RESULT_CANCELED);
                finishActivity();
            }

            @Override
            public void onPositive() {
                // This button only closes the dialog and keeps the user in the practice.
                exitDialog[0].dismiss();
                exitDialog[0] = null;
            }
        });
        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved, where commit would throw.
        getSupportFragmentManager().beginTransaction().add(exitDialog[0], "tag").commitAllowingStateLoss();
    }
}
