/*
 * Shows the skills of one lesson as cards in a ViewPager and launches the activity that matches a
 * tapped skill. Every onResume refetches the skills with code 101; if any is a simulator,
 * conversations are fetched next with code 102 and a conversation card may be prepended. initData
 * then either builds the pager once or, on later resumes, only copies updated percentages into the
 * existing skills and fragments. A null mListSkill marks the first load, which also decides
 * whether loading is shown. Simulator skills need audio permission and an installed package;
 * onRequestPermissionsResult retries the last tapped skill once both hold.
 */
package com.torradex.activities.course.basic;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.activities.skills.DowloadAudioActivity;
import com.torradex.activities.skills.PracticeGrammarActivity;
import com.torradex.activities.skills.PracticeReadActivity;
import com.torradex.activities.skills.conversation.VideoConversationActivity;
import com.torradex.activities.skills.sentence.PreviewListenActivity;
import com.torradex.activities.skills.sentence.PreviewSentenceActivity;
import com.torradex.activities.skills.vocabulary.PreviewVocabularyActivity;
import com.torradex.fragments.skills.SkillFragment;
import com.torradex.models.Conversation;
import com.torradex.models.enums.DowloadType;
import com.torradex.models.enums.LessonType;
import com.torradex.models.enums.SkillType;
import com.torradex.models.lesson.Lesson;
import com.torradex.models.lesson.Skill;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.DialogUtils;
import com.torradex.utils.PermissionUtils;
import com.torradex.views.adapters.basic.SkillPagerAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.listeners.OnItemClickListener;
import com.torradex.views.widgets.ShadowTransformer;
import com.torradex.views.widgets.Toolbar;

import java.util.ArrayList;
import java.util.List;

