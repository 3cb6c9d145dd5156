/*
 * Searches the lessons of one subject as the user types and opens the screen that fits the tapped
 * result. The lesson list and subject come in as intent extras. Each text change filters the list
 * by a case-insensitive substring match on the lesson titles and refreshes the adapter. A tap
 * records analytics, then routes by lesson type, test flag, steps and skill count. A speaking
 * skill first fetches its content under request code 102 and continues in onGetApiData, with a
 * loading dialog delayed by 500 ms.
 */
package com.torradex.activities.course;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.activities.course.basic.BasicSkillActivity;
import com.torradex.activities.course.basic.BasicVideoActivity;
import com.torradex.activities.skills.DowloadAudioActivity;
import com.torradex.activities.skills.PracticeGrammarActivity;
import com.torradex.activities.skills.PracticeReadActivity;
import com.torradex.activities.skills.conversation.PracticeConversationActivity;
import com.torradex.activities.skills.sentence.PreviewListenActivity;
import com.torradex.activities.skills.sentence.PreviewSentenceActivity;
import com.torradex.activities.skills.vocabulary.PreviewVocabularyActivity;
import com.torradex.models.BasicSubject;
import com.torradex.models.Speaking;
import com.torradex.models.enums.DowloadType;
import com.torradex.models.enums.LessonType;
import com.torradex.models.enums.SkillType;
import com.torradex.models.lesson.Lesson;
import com.torradex.models.lesson.Skill;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.adapters.basic.LessonChildAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.SearchEditTextLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchLessonActivity extends BaseActivity implements CustomClick.OnClickListener, LessonChildAdapter.OnItemClickListener, OnGetApiDataListener {
    private ImageView imgClose;
    private ImageView imgClear;
    private EditText edtSearch;
    private RecyclerView rvSearch;
    private CustomClick customClick;
    private String mSearchQuery;
    /**
     * Full set of lessons from extra "111", filtered each time without being replaced.
     */
    private ArrayList<Lesson> mListLesson;
    private LessonChildAdapter mSearchAdapter;
    private BasicSubject mSubject;
    /**
     * Tapped lesson, kept so that onGetApiData can forward it after the asynchronous speaking
     * fetch.
     */
    private Lesson mLesson;
    private LessonType mLessonType;
    private ProgressDialog mDialog;
    /**
     * Set when the speaking data arrives, so that a loading dialog still waiting on its delay is
     * never shown.
     */
    private boolean isGetDataComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        customClick = new CustomClick(this);
        if (getIntent() != null) {
            mListLesson = (ArrayList<Lesson>) getIntent().getSerializableExtra("111");
            mSubject = (BasicSubject) getIntent().getSerializableExtra("112");
            // Lesson type is also stored on the application object so that other screens read the
            // same current type.
            mLessonType = mSubject.getLessonType();
            mApp.setCurrentLessonType(mLessonType);
        }
        initComponents();
    }

    private void initComponents() {
        edtSearch = findViewById(R.id.search_view);
        imgClear = findViewById(R.id.search_close_button);
        imgClose = findViewById(R.id.search_back_button);
        rvSearch = findViewById(R.id.rv_search);

        // Focus is requested 200 ms after setup, and the focus listener below then opens the
        // keyboard.
        new Handler().postDelayed(() -> edtSearch.requestFocus(), 200);

        customClick.setView(imgClear);
        customClick.setView(imgClose);
        edtSearch.setOnFocusChangeListener((view, b) -> {
            if (b) {
                SearchEditTextLayout.showInputMethod(view);
            } else {
                SearchEditTextLayout.hideInputMethod(view);
            }
        });
        edtSearch.addTextChangedListener(textSearchChangeListener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mSearchAdapter = new LessonChildAdapter(this, new ArrayList<>());
        mSearchAdapter.setOnItemClickListener(this);

        rvSearch.setLayoutManager(layoutManager);
        rvSearch.setNestedScrollingEnabled(false);
        rvSearch.setAdapter(mSearchAdapter);
    }

    private TextWatcher textSearchChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear icon appears only while there is text to clear.
            imgClear.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);

            String query = s.toString();
            if (query == mSearchQuery) return;
            mSearchQuery = query;
            doFilter();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Filters mListLesson into a new list. An empty query hides the results without clearing the
     * adapter, for example after the clear button sets the text to "".
     */
    private void doFilter() {
        if (mSearchQuery.equals("")) {
            rvSearch.setVisibility(View.GONE);
            return;
        }
        ArrayList<Lesson> resultList = new ArrayList<>();
        for (Lesson lesson : mListLesson) {
            // A lesson with a child title is matched on that title alone. The relative title is
            // checked only when the child title is null. For example, the query "Un" matches "unit
            // 3".
            if (lesson.getChildTitle() != null) {
                if (lesson.getChildTitle().toLowerCase().contains(mSearchQuery.toLowerCase())) {
                    resultList.add(lesson);
                }
            } else if (lesson.getRelativeTitle() != null && lesson.getRelativeTitle().toLowerCase().contains(mSearchQuery.toLowerCase())) {
                // Copies the relative title into the shared Lesson object so the adapter shows it.
                // Later searches then match that lesson through its child title.
                lesson.setChildTitle(lesson.getRelativeTitle());
                resultList.add(lesson);
            }
        }
        // The list is shown only when at least one lesson matched.
        if (resultList.size() > 0) {
            rvSearch.setVisibility(View.VISIBLE);
        } else {
            rvSearch.setVisibility(View.GONE);
        }
        mSearchAdapter.refreshData(resultList);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_back_button:
                SearchEditTextLayout.hideInputMethod(edtSearch);
                finish();
                overridePendingTransition(0, android.R.anim.fade_out);
                break;
            case R.id.search_close_button:
                edtSearch.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(Lesson lesson) {
        SearchEditTextLayout.hideInputMethod(edtSearch);
        checkLesson(lesson);
    }

    /**
     * Records analytics for every tap before routing. TOEIC practice wins over every other check,
     * then tests, then lessons with steps, then single-skill lessons, and everything else opens
     * BasicSkillActivity.
     */
    private void checkLesson(Lesson lesson) {
        mApp.setAnalyticLesson(lesson);
        Map<String, Object> map = new HashMap<>();
        map.put("lesson_name", lesson.getTitle());
        map.put("course_name", mSubject.getTitle());
        // Sends a "lesson_open" event with the lesson and course titles.
        CommonUtils.setAppsFlyerAnalystic(this, "lesson_open", map);
        mLesson = lesson;
        if (mLessonType == LessonType.TOEIC_PRACTICE) {
            Intent intent = new Intent(this, DowloadAudioActivity.class);
            intent.putExtra("999", DowloadType.TOEIC);
            intent.putExtra("111", mLesson);
            startActivity(intent);
            finish();
        } else if (lesson.isTest()) {
            Intent intent = new Intent(this, DowloadAudioActivity.class);
            intent.putExtra("999", DowloadType.BASIC_TEST);
            intent.putExtra("111", lesson);
            intent.putExtra("112", mLessonType);
            startActivity(intent);
            finish();
        } else if (lesson.getSteps().size() > 0) {
            // Enum.valueOf throws IllegalArgumentException if the screen name matches no SkillType
            // constant.
            SkillType value = SkillType.valueOf(lesson.getScreenName());
            Intent intent = new Intent();
            // Only listen and read navigate here; any other value leaves this activity open.
            switch (value) {
                case listen:
                    intent.setClass(this, PreviewListenActivity.class);
                    intent.putExtra("111", mLesson);
                    startActivity(intent);
                    finish();
                    break;
                case read:
                    intent.setClass(this, PracticeReadActivity.class);
                    intent.putExtra("111", mLesson);
                    startActivity(intent);
                    finish();
                    break;
            }
        } else if (lesson.getSkills().size() == 1) {
            // A lesson with exactly one skill skips the skill list and opens that skill's screen
            // directly.
            startActivity(lesson, lesson.getSkills().get(0));
        } else {
            Intent intent = new Intent();
            // Every lesson type, BASIC or not, falls through to BasicSkillActivity.
            switch (mLessonType) {
                case BASIC:
                default:
                    intent.setClass(this, BasicSkillActivity.class);
                    break;
            }
            intent.putExtra("111", mLesson);
            intent.putExtra("112", mLessonType);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Overloads Activity.startActivity to choose a practice screen from the skill's type id. Every
     * branch except speak starts the screen with the lesson under "111" and finishes.
     */
    private void startActivity(Lesson lesson, Skill skill) {
        Intent intent = new Intent();
        switch (skill.getTypeId()) {
            case grammar:
                intent.setClass(this, PracticeGrammarActivity.class);
                break;
            case read:
                intent.setClass(this, PracticeReadActivity.class);
                break;
            case speak:
                // Speaking content is fetched first; navigation continues in onGetApiData
                showLoadingDialog(this);
                new ApiProcessUtils().getAdvanceSpeakPractice(this, this, 102, mLesson.getPostId());
                return;
            case special_vocabulary:
            case vocabulary:
                intent.setClass(this, PreviewVocabularyActivity.class);
                break;
            case listen:
                intent.setClass(this, PreviewSentenceActivity.class);
                break;
            case simulator:
                intent.setClass(this, PracticeConversationActivity.class);
                break;
        }
        intent.putExtra("111", lesson);
        startActivity(intent);
        finish();
    }

    private void showLoadingDialog(Context context) {
        // The dialog appears only if the data is still missing after 500 ms and the screen is
        // still open, so fast responses and a quick back show no dialog.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (isGetDataComplete || isFinishing()) {
                return;
            }
            mDialog = new ProgressDialog(context);
            mDialog.setMessage(getResources().getString(R.string.dialog_progress_content));
            // The dialog cannot be cancelled by the user; it closes only in onGetApiData.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
        }, 500);
    }

    @Override
    public void onGetApiData(Object object, int requestCode) {
        if (requestCode == 102) {
            // The flag is set before dismissing, so a delayed dialog that has not yet been shown
            // stays hidden.
            isGetDataComplete = true;
            if (mDialog != null) mDialog.dismiss();
            Speaking data = (Speaking) object;
            // Speaking content that has vocabularies goes through the audio download screen as
            // SPEAKING. Without vocabularies it opens the video screen. Both receive the lesson
            // and the fetched data.
            if (data.getVocabularies().size() > 0) {
                Intent intent = new Intent(this, DowloadAudioActivity.class);
                intent.putExtra("999", DowloadType.SPEAKING);
                intent.putExtra("111", mLesson);
                intent.putExtra("112", data);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, BasicVideoActivity.class);
                intent.putExtra("111", mLesson);
                intent.putExtra("112", data);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back mirrors the search back button: it hides the keyboard, finishes with a fade-out and
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SearchEditTextLayout.hideInputMethod(edtSearch);
            finish();
            overridePendingTransition(0, android.R.anim.fade_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
