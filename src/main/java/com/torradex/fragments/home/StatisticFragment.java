/*
 * Shows the user's learning statistics from a UserInfo fetched by ApiProcessUtils.getUserInfo on
 * every resume, passing this fragment as the listener. onGetApiData runs on the UI thread and
 * fills the counters, target text, arc progress and learning-process list. Targets are read by
 * index: index 1 is the default one, and its numbers are also stored in SharePreference. Tab
 * positions map straight onto target indices. setTarget feeds setStudyProgress, which animates the
 * arc with the single CountDownTimer kept in mTimer. The edit icon opens TargetDialog as a child
 * fragment, and its exitDialog callback starts another user-info request.
 */
package com.torradex.fragments.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.app.UILApplication;
import com.torradex.models.profile.Target;
import com.torradex.models.profile.UserInfo;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.SharePreference;
import com.torradex.views.adapters.personal.LearnProgressAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.widgets.ArcProgress;
import com.torradex.views.widgets.CustomClick;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.tabs.TabLayout;

public class StatisticFragment extends Fragment implements CustomClick.OnClickListener, OnGetApiDataListener, TargetDialog.OnExitDialog {

    private ShareDialog mShareDialog;
    private CallbackManager mCallbackManager;

    /**
     * Last UserInfo received. It stays null until the first response, and refreshData uses that
     * null to decide its fresh-data flag.
     */
    UserInfo mUserInfo;
    private Context mContext;
    private SharePreference mPref;
    private UILApplication mApp;
    private FrameLayout lyLoading;
    private LinearLayout lyLearningProcess;
    private TextView txtVocaNumber, txtLearnedNumber;
    private TextView txtTarget;
    private ImageView imvEditTarget;
    private ArcProgress studyProgress;
    private TabLayout tabLayout;
    /**
     * Running arc animation, kept so each setStudyProgress call can cancel the previous one and
     * two timers never race on the same view.
     */
    private CountDownTimer mTimer;
    private RecyclerView listProgress;
    private LearnProgressAdapter mAdapter;

    public static StatisticFragment newInstance() {
        return new StatisticFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is captured once from the host activity, and onGetApiData later casts it to
        // Activity to reach runOnUiThread.
        mContext = getActivity();
        mApp = (UILApplication) mContext.getApplicationContext();
        mPref = new SharePreference(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_statistic, container, false);
        initComponent(root);
        return root;
    }

    private void initComponent(View v) {
        lyLoading = v.findViewById(R.id.ly_loading);
        lyLearningProcess = v.findViewById(R.id.ly_learning_process);
        txtVocaNumber = v.findViewById(R.id.txt_voca_number);
        txtLearnedNumber = v.findViewById(R.id.txt_learned_number);
        txtTarget = v.findViewById(R.id.txt_target);
        imvEditTarget = v.findViewById(R.id.imv_edit_target);
        studyProgress = v.findViewById(R.id.arc_progress);
        tabLayout = v.findViewById(R.id.tabs);
        listProgress = v.findViewById(R.id.rv_learning_process);

        // CustomClick sends taps on the edit icon to onClick.
        new CustomClick(this).setView(imvEditTarget);

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        listProgress.setLayoutManager(manager);
        // Turned off so the list does not take part in nested scrolling with an enclosing
        // scrolling parent.
        listProgress.setNestedScrollingEnabled(false);
        // The fall-down layout animation plays when an adapter is set, so each response replays
        // it.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation_fall_down);
        listProgress.setLayoutAnimation(controller);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is requested again on every resume, so changes made while the fragment was hidden
        // are picked up.
        refreshData();
    }

    public void refreshData() {
        if (mContext == null) return;
        // True only before the first response arrives, after which false is passed to getUserInfo.
        boolean isFreshData = mUserInfo == null;
        ApiProcessUtils api = new ApiProcessUtils();
        api.getUserInfo(mContext, this, 101, isFreshData);
    }

