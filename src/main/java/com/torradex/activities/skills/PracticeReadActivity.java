/*
 * Loads a reading lesson from the API and shows it in a ViewPager with a reading page and, when
 * the lesson has questions, a practice page, with two tabs that mirror the pager. The lesson comes
 * from the intent, and its post id drives the request. onGetApiData builds the pager once the
 * result arrives. The header shows the lesson title on the reading page and the last progress
 * reported by the practice fragment on the practice page. Tab clicks, page swipes and
 * onCompletePractice all keep the tab colours, header and sentence line in step. Close and back
 * both open a confirmation dialog before leaving.
 */
package com.torradex.activities.skills;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.fragments.skills.read.ReadingFragment;
import com.torradex.fragments.skills.read.ReadingPracticeFragment;
import com.torradex.models.lesson.Lesson;
import com.torradex.models.read.Read;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.adapters.viewpager.ViewPagerAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.dialog.SelectionDialog;
import com.google.android.gms.ads.AdView;

public class PracticeReadActivity extends BaseActivity implements OnGetApiDataListener, CustomClick.OnClickListener, ViewPager.OnPageChangeListener, ReadingPracticeFragment.NextStage {
    private PracticeReadActivity mThis;
    private Lesson mLesson;
    private Read mRead;
    private ViewPagerAdapter mAdapter;
    /**
     * Last progress text reported by the practice fragment, kept so that returning to the practice
     * page shows it again; it reads "0 %" until the first report.
     */
    private String mTextProgress = "0 %";

