/*
 * Drives a full-screen bubble panel that shows the user's saved vocabulary, an offline dictionary
 * search, a word-details view and a filter panel, sliding one of these four layouts in at a time
 * while the others wait off-screen to the right. Vocabulary pages are requested through
 * ApiProcessUtils and come back in onGetApiData, keyed by request code: 101 loads the list, 102
 * syncs an added word, 103 deletes words. Dictionary lookups run on a background AsyncTask against
 * DictionaryHelper, and picked words are stored through RecentDicHelper and FavoriteDicHelper.
 * Shared fields such as currentView, the filter strings and addNewWord link the callbacks, so the
 * order of expand, search, select and collapse events decides what gets reloaded.
 */
package com.torradex.views.widgets.bublechat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.app.UILApplication;
import com.torradex.activities.skills.DowloadAudioActivity;
import com.torradex.models.Vocabulary;
import com.torradex.models.databases.dictionary.DetailsDictionary;
import com.torradex.models.databases.dictionary.Dictionary;
import com.torradex.models.databases.dictionary.DictionaryHelper;
import com.torradex.models.databases.dictionary.Example;
import com.torradex.models.databases.dictionary.FavoriteDicHelper;
import com.torradex.models.databases.dictionary.Meanings;
import com.torradex.models.databases.dictionary.RecentDicHelper;
import com.torradex.models.enums.DowloadType;
import com.torradex.models.enums.LessonType;
import com.torradex.utils.AnimUtils;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.adapters.dictionary.DictionaryAdapter;
import com.torradex.views.adapters.dictionary.DictionaryDetailsAdapter;
import com.torradex.views.adapters.skills.vocabulary.MyVocalAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.listeners.OnItemClickListener;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.FilterVocalView;
import com.torradex.views.widgets.SearchEditTextLayout;
import com.torradex.views.widgets.mediaplayer.LayoutMediaPlayer2;
import com.torradex.views.widgets.recyclerview.MarginDividerItemDecoration;
import com.torradex.views.widgets.recyclerview.WrapContentLinearLayoutManager;

import io.bibo.hover.Content;
import io.bibo.hover.HoverView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Acts as the hover content and as the listener for the search bar, filter panel, dictionary list,
 * vocabulary list, click helper and API callbacks, so every user action and network result is
 * routed back into this one view.
 */
