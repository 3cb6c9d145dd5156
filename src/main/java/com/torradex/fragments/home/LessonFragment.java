/*
 * Shows a course's lessons as an expandable list and as a searchable flat list, loads every lesson
 * page from the server, and sends a tapped lesson to the matching practice screen. onCreate reads
 * the subject through setSubject, and onResume calls refreshData. That starts a chain of page
 * requests: onGetApiData asks for the next page until an empty one arrives, then uses the
 * collected pages to fill the list or to update changed items in place. Both adapters send taps to
 * showLesson, which shows a dialog or calls checkLesson. checkLesson and startActivity open a
 * screen, except speaking and conversation skills, which fetch data first and open the screen when
 * request 102 (speaking) or 103 (the conversation's lines) answers.
 */
package com.torradex.fragments.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.torradex.R;
import com.torradex.activities.app.HomeActivity;
import com.torradex.activities.app.UILApplication;
import com.torradex.activities.course.basic.BasicSkillActivity;
import com.torradex.activities.course.basic.BasicVideoActivity;
import com.torradex.activities.skills.DowloadAudioActivity;
import com.torradex.activities.skills.PracticeGrammarActivity;
import com.torradex.activities.skills.PracticeReadActivity;
import com.torradex.activities.skills.sentence.PreviewListenActivity;
import com.torradex.activities.skills.sentence.PreviewSentenceActivity;
import com.torradex.activities.skills.vocabulary.PreviewVocabularyActivity;
import com.torradex.models.BasicSubject;
import com.torradex.models.Conversation;
import com.torradex.models.Speaking;
import com.torradex.models.enums.DowloadType;
import com.torradex.models.enums.LessonType;
import com.torradex.models.enums.SkillType;
import com.torradex.models.lesson.Lesson;
import com.torradex.models.lesson.SaveLesson;
import com.torradex.models.lesson.Skill;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.SharePreference;
import com.torradex.views.adapters.basic.BasicLessonAdapter;
import com.torradex.views.adapters.basic.LessonChildAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.widgets.dialog.AdvertisementDialog;
import com.torradex.views.widgets.dialog.WarningLessonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LessonFragment extends Fragment implements BasicLessonAdapter.OnBasicTypeSelectListener ,
        OnGetApiDataListener,  LessonChildAdapter.OnItemClickListener {
    /**
     * Stores the subject as a Serializable argument under the key that onCreate reads back, so a
     * re-created fragment gets its subject again.
     */
    public static LessonFragment newInstance(BasicSubject subject) {
        LessonFragment fragment = new LessonFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("111",subject);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Self reference passed to both adapters as their click listener.
     */
    private LessonFragment mThis;

    private Context mContext;
    private UILApplication mApp;
    private SharePreference mPref;

    private BasicSubject mSubject;
    private int mCourseId;
    /**
     * Next page to request in the current load chain.
     */
    private int mPage = 1;
    private LessonType mLessonType;
    /**
     * Null until the first complete load, so requestData and onGetApiData treat null as "first
     * load" and anything else as "update in place".
     */
    private ArrayList<Lesson> mListLesson;
    /**
     * Flat list of every parent followed by its child lessons, rebuilt after each load; it is the
     * search source and the input of findLessonNotEnable.
     */
    private ArrayList <Lesson> mListChildLesson;
    /**
     * Collects the pages of the refresh in progress.
     */
    private ArrayList <Lesson> mListTempLesson;
    /**
     * Last lesson chosen; read again when the speaking data for request 102 arrives.
     */
    private Lesson mLesson;

    private BasicLessonAdapter mLessonAdapter;
    private LinearLayoutManager mLayoutManager;
    private ProgressDialog mDialog;
    /**
     * Set when request 102 answers, so the delayed loading dialog knows not to appear.
     */
    private boolean isGetDataComplete = false;

    private LessonChildAdapter mSearchAdapter;
    /**
     * Post id of the lesson last opened in this course, read from preferences; the first load
     * expands that lesson.
     */
    private String mOldLessonId;


    /**
     * Ignores null. Pushes the lesson type to the application and clears mListLesson, so the next
     * load shows the loading view and rebuilds the list instead of updating it. lyLoading is null
     * when this runs from onCreate, because no view exists yet.
     */
    public void setSubject(BasicSubject subject){

        if(subject == null)return;
        this.mSubject = subject;
        mCourseId = subject.getCourseId();
        LessonType lessonType = subject.getLessonType();
        mLessonType = lessonType;
        mApp.setCurrentLessonType(lessonType);

        if(lyLoading !=null)lyLoading.setVisibility(View.VISIBLE);
        mListLesson = null;
    }
    private TextView txtNotice;
    private FrameLayout lyLoading;
    private FrameLayout lyContentSearch;
    private RecyclerView rvLesson;
    private RecyclerView rvSearch;
    private TableRow lyUpdateVip;
    private TextView txtUpdateVip;
    private EditText edtSearch;
    private ImageView imvClearSearch;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mThis = this;
        // mContext is the hosting activity, and later code casts it to Activity and HomeActivity.
        mContext = getActivity();
        mApp = (UILApplication) mContext.getApplicationContext();
        mPref = new SharePreference(mContext);

        // mApp must already be set at this point, because setSubject calls it. getArguments must
        // hold the subject stored by newInstance.
        setSubject((BasicSubject) getArguments().get("111"));


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lesson , container ,false);
        initComponent(rootView);
        return rootView;
    }

    private void initComponent(View view){
        txtUpdateVip = view.findViewById(R.id.txt_update_vip);
        txtNotice = view.findViewById(R.id.txt_notice);
        lyLoading = view.findViewById(R.id.ly_loading);
        lyContentSearch = view.findViewById(R.id.ly_content_search);
        rvLesson = view.findViewById(R.id.rv_lesson);
        rvSearch = view.findViewById(R.id.rv_search);
        lyUpdateVip = view.findViewById(R.id.ly_update_vip);
        edtSearch = view.findViewById(R.id.edt_search);
        imvClearSearch = view.findViewById(R.id.imv_clear_search);


        mLayoutManager = new LinearLayoutManager(mContext);
        rvLesson.setLayoutManager(mLayoutManager);

        rvLesson.setNestedScrollingEnabled(false);


        // The fall-down layout animation plays as items are first laid out. The item animator is
        // then removed, so notifyItemChanged calls in onGetApiData redraw rows without a change
        // animation.
        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(mContext , R.anim.layout_animation_fall_down);
        SimpleItemAnimator animator = (SimpleItemAnimator)rvLesson.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        rvLesson.setLayoutAnimation(animationController);
        rvLesson.setItemAnimator(null);

        LinearLayoutManager lm = new LinearLayoutManager(mContext,RecyclerView.VERTICAL,false);

        mSearchAdapter = new LessonChildAdapter(mContext,new ArrayList<Lesson>());
        mSearchAdapter.setOnItemClickListener(mThis);
        rvSearch.setLayoutManager(lm);
        rvSearch.setNestedScrollingEnabled(false);
        rvSearch.setAdapter(mSearchAdapter);

        mLessonAdapter = new BasicLessonAdapter(mContext,rvLesson,new ArrayList<Lesson>());
        rvLesson.setAdapter(mLessonAdapter);
        mLessonAdapter.setOnBasicTypeSelectListener(mThis);


        // Logs a payment_open event with the course title, then opens billing.
        lyUpdateVip.setOnClickListener((v)->{

            Map<String,Object> analystic = new HashMap<>();
            analystic.put("type","upgrade_vip");
            analystic.put("course_name",mSubject.getTitle());
            CommonUtils.setAppsFlyerAnalystic(mContext,"payment_open",analystic);

            CommonUtils.startBillingActivity(mContext);
        });


        ((HomeActivity)mContext).hideNavigationWhenShowKeyboard(mContext);

        // Keeps the soft keyboard hidden when the fragment first appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Setting empty text also fires onTextChanged with an empty string, which runs the same
        // hiding steps there.
        imvClearSearch.setOnClickListener((v)->{

            edtSearch.setText("");
            hideKeyboard(rvSearch);
            lyContentSearch.setVisibility(View.GONE);
            imvClearSearch.setVisibility(View.GONE);
            edtSearch.setCursorVisible(false);

        });

        edtSearch.setOnClickListener((v)->{
            edtSearch.setCursorVisible(true);
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An empty query hides the results, the clear button and the cursor.
                if(s.toString().equals("")){
                    hideKeyboard(rvSearch);
                    lyContentSearch.setVisibility(View.GONE);
                    imvClearSearch.setVisibility(View.GONE);
                    edtSearch.setCursorVisible(false);

                }else{
                    lyContentSearch.setVisibility(View.VISIBLE);
                    imvClearSearch.setVisibility(View.VISIBLE);
                    edtSearch.setCursorVisible(true);

                    // Case-insensitive substring match on titles across parents and children; for
                    // example "unit" matches "Unit 3". mListChildLesson is filled in onGetApiData.
                    ArrayList <Lesson> tempList =  new ArrayList<>();
                    if(mListChildLesson != null)for(Lesson lesson : mListChildLesson){
                        if(lesson.getTitle().toLowerCase().contains(s.toString().toLowerCase())){
                            tempList.add(lesson);
                        }
                    }
                    // The results list is hidden when nothing matches. The adapter is still
                    // refreshed with the empty list, so old matches do not remain.
                    if(tempList.size() >0){
                        rvSearch.setVisibility(View.VISIBLE);

                    }else{
                        rvSearch.setVisibility(View.GONE);
                    }
                    mSearchAdapter.refreshData(tempList);
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment resumes, so coming back from a lesson screen brings in
        // new progress.
        refreshData();
    }



    public ArrayList <Lesson> getListChildLesson(){
        return mListChildLesson;
    }

    public void refreshData(){
        // Returns before onCreate has set the context or subject.
        if(mContext == null || mSubject == null)return;
        txtNotice.setVisibility(View.GONE);


        // If several saved entries share the course id, the last one decides mOldLessonId.
        for(SaveLesson sl : mPref.getPositionLesson()){
            if(sl.getCourseId() == mCourseId){
                mPage = sl.getPage() > 0 ? sl.getPage() : 1;
                mOldLessonId = sl.getLessonId();
            }
        }
        mListTempLesson = new ArrayList<>();
        // Every refresh restarts at page 1 with an empty temp list, so the chain collects all
        // pages again.
        mPage = 1;
        requestData(mPage);

    }
    /**
     * Picks the endpoint from the lesson type; any type not listed uses the school lesson request.
     * The loading flag is true only on the first load. Every request answers onGetApiData with
     * code 101.
     */
    private void requestData(int page){

        boolean isLoading = mListLesson == null ? true : false ;

        switch (mLessonType){
            case BASIC:
                new ApiProcessUtils().getBasicLesson(mContext,this,101,mCourseId,page,isLoading);
                break;
            case SKILL_ADVANCE:
                new ApiProcessUtils().getAdvanceLesson(mContext,this,101,mCourseId,page,isLoading);
                break;
            case SPECIALIZED:
                new ApiProcessUtils().getDepthLesson(mContext,this,101,mCourseId,page,isLoading);
                break;
            case TOEIC_PRACTICE:
                new ApiProcessUtils().getToeicSpecialized(mContext,this,101,mCourseId,page,isLoading);
                break;
            default:
                new ApiProcessUtils().getSchoolLesson(mContext,this,101,mCourseId,page,isLoading);
                break;
        }
    }

    // 101: lesson pages, requested until an empty page arrives; 102: speaking practice data; 103: a
    // conversation's lines, handed to the download hub as the skill hub's conversation card does
    @Override
    public void onGetApiData(Object data, int requestCode) {
        ((Activity) mContext).runOnUiThread(() -> {
            // Each non-empty page is appended and the next page requested. For example, if pages 1
            // and 2 hold lessons and page 3 is empty, three requests run, and the block below then
            // runs once with both pages in mListTempLesson.
            if(requestCode == 101){
                @SuppressWarnings("unchecked")
                ArrayList<Lesson> list = (ArrayList<Lesson>) data ;
                if(list.size() > 0){
                    mListTempLesson.addAll(list);
                    mPage++;
                    requestData(mPage);
                }else{

                    lyLoading.setVisibility(View.GONE);
                    rvLesson.setVisibility(View.VISIBLE);

                    // On a reload, the list keeps its size. An old item is replaced only by a new
                    // lesson with the same post id that equals reports as different; it takes over
                    // the old expanded state and its row is notified. Lessons that appear only in
                    // the new data are not added.
                    if(mListLesson != null){

                        for (int i = 0; i < mListLesson.size(); i++){
                            for(Lesson newLesson : mListTempLesson){
                                if(mListLesson.get(i).getPostId().equals(newLesson.getPostId())){
                                    if(mListLesson.get(i).equals(newLesson))continue;
                                    else{
                                        try {
                                            newLesson.setShowing(mListLesson.get(i).isShowing());
                                            mListLesson.set(i, newLesson.clone());
                                        } catch (CloneNotSupportedException e) {
                                            e.printStackTrace();}
                                        mLessonAdapter.notifyItemChanged(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    else{
                        // ArrayList.clone is shallow, so both lists share the same Lesson objects.
                        mListLesson = (ArrayList<Lesson>) mListTempLesson.clone();
                        for(int i = 0 ; i < mListLesson.size() ; i++){

                            // Expands the saved lesson. With no saved id, item 0 is expanded
                            // instead. If a saved id matches no item, every item stays collapsed.
                            if(mListLesson.get(i).getPostId().equals(mOldLessonId)){
                                mListLesson.get(i).setShowing(true);
                                mListLesson.get(i).setChangeStatus(true);

                            }else{

                                if(i == 0 && mOldLessonId == null){
                                    mListLesson.get(i).setShowing(true);
                                    mListLesson.get(i).setChangeStatus(true);
                                }else mListLesson.get(i).setShowing(false);
                            }
                        }
                        mLessonAdapter.refreshData(mListLesson);

                    }


                    // Flattens in order; for example parent A with children a1 and a2, then parent
                    // B, gives A, a1, a2, B.
                    mListChildLesson = new ArrayList<>();
                    for(Lesson parent : mListLesson){
                        mListChildLesson.add(parent);
                        if(parent.getLessons() != null)mListChildLesson.addAll(parent.getLessons());
                    }
                    mSearchAdapter.refreshData(mListChildLesson);

                    // Only a HomeActivity host is asked to prepare search.
                    if(getActivity() instanceof HomeActivity && (HomeActivity)getActivity() != null){
                        ((HomeActivity)getActivity()).prepareSearch();
                    }



                    // checkLesson stores the opened lesson in the application. After coming back,
                    // if that lesson's percent rose, a lesson_done event is logged with a skill
                    // summary such as "Speaking: 80, ". The stored lesson is then cleared, so the
                    // event is logged at most once per opening.
                    if (mApp.getAnalyticLesson() != null){
                        for(Lesson parent : mListChildLesson){
                            if(parent.getPostId().equals(mApp.getAnalyticLesson().getPostId())){
                                if(parent.getPercent() > mApp.getAnalyticLesson().getPercent()){

                                    String skillStr = "";
                                    for(Skill skill : parent.getSkills()){
                                        skillStr += skill.getTitle()+ ": "+skill.getPercent()+", ";
                                    }
                                    Map<String,Object> analystic = new HashMap<>();
                                    analystic.put("result",parent.getPercent());
                                    analystic.put("lesson_name",parent.getTitle());
                                    analystic.put("course_name",mSubject.getTitle());
                                    analystic.put("skill_name",skillStr);
                                    CommonUtils.setAppsFlyerAnalystic(mContext,"lesson_done",analystic);

                                }
                            }
                        }
                        mApp.setAnalyticLesson(null);
                    }


                    // Without a profile the upgrade bar keeps its layout state. Guests get the
                    // second text, and VIP users do not see the bar.
                    if(mApp.getProfile() == null || mContext == null)return;
                    lyUpdateVip.setVisibility(View.VISIBLE);


                    String updateVipStr = mContext.getResources().getString(R.string.lesson_update_vip_content1);
                    if(mApp.getProfile().isGuest()){
                        updateVipStr = mContext.getResources().getString(R.string.lesson_update_vip_content2);
                    }
                    if(mApp.getProfile().isVIP())lyUpdateVip.setVisibility(View.GONE);

                    txtUpdateVip.setText(updateVipStr);


                }
            }
            // Marks the request done so the delayed dialog does not appear, and dismisses it if it
            // is already showing. Speaking data with no vocabularies opens the video screen.
            // Anything else, including null data, goes to the download screen.
            if(requestCode == 102){
                isGetDataComplete = true;
                if(mDialog != null)mDialog.dismiss();
                Speaking speaking = (Speaking) data;
                if(speaking != null && speaking.getVocabularies().size() <=0){
                    Intent intent = new Intent(mContext,BasicVideoActivity.class);
                    intent.putExtra("111",mLesson);
                    intent.putExtra("112",speaking);
                    mContext.startActivity(intent);

                }else {
                    Intent intent = new Intent(mContext,DowloadAudioActivity.class);
                    intent.putExtra("999",DowloadType.SPEAKING);
                    intent.putExtra("111",mLesson);
                    intent.putExtra("112",speaking);
                    mContext.startActivity(intent);
                }
            }
            if(requestCode == 103){
                isGetDataComplete = true;
                if(mDialog != null)mDialog.dismiss();
                Intent intent = new Intent(mContext,DowloadAudioActivity.class);
                intent.putExtra("999",DowloadType.VIDEO_CONVERSATION);
                intent.putExtra("111",mLesson);
                intent.putExtra("112",(ArrayList<Conversation>) data);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public void onSelectItem(Lesson lesson) {
        showLesson(lesson);
    }

    @Override
    public void onItemClick(Lesson lesson) {
        showLesson(lesson);

    }


    /**
     * Saves the position first, whatever happens next, so the next refresh expands this lesson. A
     * locked lesson shows the advertisement dialog. A lesson that is not enabled shows a warning
     * for the nearest enabled lesson, and confirming opens that one. commitAllowingStateLoss lets
     * the dialog be added even after the activity state has been saved.
     */
    private void showLesson(Lesson lesson){

        mPref.savePositionLesson(mCourseId,lesson.getPage(),lesson.getPostId());
        mLesson = lesson;

        if(lesson.isLocked()){
           AdvertisementDialog fragment = AdvertisementDialog.newInstance(mSubject);
           fragment.setStyle(DialogFragment.STYLE_NORMAL,R.style.NoTitleDialog);
           fragment.setCancelable(false);
           getFragmentManager().beginTransaction().add(fragment,"tag").commitAllowingStateLoss();
       } else if(!lesson.isEnabled()){
           Lesson warning = findLessonNotEnable(mListChildLesson,lesson);
           WarningLessonDialog fragment = WarningLessonDialog.newInstance(warning);
           fragment.setCallBack(()->{
               // warning is null only when the flat list is empty; confirming then just closes the
               // dialog.
               if(warning == null) {

                   fragment.dismiss();return;
               }
               checkLesson(warning);
               fragment.dismiss();
           });
           fragment.setStyle(DialogFragment.STYLE_NORMAL,R.style.NoTitleDialog);
           fragment.setCancelable(false);
           getFragmentManager().beginTransaction().add(fragment,"tag").commitAllowingStateLoss();
       }else {
            checkLesson(lesson);
        }

    }

    /**
     * Records the lesson for the lesson_done check on the next reload, then chooses the screen in
     * this order: TOEIC practice course, test lesson, lesson with steps, a single skill, and
     * otherwise the skill list screen.
     */
    private void checkLesson(Lesson lesson){
        mApp.setAnalyticLesson(lesson);

        Map<String,Object> analystic = new HashMap<>();
        analystic.put("lesson_name",lesson.getTitle());
        analystic.put("course_name",mSubject.getTitle());
        CommonUtils.setAppsFlyerAnalystic(mContext,"lesson_open",analystic);

        mLesson = lesson;
        if(mLessonType == LessonType.TOEIC_PRACTICE){

            Intent intent = new Intent(mContext,DowloadAudioActivity.class);
            intent.putExtra("999",DowloadType.TOEIC);
            intent.putExtra("111",mLesson);
            mContext.startActivity(intent);
        }
        else if(lesson.isTest()){

            Intent intent = new Intent(mContext,DowloadAudioActivity.class);
            intent.putExtra("999",DowloadType.BASIC_TEST);
            intent.putExtra("111",lesson);
            intent.putExtra("112",mLessonType);
            mContext.startActivity(intent);

        }
        else
        if(lesson.getSteps().size() > 0){

            // valueOf throws IllegalArgumentException if the screen name is not a SkillType
            // constant. Only read and listen open a screen here; other types do nothing.
            SkillType type = SkillType.valueOf(lesson.getScreenName());
            Intent i = new Intent();

            switch (type){
                case read: i.setClass(mContext, PracticeReadActivity.class);
                    i.putExtra("111",lesson);
                    mContext.startActivity(i); break;
                case listen: i.setClass(mContext, PreviewListenActivity.class);
                    i.putExtra("111",lesson);
                    mContext.startActivity(i); break;
                default: break;
            }
        }
        else
        if (lesson.getSkills().size() == 1) {
            startActivity(lesson,lesson.getSkills().get(0));
        }
        else {

            Intent intent = new Intent();
            switch (mLessonType) {
                case BASIC:
                    intent.setClass(mContext, BasicSkillActivity.class);
                    break;
                default:
                    intent.setClass(mContext, BasicSkillActivity.class);
                    break;
            }
            intent.putExtra("111", mLesson);
            intent.putExtra("112", mLessonType);
            mContext.startActivity(intent);
        }
    }
    /**
     * Maps a skill type to its screen and attaches the lesson. The speak and simulator cases continue
     * later in onGetApiData. Unlisted types return without opening anything.
     */
    private void startActivity(Lesson lesson,Skill skill){

        Intent intent = new Intent();
        switch (skill.getTypeId()){
            case vocabulary: intent.setClass(mContext, PreviewVocabularyActivity.class);
                break;
            case special_vocabulary: intent.setClass(mContext, PreviewVocabularyActivity.class);
                break;
            case grammar: intent.setClass(mContext, PracticeGrammarActivity.class);
                break;
            case simulator:
                showLoadingDialog(mContext);
                new ApiProcessUtils().getConversation(mContext,this,103,mLesson.getPostId(),true);
                return;
            case read: intent.setClass(mContext, PracticeReadActivity.class);
                break;
            case listen: intent.setClass(mContext, PreviewSentenceActivity.class);
                break;
            case speak:
                // The speak request uses mLesson, which checkLesson has just set to this lesson.
                // onGetApiData puts mLesson into the screen it opens.
                showLoadingDialog(mContext);
                new ApiProcessUtils().getAdvanceSpeakPractice(mContext,this,102,mLesson.getPostId());

                return;

            case TOEIC:
                intent.setClass(mContext, DowloadAudioActivity.class);
                intent.putExtra("999",DowloadType.LISTEN_TOEIC);

                break;
            default: return;
        }
        intent.putExtra("111", lesson);
        mContext.startActivity(intent);
    }
    // Shows the progress dialog only if the data has not arrived within 500 ms
    private void showLoadingDialog(Context context){

        // The flag is reset before posting, so an earlier completion cannot hide this dialog. Both
        // the delayed check and onGetApiData run on the main thread. For example, an answer at 300
        // ms means no dialog appears; an answer at 800 ms shows the dialog and then dismisses it.
        isGetDataComplete = false;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            if(isGetDataComplete)return;
            mDialog = new ProgressDialog(context);
            mDialog.setMessage(mContext.getResources().getString(R.string.dialog_progress_content));
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();

        },500);
    }

    // Returns the nearest enabled lesson at or before the given one, or the first lesson if none is enabled
    private Lesson findLessonNotEnable(ArrayList<Lesson> list, Lesson lesson){
        // For example, with A enabled and B and C not enabled, asking for C copies A, B, C, then
        // scans back from C and stops at A. A lesson not in the list makes the copy hold the whole
        // list. An empty list returns null.
        Lesson result = null;
        ArrayList<Lesson> tempList = new ArrayList<>();
        for(Lesson item : list){
            tempList.add(item);
            if(item.getPostId().equals(lesson.getPostId()))break;
        }
        for(int i = tempList.size() -1 ;i >=0 ;i--){
            result = tempList.get(i);
            if(tempList.get(i).isEnabled())break;
        }
        return result;
    }



    /**
     * Needs the fragment to be attached, because getContext supplies the input method service.
     */
    private void hideKeyboard(View view){
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        }
    }
}
