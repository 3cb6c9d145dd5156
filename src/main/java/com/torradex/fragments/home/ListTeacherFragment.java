/*
 * Shows the teacher list fetched from the server, keeps each teacher's online flag current from
 * Stringee presence events, and runs the video-call flow. onCall stores the chosen teacher in
 * mTeacher, then checks camera/audio permission and overlay permission. It then queries the
 * teacher's status (API request 101) and, if the teacher is online, opens OutgoingCallActivity
 * (activity request 102); a successful result shows RatingDialog. API results come back through
 * onGetApiData keyed by request codes 101–104, while onActivityResult handles activity codes 2,
 * 101 and 102. The list instance shared with the adapter is only ever cleared and refilled, never
 * replaced.
 */
package com.torradex.fragments.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torradex.R;
import com.torradex.activities.app.UILApplication;
import com.torradex.activities.stringee.OutgoingCallActivity;
import com.torradex.activities.stringee.TeacherDetailActivity;
import com.torradex.models.stringee.Teacher;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.PermissionUtils;
import com.torradex.views.adapters.webrtc.ListTeacherAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.services.StringeeClientHelper;
import com.torradex.views.widgets.CustomClick;
import com.torradex.views.widgets.dialog.FilterTeacherDialog;
import com.torradex.views.widgets.dialog.RatingDialog;
import com.torradex.views.widgets.recyclerview.MarginDividerItemDecoration;
import com.torradex.views.widgets.recyclerview.WrapContentLinearLayoutManager;
import com.stringee.StringeeClient;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ListTeacherFragment extends Fragment implements OnGetApiDataListener, ListTeacherAdapter.TeacherListCallback, CustomClick.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, StringeeClientHelper.StringeeClientListener {

    private Context mContext;
    private UILApplication mApp;
    private FrameLayout lyLoading;
    private TextView txtUpdate, txtCoins;
    private RecyclerView rvMyVocal;
    private SwipeRefreshLayout refreshLayout;
    private ListTeacherFragment mThis;
    /**
     * Passed by reference to ListTeacherAdapter, so every change here must be followed by an
     * adapter notify call for the rows to update.
     */
    private ArrayList<Teacher> mListTeacher = new ArrayList<>();
    private FrameLayout lyAddCoins;
    private StringeeClientHelper stringeeClient;
    private WrapContentLinearLayoutManager mLayoutManager;
    private ListTeacherAdapter mListTeacherAdapter;
    /**
     * Teacher chosen in onCall; it must stay set across the permission prompt and settings round
     * trip, because checkDrawOverlayPermission and call() read it later.
     */
    private Teacher mTeacher;
    private ImageView imgFilter;

    public static ListTeacherFragment newInstance() {
        ListTeacherFragment fragment = new ListTeacherFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context and application are captured once here, so the fragment must be attached to an
        // activity at this point; refreshData returns early while mContext is still null.
        mContext = getActivity();
        mApp = (UILApplication) mContext.getApplicationContext();
        mThis = this;

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_list_teacher, container, false);
        initComponent(view);
        initAndConnectStringee();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list is fetched again after returning from a call,
        // billing or detail screen.
        refreshData();
    }

    public void refreshData() {
        if (mContext == null) return;
        lyLoading.setVisibility(View.VISIBLE);
        // Request code 102 routes the result to the list branch of onGetApiData, which hides
        // lyLoading again.
        new ApiProcessUtils().getTeacher(mContext, this, 102, 1);
    }

    private void initComponent(View view) {
        lyLoading = view.findViewById(R.id.ly_loading);
        rvMyVocal = view.findViewById(R.id.rv_new_word);
        lyAddCoins = view.findViewById(R.id.ly_add_coins);
        refreshLayout = view.findViewById(R.id.ly_swipe_refresh);
        imgFilter = view.findViewById(R.id.img_filter);
        txtCoins = view.findViewById(R.id.txt_coins);
        txtUpdate = view.findViewById(R.id.txt_update);
        refreshLayout.setOnRefreshListener(this);
        CustomClick mClick = new CustomClick(this);
        mClick.setView(imgFilter);
        mClick.setView(lyAddCoins);
        // Coins come from the cached profile here and are refreshed later by the request-104
        // branch of onGetApiData.
        if (mApp.getProfile() != null)
            txtCoins.setText(mApp.getProfile().getCoins());

        mLayoutManager = new WrapContentLinearLayoutManager(mContext);
        MarginDividerItemDecoration dividerItemDecoration = new MarginDividerItemDecoration(mContext);
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation_fall_down);
        rvMyVocal.setLayoutManager(mLayoutManager);
        ((SimpleItemAnimator) rvMyVocal.getItemAnimator()).setSupportsChangeAnimations(false);
        rvMyVocal.addItemDecoration(dividerItemDecoration);
        rvMyVocal.setLayoutAnimation(animation);
        rvMyVocal.setItemAnimator(null);
        // The adapter receives this fragment as its TeacherListCallback, which drives onCall,
        // onTeacherDetail and onExpand.
        mListTeacherAdapter = new ListTeacherAdapter(mContext, this, mListTeacher, rvMyVocal);
        rvMyVocal.setAdapter(mListTeacherAdapter);
        // Attached after the adapter so scrolling can clear the skill flag on rows that leave the
        // screen.
        rvMyVocal.addOnScrollListener(onScrollListener);

    }

    public void initAndConnectStringee() {
        // The helper reports presence and token events back through the StringeeClientListener
        // methods of this fragment.
        stringeeClient = new StringeeClientHelper(getActivity(), this);
        stringeeClient.connect();
    }

    private void call() {
        // Without a connected session no call screen is opened; only a toast is shown.
        if (stringeeClient.isConnected()) {
            Intent intent = new Intent(mContext, OutgoingCallActivity.class);
            intent.putExtra("from", mApp.getClient().getUserId());
            // The hash id is the same identifier that onUserChangeStatus matches against presence
            // events.
            intent.putExtra("to", mTeacher != null ? mTeacher.getHashId() : 0);
            intent.putExtra("teacher_name", mTeacher != null ? mTeacher.getName() : 0);
            intent.putExtra("is_video_call", true);
            // Request code 102 lets onActivityResult recognise the end of the call and show the
            // rating dialog.
            mThis.startActivityForResult(intent, 102);
        } else {
            Toast.makeText(mContext, "Stringee session not connected", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onGetApiData(Object data, int req) {
        ((Activity) mContext).runOnUiThread(() -> {
            if (req == 101) {
                // Request 101 returns a Boolean online status; an offline teacher gets no call and
                // no message.
                boolean isOnline = (boolean) data;
                if (isOnline) {
                    call();
                }
            }
            if (req == 102) {
                lyLoading.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                // Clearing and refilling keeps the same list instance the adapter holds, so
                // notifyDataSetChanged sees the new rows.
                mListTeacher.clear();
                mListTeacher.addAll(((ArrayList<Teacher>) data));
                // refreshList also resets the adapter's paging, so later pages load again.
                mListTeacherAdapter.refreshList(mListTeacher);
                // An empty result shows txtUpdate in place of the list.
                if (mListTeacher.size() < 1) {
                    txtUpdate.setVisibility(View.VISIBLE);
                } else {
                    txtUpdate.setVisibility(View.GONE);
                }
            }
            if (req == 103) {
                String url = (String) data;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The billing page uses activity request 101, so returning from it reloads the
                // profile and updates the coins label.
                mThis.startActivityForResult(intent, 101);
            }
            if (req == 104) {
                // check coins
                if (mApp.getProfile() != null)
                    txtCoins.setText(mApp.getProfile().getCoins());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // refresh coins
        if (requestCode == 101) {
            // Profile reload with request 104 ends in the coins branch of onGetApiData.
            new ApiProcessUtils().getProfile(mContext, mThis, 104, true);
        }
        // show dialog rating for teacher after call success
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            // Only a RESULT_OK return shows the dialog; the three extras are forwarded to
            // RatingDialog under the same keys.
            showDialogRating(data.getExtras().getString("call bundle"),
                    data.getExtras().getString("time call bundle"),
                    data.getExtras().getString("name call bundle")
            );
        }

        // Request 2 is the return from the overlay settings screen; the call flow continues only
        // if permission was actually granted.
        if (requestCode == PermissionUtils.REQUEST_PERMISSION_OVERLAY_PERMISSION) {
            if (PermissionUtils.hasDrawOverlayPermission((Activity) mContext)) {
                new ApiProcessUtils().checkTeacherStatus(mContext, mThis, 101, mTeacher.getId());
            }
        }

    }

    private void showDialogRating(String idCall, String timeCall, String nameBundle) {
        RatingDialog dialog = new RatingDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        dialog.setCancelable(false);
        Bundle bundle = new Bundle();
        bundle.putString("call bundle", idCall);
        bundle.putString("time call bundle", timeCall);
        bundle.putString("name call bundle", nameBundle);
        dialog.setArguments(bundle);
        // commitAllowingStateLoss lets the dialog be added from onActivityResult even after the
        // activity state was saved, accepting that it is not restored.
        getActivity().getSupportFragmentManager().beginTransaction().add(dialog, "tag").commitAllowingStateLoss();
    }

    public void showDialogFilterTeacher() {
        FilterTeacherDialog dialog = new FilterTeacherDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        dialog.setCancelable(false);
        // Shown non-cancelable, so it can only be dismissed by the dialog's own controls.
        getActivity().getSupportFragmentManager().beginTransaction().add(dialog, "tag").commitAllowingStateLoss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Check permission
        if (requestCode == PermissionUtils.REQUEST_PERMISSIONS) {
            if (requestCode == PermissionUtils.REQUEST_PERMISSIONS) {
                // Any denied permission shows a toast and stops the call flow; only when none are
                // denied does it move on to the overlay check.
                for (int i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        CommonUtils.toastLong(mContext, mContext.getResources().getString(R.string.toast1));
                        return;
                    }
                }
                checkDrawOverlayPermission();
            }
        }
    }

    private void checkDrawOverlayPermission() {
        // With overlay permission, the teacher status is queried (request 101). Otherwise system
        // settings open with request 2, and the flow resumes in onActivityResult.
        if (PermissionUtils.hasDrawOverlayPermission((Activity) mContext)) {
            new ApiProcessUtils().checkTeacherStatus(mContext, mThis, 101, mTeacher.getId());
        } else {
            Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
            mThis.startActivityForResult(myIntent, PermissionUtils.REQUEST_PERMISSION_OVERLAY_PERMISSION);
        }
    }

    @Override
    public void onRefresh() {
        // Uses the same request 102 as refreshData; txtUpdate is hidden until the result decides
        // whether the list is empty.
        lyLoading.setVisibility(View.VISIBLE);
        txtUpdate.setVisibility(View.GONE);
        new ApiProcessUtils().getTeacher(mContext, this, 102, 1);
    }

    @Override
    public void onCall(int index) {
        // Stored before the permission checks because those may finish asynchronously and later
        // steps need the teacher.
        mTeacher = mListTeacher.get(index);
        // CALL
        if (PermissionUtils.checkAndRequestAudioAndCameraPermissions((Activity) mContext,
                mContext.getResources().getString(R.string.cm_permission_camera))) {
            checkDrawOverlayPermission();
        }
    }

    @Override
    public void onTeacherDetail(Teacher t) {
        Intent intent = new Intent(mContext, TeacherDetailActivity.class);
        // The detail screen receives the teacher id under the "call bundle" key.
        intent.putExtra("call bundle", t.getId());
        startActivity(intent);
    }

    @Override
    public void onExpand(int position, boolean isExpand) {
        // Scrolls the expanded row to the top so its expanded content is visible; collapsing does
        // not scroll.
        if (isExpand)
            mLayoutManager.scrollToPositionWithOffset(position, 0);
    }

    @Override
    public void onClick(View v) {
        if (v == imgFilter) {
            showDialogFilterTeacher();
        }
        if (v == lyAddCoins) {
            // Request 103 returns a billing URL for coin purchase, which onGetApiData opens.
            new ApiProcessUtils().getBillingUrl(mContext, mThis, 103, 0, "COIN");
        }
    }

    @Override
    public void onRequestNewToken(StringeeClient stringeeClient) {

    }

    @Override
    public void onUserChangeStatus(String from, JSONObject objectChangeStatus) throws JSONException {
        Log.e("Change_status", objectChangeStatus.toString());
        // The "message" field holds a second JSON document as a string, so it is parsed again.
        // newValue 1 sets the teacher offline and any other value sets it online; for example,
        // newValue 0 gives setOnline(true).
        JSONObject object = new JSONObject(objectChangeStatus.getString("message"));
        String id = object.getString("userId");
        int newValue = object.getInt("newValue");
        boolean status = newValue != 1;
        // Only the first teacher whose hash id matches is updated, and only that row is redrawn,
        // on the UI thread: topic messages arrive on the calling SDK's socket thread.
        ((Activity) mContext).runOnUiThread(() -> {
            for (int i = 0; i < mListTeacher.size(); i++) {
                if (mListTeacher.get(i).getHashId().equals(id)) {
                    mListTeacher.get(i).setOnline(status);
                    mListTeacherAdapter.notifyItemChanged(i);
                    return;
                }
            }
        });
    }

    @Override
    public void onCustomMessage(String from, JSONObject objectCustomMessage) {

    }

    // resets the skill state of teachers scrolled out of view
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // getChildCount is the number of attached rows and lastItemPosition actually holds the
            // first visible position. For example, first 5 with 4 children gives maxPosition 9, so
            // every index below 5 or above 9 has its skill flag reset.
            int childPosition = mLayoutManager.getChildCount();
            int lastItemPosition = mLayoutManager.findFirstVisibleItemPosition();
            int maxPosition = childPosition + lastItemPosition;
            if (mListTeacher.size() > 0) {
                for (int i = 0; i < mListTeacher.size(); i++) {
                    if (i < lastItemPosition || i > maxPosition) {
                        if (mListTeacher.get(i) != null)
                            mListTeacher.get(i).setInitSkill(false);
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };
}