public class BasicSkillActivity extends BaseActivity implements OnItemClickListener, OnGetApiDataListener, ViewPager.OnPageChangeListener {
    private ArrayList<Skill> mListSkill;
    /**
     * Holds the latest fetch response, possibly with a conversation card added; mListSkill is the
     * list the pager was built from.
     */
    private ArrayList<Skill> mListTempSkill;
    private BasicSkillActivity mThis;
    private Lesson mLesson;
    private RelativeLayout lyRoot;
    private ProgressBar progressBar;
    /**
     * Remembered so the launch can be retried from onRequestPermissionsResult after the permission
     * prompt.
     */
    private Skill mSkill;
    private List<SkillFragment> mFragmentList = new ArrayList<>();
    private SkillPagerAdapter mPagerAdapter;
    private Toolbar toolbar;
    private ViewPager viewPager;
    /**
     * Set by the 102 response and passed to the conversation and simulator activities.
     */
    private ArrayList<Conversation> mListConversation;
    private LessonType mLessonType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_skill);
        mThis = this;
        initComponents();
    }

    private void initComponents() {
        lyRoot = findViewById(R.id.ly_root);
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.view_pager);
        progressBar = findViewById(R.id.progress_bar);

        CommonUtils.showBannerAds(findViewById(R.id.adView), mThis);

        if (CommonUtils.is189Screen(mThis)) {
            lyRoot.setBackgroundResource(R.mipmap.bg_skill_18_9);
        } else {
            lyRoot.setBackgroundResource(R.mipmap.bg_skill);
        }

        // A quarter of the screen width on each side leaves half the width for the current card,
        // so its neighbours show at the edges. Example: a width of 1080 gives 270 px of padding
        // per side and a 540 px card.
        int padding = mApp.getWidthScreen() / 4;
        viewPager.setPadding(padding, 0, padding, 0);

        mLesson = (Lesson) getIntent().getSerializableExtra("111");
        mLessonType = (LessonType) getIntent().getSerializableExtra("112");
        // Stored on mApp so other screens can read which lesson type this flow belongs to.
        mApp.setCurrentLessonType(mLessonType);

        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so progress from a finished skill appears; the loader shows only on
        // the first fetch, before mListSkill exists.
        boolean showLoading = mListSkill == null;
        new ApiProcessUtils().getBasicSkill(mThis, mThis, 101, mLesson.getPostId(), showLoading);
    }

    @Override
    public void onItemClick(Object obj) {
        mSkill = (Skill) obj;
        startActivity(mLesson, mSkill);
    }

    @Override
    public void onGetApiData(Object obj, int requestCode) {
        runOnUiThread(() -> {
            if (requestCode == 101) {
                mListTempSkill = (ArrayList<Skill>) obj;
                boolean find = false;
                // Conversations are fetched only when some skill is a simulator, since only the
                // conversation and simulator launches pass them on.
                for (Skill skill : mListTempSkill) {
                    if (skill.getTypeId() == SkillType.simulator) {
                        find = true;
                        break;
                    }
                }
                if (find) {
                    boolean showLoading = mListSkill == null;
                    new ApiProcessUtils().getConversation(this, this, 102, mLesson.getPostId(), showLoading);
                } else {
                    initData();
                }
            }
            if (requestCode == 102) {
                mListConversation = (ArrayList<Conversation>) obj;
                String videoUrl = mListConversation.size() > 0 ? mListConversation.get(0).getVideoUrl() : "";

                //nếu api không trả ra đúng link video thì ko add vào list
                if (mListConversation.size() > 0 && !videoUrl.equals("")) {
                    // The break after the first simulator match means at most one conversation
                    // card is added, always at index 0.
                    for (int i = 0; i < mListTempSkill.size(); i++) {
                        if (mListTempSkill.get(i).getTypeId() == SkillType.simulator) {
                            Skill skill = new Skill(SkillType.listen_converstation, "Hội thoại", "Hãy bắt đầu lắng nghe cuộc trò chuyện", 0, true);
                            mListTempSkill.add(0, skill);
                            break;
                        }
                    }
                }

                initData();
            }
        });
    }

    private void initData() {
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        // On a refetch the pager is kept as it is: each existing skill takes the percent of the
        // first new skill with the same type, and the fragment at the same index redraws. Skills
        // whose type is missing from the new response keep their old percent.
        if (mListSkill != null) {
            for (int i = 0; i < mListSkill.size(); i++) {
                for (Skill skill : mListTempSkill) {
                    if (mListSkill.get(i).getTypeId() == skill.getTypeId()) {
                        mListSkill.get(i).setPercent(skill.getPercent());
                        mFragmentList.get(i).refreshPercent();
                        break;
                    }
                }
            }
        } else {
            // ArrayList.clone is shallow, so the pager list keeps its own order and size while
            // sharing the Skill objects with the response.
            mListSkill = (ArrayList<Skill>) mListTempSkill.clone();
            setupViewPager(mListSkill);
        }
    }

    private void setupViewPager(ArrayList<Skill> listSkill) {
        // The dots mark which sides have another card: the first card shows right only, the last
        // left only, and middle cards both. A single card gets neither set here. Example: three
        // skills give right, both, left.
        for (int i = 0, lastIndex = listSkill.size() - 1; i < listSkill.size(); i++) {
            Skill skill = listSkill.get(i);
            if (listSkill.size() > 1) {
                if (i == 0) {
                    skill.setShowDotsRight(true);
                    skill.setShowDotsLeft(false);
                } else if (i == lastIndex) {
                    skill.setShowDotsLeft(true);
                    skill.setShowDotsRight(false);
                } else {
                    skill.setShowDotsRight(true);
                    skill.setShowDotsLeft(true);
                }
            }
            SkillFragment fragment = new SkillFragment();
            // newInstance is called on an instance and its result replaces it; the fragment
            // reports taps back through the listener into onItemClick.
            fragment = fragment.newInstance(listSkill.get(i));
            fragment.setListener(mThis);
            mFragmentList.add(fragment);
        }

        mPagerAdapter = new SkillPagerAdapter(getSupportFragmentManager(), mFragmentList);
        ShadowTransformer mCardShadowTransformer = new ShadowTransformer(viewPager, mPagerAdapter);
        mCardShadowTransformer.enableScaling(false);

        viewPager.setAdapter(mPagerAdapter);
        viewPager.setPageTransformer(false, mCardShadowTransformer);
        // Keeps one page on each side of the current one alive, matching the neighbours left
        // visible by the padding.
        viewPager.setOffscreenPageLimit(1);
    }

    /**
     * No page event is acted on; all three page callbacks are empty.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void startActivity(Lesson lesson, Skill skill) {
        Intent intent = new Intent();
        // Each skill type maps to one activity, and types with no case return without launching.
        // Every launched activity receives the lesson under "111".
        switch (skill.getTypeId()) {
            case vocabulary:
                intent.setClass(mThis, PreviewVocabularyActivity.class);
                break;
            case listen:
                intent.setClass(mThis, PreviewSentenceActivity.class);
                break;
            case read:
                intent.setClass(mThis, PracticeReadActivity.class);
                break;
            case grammar:
                intent.setClass(mThis, PracticeGrammarActivity.class);
                break;
            case TOEIC:
                intent.setClass(mThis, DowloadAudioActivity.class);
                intent.putExtra("999", DowloadType.LISTEN_TOEIC);
                break;
            case listen_converstation:
                intent.setClass(mThis, VideoConversationActivity.class);
                intent.putExtra("112", mListConversation);
                break;
            case simulator:
                // When the check fails nothing starts here; after a grant,
                // onRequestPermissionsResult calls this method again with the remembered skill.
                if (!checkPermission()) return;
                intent.putExtra("999", DowloadType.VIDEO_CONVERSATION);
                intent.putExtra("112", mListConversation);
                intent.setClass(mThis, DowloadAudioActivity.class);
                break;
            case special_vocabulary:
                // Special vocabulary opens the listening preview in the advance flow and the
                // vocabulary preview everywhere else.
                if (mLessonType == LessonType.SKILL_ADVANCE) {
                    intent.setClass(mThis, PreviewListenActivity.class);
                } else {
                    intent.setClass(mThis, PreviewVocabularyActivity.class);
                }
                break;
            default:
                return;
        }
        intent.putExtra("111", lesson);
        startActivity(intent);
    }

    /**
     * Returns true only when PermissionUtils.checkAndRequestAudioPermissions reports success and
     * the package is installed. A missing package also opens an install dialog before returning
     * false.
     */
    private boolean checkPermission() {
        String note = getResources().getString(R.string.cm_permission_micro);
        if (PermissionUtils.checkAndRequestAudioPermissions(mThis, note)) {
            if (!CommonUtils.isPackageInstalled(mThis, "com.google.android.googlequicksearchbox")) {
                DialogUtils.dialogCheckInstallGoogleApp(mThis);
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any single denied result shows a toast and stops. When everything is granted and the
        // package is present, the remembered skill is launched again, and this time it passes
        // checkPermission.
        if (requestCode == PermissionUtils.REQUEST_PERMISSIONS) {
            if (requestCode == PermissionUtils.REQUEST_PERMISSIONS) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        CommonUtils.toastLong(mThis, getResources().getString(R.string.toast1));
                        return;
                    }
                }
                if (!CommonUtils.isPackageInstalled(mThis, "com.google.android.googlequicksearchbox")) {
                    DialogUtils.dialogCheckInstallGoogleApp(mThis);
                } else {
                    if (mSkill != null) {
                        startActivity(mLesson, mSkill);
                    }
                }
            }
        }
    }
}