    @Override
    public void onGetApiData(Object data, int code) {
        ((Activity) mContext).runOnUiThread(() -> {
            lyLoading.setVisibility(View.GONE);
            mUserInfo = (UserInfo) data;
            // The second target (index 1) is used only when at least two targets exist. Its goal
            // and learned counts are stored so TargetDialog can start its picker at the saved
            // goal.
            if (mUserInfo.getTargets().size() > 1) {
                int target = mUserInfo.getTargets().get(1).getTargetNumber();
                int learned = mUserInfo.getTargets().get(1).getLearnedNumber();
                mPref.saveLearnedNumber(learned);
                mPref.saveTargetNumber(target);
                setTarget(mUserInfo.getTargets().get(1));
                tabLayout.getTabAt(1).select();
            }
            // The learning-process section is shown only when there is at least one entry.
            if (mUserInfo.getLearningProcess().size() > 0) {
                lyLearningProcess.setVisibility(View.VISIBLE);
            } else {
                lyLearningProcess.setVisibility(View.GONE);
            }
            mAdapter = new LearnProgressAdapter(mContext, mUserInfo.getLearningProcess());
            listProgress.setAdapter(mAdapter);
            // A tab's position is used directly as an index into getTargets(), so tab order must
            // match target order. With fewer than three targets, tab changes are ignored.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int i = tab.getPosition();
                    if (mUserInfo.getTargets().size() < 3) return;
                    setTarget(mUserInfo.getTargets().get(i));
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        });
    }

    /**
     * Writes one target's learned and vocabulary counts and its goal text, then derives a
     * whole-number percentage for the arc.
     */
    final void setTarget(Target mTarget) {
        int target = mTarget.getTargetNumber();
        int learn = mTarget.getLearnedNumber();
        int word = mTarget.getVocaNumber();
        txtLearnedNumber.setText(learn + "");
        txtVocaNumber.setText(word + "");
        txtTarget.setText(mContext.getResources().getString(R.string.user_info_target_txt1, String.valueOf(target)));
        // Multiplying before dividing keeps small ratios from truncating to zero. Learned 3 of
        // target 4 gives 300 / 4 = 75. Learned 9 of target 5 gives 180, which is capped to 100 on
        // the next line.
        int p = mTarget.getLearnedNumber() * 100 / target;
        setStudyProgress(p <= 100 ? p : 100);
    }


    /**
     * Ramps the arc from 0 to progress over one second. Ticks are requested every millisecond, but
     * the main looper decides how often they really arrive.
     */
    private void setStudyProgress(final int progress) {
        if (mTimer != null) mTimer.cancel();
        mTimer = new CountDownTimer(1000, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Linear in elapsed time. For progress 80 with 250 ms left, this gives 80 / 1000 ×
                // 750 = 60.
                int k = (int) (progress / 1000f * (1000 - millisUntilFinished));
                studyProgress.setProgress(k);
            }

            @Override
            public void onFinish() {
                // The last tick can land short of the goal, so the end value is set exactly here.
                studyProgress.setProgress(progress);
            }
        };

        mTimer.start();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            if (mUserInfo != null) {
                if (mUserInfo.getTargets().size() < 3) return;
                // setTarget is also called explicitly because selecting an already selected tab
                // fires onTabReselected, not onTabSelected, so the listener would not update the
                // view.
                tabLayout.getTabAt(1).select();
                setTarget(mUserInfo.getTargets().get(1));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == imvEditTarget) {
            TargetDialog dialog = new TargetDialog();
            dialog.setListener(this);
            dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
            // Together with TargetDialog's no-op back press, this leaves only the close icon or
            // save as ways to leave the dialog.
            dialog.setCancelable(false);
            // commitAllowingStateLoss lets the dialog be added even after the fragment's state was
            // saved, without throwing.
            getChildFragmentManager().beginTransaction().add(dialog, "tag").commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                CommonUtils.toastLong(mContext, mContext.getResources().getString(R.string.toast23));
            }

            @Override
            public void onCancel() {
                CommonUtils.toastShort(mContext, mContext.getResources().getString(R.string.toast14));
            }

            @Override
            public void onError(FacebookException error) {
                CommonUtils.toastLong(mContext, mContext.getResources().getString(R.string.toast24));
            }
        });
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void exitDialog() {
        ApiProcessUtils api = new ApiProcessUtils();
        api.getUserInfo(mContext, this, 101, false);
    }
}