public class HoverIntroductionContent extends FrameLayout implements Content, OnItemClickListener,
        CustomClick.OnClickListener, HoverView.OnBackPressListener, OnGetApiDataListener, SearchEditTextLayout.SearchTextCallback,
        DictionaryAdapter.DictionaryItemClickListener, FilterVocalView.FilterVocalCallback {
    /**
     * Holds a reference to this view so anonymous listeners and lambdas can pass it to adapters
     * and API calls as the callback target.
     */
    private HoverIntroductionContent mThis;
    private UILApplication mApp;
    private SearchEditTextLayout searchLayout;
    private RelativeLayout lyMyVocal, lyRoot;
    private FilterVocalView lyFilter;
    private LinearLayout lySearch, lyDetails;
    private RecyclerView rvSearch, rvDetails;
    private RecyclerView rvMyVocal;
    private TextView txtNotice, txtWord, txtSpelling, txtTitle;
    private LinearLayout lyBottom;
    private Button btnLearn, btnAddToVocal;
    private ImageView imgFilter, imgDelete;
    private LayoutMediaPlayer2 lyMediaPlayer;
    private ProgressBar progressbar;

    private DictionaryAdapter mAdapter;
    /**
     * Backs the search adapter; it is replaced by search results or recent entries, and
     * onDictionaryClick indexes into it by adapter position, so it must stay in step with what the
     * adapter shows.
     */
    private ArrayList<Dictionary> mDictionaries = new ArrayList<>();
    /**
     * Flattened examples for the word on display, rebuilt by each initDataDetails call and handed
     * to DictionaryDetailsAdapter.
     */
    private ArrayList<Example> mExamples = new ArrayList<>();
    private DictionaryHelper mDictionaryHelper;
    private DictionaryDetailsAdapter mDetailAdapter;
    private FavoriteDicHelper mFavorHelper;
    private RecentDicHelper mRecentHelper;

    private HoverView hoverView;
    private MyVocalAdapter myListBaseAdapter;
    /**
     * listVocal is only assigned when a request 101 result arrives, and the selection loops in
     * deleteWord, doExercise, onItemClick and onSearchCollapse all read it.
     */
    private ArrayList<Vocabulary> listVocal,
            listLearnVocal = new ArrayList<>();

    /**
     * Id of the dictionary entry last opened in details; addToMyVocal reloads the entry by this
     * id.
     */
    private int mDictionaryId;
    private Dictionary mDic;
    private String currentWord;
    /**
     * isKeyboardHide stores the last CommonUtils.hideKeyboard result and gates the first back
     * press; addNewWord is set when a word is added during a search session and makes
     * onSearchCollapse reload the list.
     */
    private boolean isKeyboardHide, addNewWord;
    /**
     * Filter values passed to every getMyVocal call; all null means no filter, which is how
     * onRemoveFilter clears it.
     */
    private String mStart = null, mEnd = null, mSort = null, mUnderstand = null;
    /**
     * Whichever of lyMyVocal, lySearch, lyDetails or lyFilter is on screen; transitions compare
     * ids against it to know which layout to slide out before the next one slides in.
     */
    private View currentView;
    private Context mContext;

    public HoverIntroductionContent(Context context, HoverView hoverView) {
        super(context);
        mContext = context;
        this.hoverView = hoverView;
        init();
    }

    /**
     * Inflates the layout straight into this FrameLayout, then builds the database helpers before
     * initComponent, because listeners set up there use them. The back-press hook is registered
     * through a static HoverView method, so the last content created receives back presses.
     */
    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_bubble_2, this, true);
        this.mThis = this;
        mApp = (UILApplication) mContext.getApplicationContext();
        mRecentHelper = new RecentDicHelper(mContext);
        mDictionaryHelper = new DictionaryHelper(mContext);
        mFavorHelper = new FavoriteDicHelper(mContext);
        HoverView.setOnBackPress(this);
        initComponent(view);
    }


    /**
     * Binds the views and parks the filter, search and details layouts one screen width to the
     * right at zero alpha, leaving the vocabulary list as the first visible layout. It then
     * registers the hover listener and starts with the practice bar hidden.
     */
    private void initComponent(View view) {
        lyRoot = view.findViewById(R.id.ly_root);
        lyFilter = view.findViewById(R.id.layout_filter);
        lyFilter.setTranslationX(mApp.getWidthScreen());
        lyMyVocal = view.findViewById(R.id.ly_my_vocal);

        lySearch = view.findViewById(R.id.ly_search);
        lyDetails = view.findViewById(R.id.ly_details);
        rvSearch = view.findViewById(R.id.rv_search);
        rvDetails = view.findViewById(R.id.rv_details);
        rvMyVocal = view.findViewById(R.id.rv_new_word);
        txtNotice = view.findViewById(R.id.txt_notice);
        lyBottom = view.findViewById(R.id.layout_do_excercise);

        btnLearn = view.findViewById(R.id.btn_do_exercise);
        txtWord = view.findViewById(R.id.txt_word);
        txtSpelling = view.findViewById(R.id.txt_spelling);
        txtTitle = view.findViewById(R.id.txt_title);
        imgFilter = view.findViewById(R.id.img_filter);
        imgDelete = view.findViewById(R.id.img_delete);
        lyMediaPlayer = view.findViewById(R.id.ly_media_player);
        progressbar = view.findViewById(R.id.progress_bar);
        btnAddToVocal = view.findViewById(R.id.btn_add_to_list);
        searchLayout = view.findViewById(R.id.search_view_container);
        searchLayout.setCallback(this);

        WrapContentLinearLayoutManager llm = new WrapContentLinearLayoutManager(mContext);
        rvMyVocal.setLayoutManager(llm);
        LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation_fall_down);
        rvMyVocal.setLayoutAnimation(controller);
        LinearLayoutManager slm = new LinearLayoutManager(mContext);
        LinearLayoutManager dlm = new LinearLayoutManager(mContext);
        MarginDividerItemDecoration itemDecoration = new MarginDividerItemDecoration(mContext);
        mAdapter = new DictionaryAdapter(mContext, mDictionaries);
        mAdapter.setOnItemClickListener(mThis);
        rvSearch.setLayoutManager(slm);
        rvSearch.addItemDecoration(itemDecoration);
        rvSearch.setAdapter(mAdapter);
        rvDetails.setLayoutManager(dlm);
        // CustomClick sends taps on every registered view to this class's onClick, where the
        // choice is made by view id.
        CustomClick customClick = new CustomClick(this);
        customClick.setView(btnLearn);
        customClick.setView(btnAddToVocal);
        customClick.setView(lyMediaPlayer);
        customClick.setView(imgFilter);
        customClick.setView(imgDelete);
        lySearch.setTranslationX(mApp.getWidthScreen());
        lyDetails.setTranslationX(mApp.getWidthScreen());
        lyFilter.setAlpha(0);
        lySearch.setAlpha(0);
        lyDetails.setAlpha(0);
        lyFilter.setFilterCallback(this);
        currentView = lyMyVocal;

        // Only onExpanded does anything: each time the bubble opens it shows the spinner and
        // reloads page 1 of the vocabulary with the current filter, so the list reflects changes
        // made elsewhere.
        hoverView.addOnExpandAndCollapseListener(new HoverView.Listener() {
            @Override
            public void onExpanded() {
                progressbar.setVisibility(View.VISIBLE);
                txtNotice.setVisibility(View.GONE);
                rvMyVocal.setVisibility(View.GONE);
                new ApiProcessUtils().getMyVocal(mContext, mThis, 101, mUnderstand, mStart, mEnd, mSort, 1);
            }

            @Override
            public void onCollapsed() {

            }

            @Override
            public void onClosed() {

            }

            @Override
            public void onClosing() {

            }

            @Override
            public void onCollapsing() {

            }

            @Override
            public void onExpanding() {

            }
        });
        // Animates the list's bottom margin from 50dp down to 0 while the practice bar slides 60dp
        // down; for example, where 50dp is 150px, the margin steps from 150 to 0 over 300 ms, so
        // the list fills the space the bar gave up.
        mAnimator = ValueAnimator.ofFloat(CommonUtils.convertDpToPx(50, mContext), 0);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float value = (Float) valueAnimator.getAnimatedValue();

                RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) rvMyVocal.getLayoutParams();
                l.bottomMargin = value.intValue();
                rvMyVocal.setLayoutParams(l);
                rvMyVocal.requestLayout();
            }
        });
        mAnimator.setDuration(300);
        mAnimator.start();
        AnimUtils.slideDown(lyBottom, CommonUtils.convertDpToPx(60, mContext));
    }

    /**
     * Replaces the search list with recently opened entries, but only when there are any; with
     * none, the current search list is left as it is.
     */
    private void showRecentDictionary() {
        if (mRecentHelper.getAllDictionaries().size() > 0) {
            mDictionaries = mRecentHelper.getAllDictionaries();
            mAdapter.refreshData(mDictionaries);
        }
    }

    /**
     * Callbacks may arrive off the UI thread, so every view change is posted to the main looper.
     * Request 101 rebuilds the list adapter, request 102 marks a word as added, and request 103
     * resets the selection UI and reloads the list whatever the delete result was.
     */
    @Override
    public void onGetApiData(Object result, int requestCode) {
        if (requestCode == 101) {
            new Handler(Looper.getMainLooper())
                    .post(() -> {
                        progressbar.setVisibility(View.GONE);
                        // The result of request 101 is cast to a list of Vocabulary; an empty list
                        // shows the notice text in place of the list.
                        listVocal = (ArrayList<Vocabulary>) result;
                        if (listVocal.size() > 0) {
                            txtNotice.setVisibility(GONE);
                            rvMyVocal.setVisibility(VISIBLE);

                        } else {
                            txtNotice.setVisibility(VISIBLE);
                            rvMyVocal.setVisibility(GONE);
                        }

                        // The old adapter drops its load-more state before a fresh adapter takes
                        // over, and the new adapter gets the current filter values so its own
                        // paging uses the same query.
                        if (myListBaseAdapter != null)
                            myListBaseAdapter.removeLoadMore();
                        myListBaseAdapter = new MyVocalAdapter(mContext, listVocal, rvMyVocal, mUnderstand,
                                mStart, mEnd, mSort, LessonType.MY_VOCAL, null);
                        myListBaseAdapter.setOnItemClickListener(mThis);
                        LayoutAnimationController controller2 =
                                AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation_fall_down);
                        rvMyVocal.setLayoutAnimation(controller2);
                        rvMyVocal.setAdapter(myListBaseAdapter);
                    });
        } else if (requestCode == 102) {
            // Only sets the flag here; the list is reloaded later in onSearchCollapse, once the
            // user leaves search.
            addNewWord = true;
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(mContext, "Thêm từ thành công", Toast.LENGTH_SHORT).show());
        } else if (requestCode == 103) {
            if ((boolean) result) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    Toast.makeText(mContext, "Xóa từ thành công", Toast.LENGTH_SHORT).show();
                    searchLayout.hideDeleteButton(true);
                    hideDeleteButton();
                    hideButtonPractice();
                });
                // This reload runs on the calling thread, outside the posted runnable, so it may
                // start before the toast and button changes appear.
                new ApiProcessUtils().getMyVocal(mContext, mThis, 101, mUnderstand, mStart, mEnd, mSort, 1);
            } else {
                new Handler(Looper.getMainLooper()).post(() -> {
                    searchLayout.hideDeleteButton(true);
                    hideDeleteButton();
                    hideButtonPractice();
                    Toast.makeText(mContext, "Xảy ra lỗi khi xóa từ", Toast.LENGTH_SHORT).show();
                });

                new ApiProcessUtils().getMyVocal(mContext, mThis, 101, mUnderstand, mStart, mEnd, mSort, 1);
            }
        }
    }

    /**
     * Builds the details panel for a word: examples from the entry and its meanings come first,
     * then those of every DetailsDictionary row for mDictionaryId. onDictionaryClick sets that
     * field to the same id before calling, so the rows belong to the word shown.
     */
    private void initDataDetails(int id) {
        // The returned flag is kept so onBackPress can tell whether a back press still needs to
        // close the keyboard.
        isKeyboardHide = CommonUtils.hideKeyboard(HoverIntroductionContent.this);
        lyDetails.setVisibility(VISIBLE);

        Dictionary dic = mDictionaryHelper.getDictionary(id);
        ArrayList<DetailsDictionary> allWords = mDictionaryHelper.getDetailsDictionary(mDictionaryId);
        mExamples = new ArrayList<>();
        mExamples.addAll(dic.getExample());
        for (Meanings m : dic.getMeanings()) {
            mExamples.addAll(m.getExamples());

        }
        for (DetailsDictionary detailsDictionary : allWords) {
            mExamples.addAll(detailsDictionary.getExample());
            for (Meanings m : detailsDictionary.getMeanings()) {
                mExamples.addAll(m.getExamples());
            }
        }
        lyMediaPlayer.initMediaplayer(dic.getSoundUrl(), dic.getWord(), 0);

        txtWord.setText(dic.getWord());
        txtSpelling.setText(dic.getSpelling());
        // Examples are grouped by kind: only the first of each run of equal kindOf values is
        // visible as a header. For example, kinds noun, noun, verb give visible true, false, true.
        // An example is preselected when its meaning equals the saved favourite's meaning, or the
        // dictionary entry's meaning when no favourite exists.
        String mCheck = "";
        for (Example m : mExamples) {
            if (!m.getKindOf().equals(mCheck)) {
                m.setVisiable(true);
                mCheck = m.getKindOf();
            } else {
                m.setVisiable(false);
            }
            Dictionary dic1 = mFavorHelper.getDictionary(id);
            if (dic1 == null) dic1 = dic;
            if (dic1.getMeaning().equals(m.getMean())) m.setSelect(true);

        }
        mDetailAdapter = new DictionaryDetailsAdapter(mContext, mExamples);
        rvDetails.setAdapter(mDetailAdapter);
        // Slides whichever layout is current off to the right before the details layout slides in,
        // keeping the one-layout-at-a-time rule.
        if (currentView.getId() == lyFilter.getId()) {
            lyFilter.animate()
                    .translationX(mApp.getWidthScreen())
                    .alpha(0f);
        } else if (currentView.getId() == lyMyVocal.getId()) {
            lyMyVocal.animate()
                    .translationX(mApp.getWidthScreen())
                    .alpha(0f);
        } else if (currentView.getId() == lySearch.getId()) {
            lySearch.animate()
                    .translationX(mApp.getWidthScreen())
                    .alpha(0f);
        }
        lyDetails.animate()
                .translationX(0f)
                .alpha(1f);
        currentView = lyDetails;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public void onShown() {

    }

    @Override
    public void onHidden() {

    }

    /**
     * btn_apply_filter is not registered with CustomClick in initComponent, so only the other ids
     * arrive here from views this class wires up.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_do_exercise:
                doExercise();
                break;
            case R.id.btn_add_to_list:
                addToMyVocal();
                break;
            case R.id.img_delete:
                deleteWord();
                break;
            case R.id.img_filter:
                showDialogFilter();
                break;
            case R.id.btn_apply_filter:
                lyMediaPlayer.playSound();
                break;
            case R.id.ly_media_player:
                lyMediaPlayer.playSound();
        }
    }

    /**
     * Joins the ids of the selected words with commas and trims the trailing comma; for example,
     * ids 4 and 9 build "4,9," and then "4,9". The delete result returns through request code 103.
     */
    private void deleteWord() {
        String ids = "";
        for (Vocabulary v : listVocal) {
            if (v.isSelect()) {
                ids = ids + v.getId() + ",";
            }
        }
        ids = ids.substring(0, ids.length() - 1);
        new ApiProcessUtils().deleteWord(getContext(), this, 103, ids);
    }

    /**
     * Copies the meaning and kind selected in the details list onto a fresh copy of the entry,
     * with status 1, and saves it to favourites only if the id is not there yet. When online it
     * syncs through request 102; when offline it reports success at once, and both paths end with
     * addNewWord set.
     */
    private void addToMyVocal() {
        mDic = mDictionaryHelper.getDictionary(mDictionaryId);
        if (mDetailAdapter != null) {
            mDic.setMeaning(mDetailAdapter.getMeanSelected().getMean());
            mDic.setKindOf(mDetailAdapter.getMeanSelected().getKindOf());
            mDic.setStatus(1);
        }
        if (mFavorHelper.getDictionary(mDictionaryId) == null) {
            mFavorHelper.insertDictionary(mDic);
            if (CommonUtils.isNetworkConnected(getContext())) {
                ArrayList<Dictionary> list = new ArrayList<Dictionary>();
                list.add(mDic);
                new ApiProcessUtils().syncUserVocal(getContext(), mThis, 102, list);
            } else {
                addNewWord = true;
                Toast.makeText(mContext, "Thêm từ thành công", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, "Từ này đã có trong bộ từ vựng của bạn", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starting a practice is refused when the host context is one of the practice activities,
     * checked by its simple class name.
     */
    private void doExercise() {
        // Refuse to start a new exercise while a practice activity is the host context
        String className = mContext.getClass().getSimpleName();
        boolean isCreateNewAc = className.contains("PracticeSentenceActivity") || className.contains("PracticeVocabularyActivity");
        if (isCreateNewAc) {
            Toast.makeText(mContext, "Bạn đang trong quá trình làm bài tập",
                    Toast.LENGTH_SHORT).show();
        } else {
            // The launch waits 300 ms while the bubble collapses right away below. It sends the
            // selected words to DowloadAudioActivity, then clears every selection and moves the
            // practice bar back down.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Vocabulary> mOuts = new ArrayList<>();
                    for (Vocabulary v : listVocal) {
                        if (v.isSelect()) {
                            mOuts.add(v);
                        }
                        v.isUnderStand();
                    }
                    Intent intent = new Intent(mContext, DowloadAudioActivity.class);
                    // Needed because mContext need not be an Activity, and starting an activity
                    // from a non-Activity context requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("999", DowloadType.VOCABULARY);
                    intent.putExtra("111", "");
                    intent.putExtra("112", mOuts);
                    intent.putExtra("113", LessonType.MY_VOCAL);
                    mContext.startActivity(intent);
                    for (Vocabulary v : listVocal) {
                        v.setSelect(false);
                    }
                    myListBaseAdapter.notifyDataSetChanged();
                    lyBottom.setTranslationY(CommonUtils.convertDpToPx(60, mContext));
                }
            }, 300);
            hideDeleteButton();
            searchLayout.hideDeleteButton(true);
            hoverView.collapse();
            // Records in the application that the bubble was hidden to start learning.
            mApp.setHideBubbleToLearn(true);
        }

    }

    /**
     * Slides the current layout out and the filter panel in, then fades and disables the filter
     * icon so it cannot be tapped again while its panel is open.
     */
    private void showDialogFilter() {
        if (currentView.getId() == lySearch.getId()) {
            lySearch.animate()
                    .translationX(mApp.getWidthScreen())
                    .alpha(0f);
        } else if (currentView.getId() == lyMyVocal.getId()) {
            lyMyVocal.animate()
                    .translationX(mApp.getWidthScreen())
                    .alpha(0f);
        } else if (currentView.getId() == lyDetails.getId()) {
            lyDetails.animate()
                    .translationX(mApp.getWidthScreen())
                    .alpha(0f);
        }
        currentView = lyFilter;
        lyFilter.animate()
                .translationX(0f)
                .alpha(1f);
        imgFilter.animate().alpha(0);
        imgFilter.setClickable(false);
        imgFilter.setEnabled(false);
        searchLayout.showFilterTitle();
        hideDeleteButton();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Called when a vocabulary item's selection changes. Any selected word shows the delete
     * button, raises the practice bar and animates the list's bottom margin from 0 to 50dp over
     * 600 ms so the last rows stay above the bar. With no selection, both controls are hidden
     * again.
     */
    @Override
    public void onItemClick(Object result) {
        boolean isVisiable = false;
        for (Vocabulary v : listVocal) {
            if (v.isSelect()) {
                // Selected words are appended on every call and the list is never cleared in this
                // class.
                listLearnVocal.add(v);
                isVisiable = true;
            }

        }
        if (isVisiable) {
            // The argument is true only when the local delete icon is not yet visible.
            searchLayout.showDeleteButton(imgDelete.getVisibility() != View.VISIBLE);
            showDeleteButton();
            AnimUtils.slideUp(lyBottom, 0);
            // The running margin animation is cancelled before being replaced, so two animators
            // never set the same margin at once.
            mAnimator.cancel();
            mAnimator = ValueAnimator.ofFloat(0, CommonUtils.convertDpToPx(50, mContext));
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    Float value = (Float) valueAnimator.getAnimatedValue();

                    RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) rvMyVocal.getLayoutParams();
                    l.bottomMargin = value.intValue();
                    rvMyVocal.setLayoutParams(l);
                    rvMyVocal.requestLayout();
                }
            });
            mAnimator.setDuration(600);
            mAnimator.start();
        } else {
            searchLayout.hideDeleteButton(true);
            hideDeleteButton();
            hideButtonPractice();
        }
    }

    /**
     * Reverse of the selection animation: the margin goes from 50dp to 0 over 200 ms and the bar
     * slides 60dp down. The margin change goes through LayoutParams on each frame, so the list
     * relayouts as it shrinks.
     */
    public void hideButtonPractice() {
        mAnimator.cancel();
        mAnimator = ValueAnimator.ofFloat(CommonUtils.convertDpToPx(50, mContext), 0);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float value = (Float) valueAnimator.getAnimatedValue();

                RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) rvMyVocal.getLayoutParams();
                l.bottomMargin = value.intValue();
                rvMyVocal.setLayoutParams(l);
                rvMyVocal.requestLayout();
            }
        });
        mAnimator.setDuration(200);
        mAnimator.start();
        AnimUtils.slideDown(lyBottom, CommonUtils.convertDpToPx(60, mContext));
    }

    /**
     * Returns early when the icon is already gone; otherwise it fades out and is set GONE only
     * when the fade ends, so it keeps taking space until then.
     */
    public void hideDeleteButton() {
        if (imgDelete.getVisibility() == GONE) return;
        imgDelete.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                imgDelete.setVisibility(GONE);
            }
        });
    }

    /**
     * Sets alpha to 0 before making the view visible and fading it in, so it never flashes at full
     * opacity.
     */
    private void showDeleteButton() {
        if (imgDelete.getVisibility() == View.VISIBLE) return;
        imgDelete.setVisibility(VISIBLE);
        imgDelete.setAlpha(0f);
        imgDelete.animate().alpha(1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                imgDelete.setVisibility(VISIBLE);
            }
        });
    }


    /**
     * The single animator for rvMyVocal's bottom margin, replaced by each show or hide of the
     * practice bar; it is first assigned in initComponent, so it is non-null in every later
     * callback.
     */
    private ValueAnimator mAnimator;

    /**
     * Records the tapped entry as recent and opens its details; position indexes mDictionaries,
     * which must still match the adapter's data.
     */
    @Override
    public void onDictionaryClick(int position) {
        mRecentHelper.insertDictionary(mDictionaries.get(position));
        mDictionaryId = mDictionaries.get(position).getId();
        initDataDetails(mDictionaryId);
    }


    /**
     * Back presses are used up in order: first to hide the keyboard, then to hide the details
     * layout, and only then to minimise the bubble.
     */
    @Override
    public void onBackPress() {
        if (!isKeyboardHide) {
            isKeyboardHide = CommonUtils.hideKeyboard(HoverIntroductionContent.this);
            return;
        }
        if (lyDetails.isShown() && currentView.getId() == lyDetails.getId()) {
            lyDetails.setVisibility(GONE);
            lySearch.animate()
                    .translationX(0f)
                    .alpha(1f);
            currentView = lySearch;
        } else {
            HoverView.minimumWidget();
        }
    }

    /**
     * Each text change that is not a clear switches to the search layout. Non-empty text starts a
     * background lookup; empty text shows recent entries, or hides the keyboard when there are
     * none.
     */
    @Override
    public void onTextChange(String text, boolean isClearText) {
        if (isClearText) return;
        text = text.trim();
        if (currentView.getId() == lyFilter.getId()) {
            lyFilter.animate()
                    .translationX(mApp.getWidthScreen())
                    .alpha(0f);
        } else if (currentView.getId() == lyMyVocal.getId()) {
            lyMyVocal.animate()
                    .translationX(mApp.getWidthScreen())
                    .alpha(0f);
        } else if (currentView.getId() == lyDetails.getId()) {
            lyDetails.animate()
                    .translationX(mApp.getWidthScreen())
                    .alpha(0f);
        }
        // The search layout is animated in only when it is not already current, so typing does not
        // restart its slide each keystroke.
        if (currentView.getId() != lySearch.getId()) {
            lySearch.animate()
                    .translationX(0f)
                    .alpha(1f);
        }
        currentView = lySearch;
        // The list is reset before the lookup starts, so onDictionaryClick cannot index results
        // left over from an earlier query.
        mDictionaries = new ArrayList<>();
        mAdapter.refreshData(mDictionaries);

        currentWord = text;
        if (!text.equals("")) {
            txtTitle.setVisibility(View.GONE);
            new FindingWordMeaning(this.currentWord).execute();
        } else {
            if (mRecentHelper.getAllDictionaries().size() > 0) {
                showRecentDictionary();
            } else {
                isKeyboardHide = CommonUtils.hideKeyboard(HoverIntroductionContent.this);
            }
        }
    }

    /**
     * Opening search clears addNewWord, so a reload on collapse only happens for words added
     * during this session; it also disables the filter icon and shows recent entries.
     */
    @Override
    public void onSearchExpand() {
        addNewWord = false;
        if (currentView.getId() == lyFilter.getId()) {
            lyFilter.animate()
                    .translationX(mApp.getWidthScreen())
                    .alpha(0f);
        } else if (currentView.getId() == lyMyVocal.getId()) {
            lyMyVocal.animate()
                    .translationX(mApp.getWidthScreen())
                    .alpha(0f);
        } else if (currentView.getId() == lyDetails.getId()) {
            lyDetails.animate()
                    .translationX(mApp.getWidthScreen())
                    .alpha(0f);
        }
        lySearch.animate()
                .translationX(0f)
                .alpha(1f);
        currentView = lySearch;
        hideDeleteButton();
        imgFilter.animate().alpha(0f);
        imgFilter.setClickable(false);
        imgFilter.setEnabled(false);
        showRecentDictionary();

    }

    /**
     * Returns to the vocabulary list and re-enables the filter icon. The delete button reappears
     * if any word is still selected, and the list reloads when a word was added, unless the
     * filter's understand value is "1".
     */
    @Override
    public void onSearchCollapse() {
        if (currentView.getId() == lyFilter.getId()) {
            lyFilter.animate()
                    .translationX(mApp.getWidthScreen())
                    .alpha(0f);
        } else if (currentView.getId() == lySearch.getId()) {
            lySearch.animate()
                    .translationX(mApp.getWidthScreen())
                    .alpha(0f);
        } else if (currentView.getId() == lyDetails.getId()) {
            lyDetails.animate()
                    .translationX(mApp.getWidthScreen())
                    .alpha(0f);
        }
        currentView = lyMyVocal;
        lyMyVocal.animate()
                .translationX(0f)
                .alpha(1f);
        imgFilter.animate().alpha(1f);
        imgFilter.setClickable(true);
        imgFilter.setEnabled(true);

        boolean isVisiable = false;
        if (listVocal != null)
        for (Vocabulary v : listVocal) {
            if (v.isSelect()) {
                listLearnVocal.add(v);
                isVisiable = true;
            }

        }
        if (isVisiable) {
            showDeleteButton();
        }

        if (addNewWord) {
            if (mUnderstand == null || !mUnderstand.equals("1")) {
                progressbar.setVisibility(View.VISIBLE);
                rvMyVocal.setVisibility(View.GONE);
                txtNotice.setVisibility(View.GONE);
                new ApiProcessUtils().getMyVocal(mContext, mThis, 101, mUnderstand, mStart, mEnd, mSort, 1);
            }
        }

    }

    /**
     * Runs the dictionary search off the UI thread, and the result is applied on the UI thread in
     * onPostExecute.
     */
    private class FindingWordMeaning extends AsyncTask<Void, Void, ArrayList<Dictionary>> {
        private String word;

        public FindingWordMeaning(String word) {
            this.word = word;
        }

        @Override
        protected ArrayList<Dictionary> doInBackground(Void... voids) {
            // The query is lowercased before searching.
            return mDictionaryHelper.searchEnglish(word.toLowerCase());
        }

        @Override
        protected void onPostExecute(ArrayList<Dictionary> dictionaries) {
            super.onPostExecute(dictionaries);

            // Ignore results of searches that are no longer the current query
            if (!word.toLowerCase().equals(currentWord.toLowerCase())) return;
            // The result replaces mDictionaries as well as the adapter data, keeping clicks by
            // position in step.
            mDictionaries = dictionaries;
            mAdapter.refreshData(mDictionaries);
        }
    }


    /**
     * Saves the filter values so later reloads and adapter paging reuse them, reloads page 1,
     * returns to the list and collapses the search bar.
     */
    @Override
    public void onApplyFilter(String start, String end, String sort, String understand) {
        mStart = start;
        mEnd = end;
        mSort = sort;
        mUnderstand = understand;
        progressbar.setVisibility(View.VISIBLE);
        txtNotice.setVisibility(View.GONE);
        rvMyVocal.setVisibility(View.GONE);
        new ApiProcessUtils().getMyVocal(mContext, this, 101, mUnderstand, mStart, mEnd, mSort, 1);
        if (currentView.getId() == lyFilter.getId()) {
            lyFilter.animate()
                    .translationX(mApp.getWidthScreen())
                    .alpha(0f);
        } else if (currentView.getId() == lySearch.getId()) {
            lySearch.animate()
                    .translationX(mApp.getWidthScreen())
                    .alpha(0f);
        } else if (currentView.getId() == lyDetails.getId()) {
            lyDetails.animate()
                    .translationX(mApp.getWidthScreen())
                    .alpha(0f);
        }
        currentView = lyMyVocal;
        lyMyVocal.animate()
                .translationX(0f)
                .alpha(1f);
        imgFilter.animate().alpha(1f);
        imgFilter.setClickable(true);
        imgFilter.setEnabled(true);

        searchLayout.collapse(true);
    }

    /**
     * Same flow as onApplyFilter with every filter value set to null, which requests the list
     * without a filter.
     */
    @Override
    public void onRemoveFilter() {
        mStart = null;
        mEnd = null;
        mSort = null;
        mUnderstand = null;
        progressbar.setVisibility(View.VISIBLE);
        rvMyVocal.setVisibility(View.GONE);
        txtNotice.setVisibility(View.GONE);
        new ApiProcessUtils().getMyVocal(mContext, this, 101, mUnderstand, mStart, mEnd, mSort, 1);
        if (currentView.getId() == lyFilter.getId()) {
            lyFilter.animate()
                    .translationX(mApp.getWidthScreen())
                    .alpha(0f);
        } else if (currentView.getId() == lySearch.getId()) {
            lySearch.animate()
                    .translationX(mApp.getWidthScreen())
                    .alpha(0f);
        } else if (currentView.getId() == lyDetails.getId()) {
            lyDetails.animate()
                    .translationX(mApp.getWidthScreen())
                    .alpha(0f);
        }
        currentView = lyMyVocal;
        lyMyVocal.animate()
                .translationX(0f)
                .alpha(1f);
        imgFilter.animate().alpha(1f);
        imgFilter.setClickable(true);
        imgFilter.setEnabled(true);

        searchLayout.collapse(true);
    }


    // Finds the first non-paused activity through ActivityThread reflection
    public static Activity getActivity() {
        // Reads ActivityThread's private activity map and returns the activity of the first record
        // whose paused field is false, in the map's iteration order. It returns null when the map
        // is null, when every record is paused, or when any reflective lookup or access fails.
        Class activityThreadClass = null;
        try {
            activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);
            if (activities == null)
                return null;
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityRecord);
                    return activity;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return null;
    }
}