    private ImageView imvClose;
    private TextView txtProgress, txtSentence;
    private ProgressBar progressBar;
    private ViewPager viewPager;
    private TextView txtPractice, txtTheory;
    private TableRow lyTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_read);
        mThis = this;
        initComponent();
    }

    private void initComponent() {
        imvClose = (ImageView) findViewById(R.id.imv_close);
        txtProgress = (TextView) findViewById(R.id.txt_progress);
        txtSentence = (TextView) findViewById(R.id.txt_sentence);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        txtPractice = (TextView) findViewById(R.id.txt_practice);
        txtTheory = (TextView) findViewById(R.id.txt_theory);
        lyTabs = (TableRow) findViewById(R.id.ly_tabs);

        //Banner Ads
        CommonUtils.showBannerAds((AdView) findViewById(R.id.adView), mThis);

        //Set listener
        CustomClick customClick = new CustomClick(this);
        customClick.setView(imvClose);
        customClick.setView(txtTheory);
        customClick.setView(txtPractice);
        viewPager.addOnPageChangeListener(this);
        hideNavigationWhenShowKeyboard(this);

        // The lesson must be present in the intent because its title is shown at once; the request
        // code 101 passed here is the one matched in onGetApiData.
        mLesson = (Lesson) getIntent().getSerializableExtra("111");
        txtProgress.setText(mLesson.getTitle());
        new ApiProcessUtils().getReading(this, this, 101, mLesson.getPostId());
    }

    @Override
    public void onGetApiData(Object result, int requestCode) {
        // Posted to the UI thread so the view changes below happen on the main thread, whichever
        // thread delivers the result.
        runOnUiThread(() -> {
            if (requestCode == 101) {
                mRead = (Read) result;
                // On a null result only a toast is shown; the progress bar stays visible and no
                // pager is built.
                if (mRead == null) {
                    CommonUtils.toastShort(mThis, getResources().getString(R.string.toast11));
                } else {
                    progressBar.setVisibility(View.GONE);
                    initViewpager(mRead);
                }
            }
        });
    }

    private void initViewpager(Read read) {
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        // Page 0 is always the reading fragment. Page 1 exists only when the reading has
        // questions, and the casts of index 1 elsewhere rely on that.
        ReadingFragment readingFragment = ReadingFragment.newInstance(read, mLesson);
        mAdapter.addFrag(readingFragment, "Bài đọc");

        // With no questions the tabs are hidden, leaving a single page.
        if (read.getReadQuestions().size() > 0) {
            lyTabs.setVisibility(View.VISIBLE);
            ReadingPracticeFragment readingPracticeFragment = ReadingPracticeFragment.newInstance(read.getReadQuestions(), mLesson);
            // The activity receives the practice fragment's progress, sentence and completion
            // callbacks.
            readingPracticeFragment.setListener(mThis);
            mAdapter.addFrag(readingPracticeFragment, "Bài tập");
        } else {
            lyTabs.setVisibility(View.GONE);
        }

        viewPager.setAdapter(mAdapter);
        // A limit of 2 keeps both pages' views alive while switching between them.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onClick(View view) {
        if (view == imvClose) {
            showDialogExitPractice();
        }

        // Tab clicks move the pager; onPageSelected then applies the same header and tab update
        // when the page actually changes.
        if (view == txtTheory) {
            viewPager.setCurrentItem(0);
            selectItem(txtTheory, txtPractice);
            txtProgress.setText(mLesson.getTitle());
            txtSentence.setVisibility(View.GONE);
        }

        if (view == txtPractice) {
            viewPager.setCurrentItem(1);
            selectItem(txtPractice, txtTheory);
            txtProgress.setText(mTextProgress);
            txtSentence.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first view gets the selected background and the second the unselected one.
     */
    private void selectItem(TextView first, TextView second) {
        first.setTextColor(getResources().getColor(R.color.colorPrimary));
        second.setTextColor(getResources().getColor(R.color.colorPrimary));
        first.setBackgroundColor(getResources().getColor(R.color.yellow_700));
        second.setBackgroundColor(getResources().getColor(R.color.grey_200));
    }

    @Override
    public void onChangeProgress(String progress) {
        // Stored before display so that a later tab switch can restore it.
        mTextProgress = progress;
        txtProgress.setText(progress);
    }

    @Override
    public void onChangeSentence(String sentence) {
        txtSentence.setText(sentence);
    }

    @Override
    public void onCompletePractice() {
        // After the practice is finished, the screen returns to the reading page and notifies
        // fragment 0, which is always the ReadingFragment added first.
        viewPager.setCurrentItem(0);
        selectItem(txtTheory, txtPractice);
        txtProgress.setText(mLesson.getTitle());
        txtSentence.setVisibility(View.GONE);
        ReadingFragment readingFragment = (ReadingFragment) mAdapter.getListFrag().get(0);
        readingFragment.completePractice();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        if (i == 0) {
            selectItem(txtTheory, txtPractice);
            txtProgress.setText(mLesson.getTitle());
            txtSentence.setVisibility(View.GONE);
            // Index 1 is the practice fragment, present only when the reading has questions; its
            // keyboard is hidden when leaving that page and shown when arriving on it.
            ReadingPracticeFragment readingPracticeFragment = (ReadingPracticeFragment) mAdapter.getListFrag().get(1);
            readingPracticeFragment.hideKeyboard();
        } else {
            selectItem(txtPractice, txtTheory);
            txtProgress.setText(mTextProgress);
            txtSentence.setVisibility(View.VISIBLE);
            ReadingPracticeFragment readingPracticeFragment = (ReadingPracticeFragment) mAdapter.getListFrag().get(1);
            readingPracticeFragment.showKeyboard();
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    //Event keyback
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back opens the exit dialog instead of leaving at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialogExitPractice();
        }
        return false;
    }

    //callback show dialog exit
    private void showDialogExitPractice() {
        CommonUtils.showInterstitialAds(mThis);
        // The dialog is held in a one-element array so the anonymous callback can clear the
        // reference, since captured locals must be effectively final.
        SelectionDialog[] exitPracticeDialog = {new SelectionDialog()};
        exitPracticeDialog[0].setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        // Not cancelable, so only the two buttons close it: negative ends the activity with
        // RESULT_CANCELED, and positive dismisses the dialog and stays.
        exitPracticeDialog[0].setCancelable(false);
        exitPracticeDialog[0].setOnCancelCallBack(new SelectionDialog.SelectionCallBackListener() {
            @Override
            public void onNegative() {
                setResult(Activity.RESULT_CANCELED);
                finishActivity();
            }

            @Override
            public void onPositive() {
                exitPracticeDialog[0].dismiss();
                exitPracticeDialog[0] = null;
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved, where commit() would throw.
        ft.add(exitPracticeDialog[0], "tag").commitAllowingStateLoss();
    }
}
