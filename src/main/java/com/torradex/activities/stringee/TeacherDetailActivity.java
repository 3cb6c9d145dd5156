/*
 * Shows one teacher's details. It reads the teacher id from the launching intent and asks
 * ApiProcessUtils for the details under request code 101. When the callback arrives, it fills in
 * the name, rating, introduction and avatar, then builds a two-tab pager whose fragments both
 * receive the loaded TeacherDetails. A separate activity result with code 102 and RESULT_OK opens
 * a rating dialog that the user cannot cancel.
 */
package com.torradex.activities.stringee;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.fragments.stringee.CommentTeacherFragment;
import com.torradex.fragments.stringee.ProfileTeacherFragment;
import com.torradex.models.stringee.TeacherDetails;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.adapters.viewpager.ViewPagerAdapter;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.widgets.dialog.RatingDialog;
import com.torradex.views.widgets.toolbar.CollapsingImageBehavior;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

public class TeacherDetailActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener, OnGetApiDataListener {
    /**
     * Holds this activity so it can be passed both as the context and as the OnGetApiDataListener
     * for the API call.
     */
    private TeacherDetailActivity mThis;
    private static final int ALPHA_ANIMATIONS_DURATION = 200;
    private static final float PERCENTAGE_TO_HIDE_TITLE_DETAILS = 0.3F;
    private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.9F;
    private AppBarLayout appbar;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView textviewTitle;
    private RoundedImageView avatar;
    CircleImageView imgAvatar;
    private ViewPagerAdapter mAdapter;
    /**
     * Stays null if the launching intent lacks the "call bundle" extra, and is passed to the
     * request as is.
     */
    private String teacherId;
    private CommentTeacherFragment commentTeacherFragment;
    private ProfileTeacherFragment profileTeacherFragment;
    /**
     * Assigned only in the request-101 callback, and then handed to both pager fragments through
     * their arguments.
     */
    private TeacherDetails teacherDetails;
    private RatingBar ratingBar;
    private TextView txtTeacherName;
    private TextView txtTeacherIntroduce;
    private Target avatarTarget;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_detail);
        mThis = this;
        initComponent();
    }

    private void initComponent() {
        appbar = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.toolbar);
        imgAvatar = findViewById(R.id.avatar);
        txtTeacherIntroduce = findViewById(R.id.txt_introduce);
        txtTeacherName = findViewById(R.id.txt_name);
        ratingBar = findViewById(R.id.rating_bar);
        // setSupportActionBar must run before the getSupportActionBar calls below, or they would
        // have no action bar to configure.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewPager = findViewById(R.id.lists_pager);
        tabLayout = findViewById(R.id.tabs);
        // Tabs are linked before any adapter exists; they fill in once setupViewPager assigns the
        // adapter after the data arrives.
        tabLayout.setupWithViewPager(viewPager);
        toolbar.setTitle("");
        appbar.addOnOffsetChangedListener(this);
        teacherId = getIntent().getStringExtra("call bundle");
        ApiProcessUtils utils = new ApiProcessUtils();
        // The activity is both the context and the listener, so the result comes back through
        // onGetApiData with request code 101.
        utils.getTeacherDetails(mThis, mThis, 101, teacherId);
    }

    @Override
    public void onGetApiData(Object o, int requestCode) {
        // All view updates are posted to the UI thread, because the callback may arrive on
        // whatever thread ApiProcessUtils uses.
        runOnUiThread(() ->{
            if(requestCode == 101) {
                teacherDetails = (TeacherDetails) o;
                txtTeacherName.setText(teacherDetails.getName());
                // The cast assumes the name text's parent is a CoordinatorLayout; the new behavior
                // ties the name view to the circle_collapsed_text view as the app bar scrolls.
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) txtTeacherName.getLayoutParams();
                layoutParams.setBehavior(new CollapsingImageBehavior(this, R.id.circle_collapsed_text));
                ratingBar.setRating(teacherDetails.getRating());
                txtTeacherIntroduce.setText(teacherDetails.getDescription());
                // The loaded bitmap goes to the anonymous Target, which sets it on imgAvatar; the
                // failure and prepare callbacks do nothing, so imgAvatar keeps its current image
                // in those cases.
                Picasso.get().load(teacherDetails.getAvatarUrl()).placeholder(R.drawable.bg_btn).into(avatarTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmapImage, Picasso.LoadedFrom from) {
                        imgAvatar.setImageBitmap(bitmapImage);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
            }
            // The pager is built only after the response, so the fragment arguments carry the
            // loaded details; this runs for every request code, not just 101.
            setupViewPager(viewPager);
        });
    }

    /**
     * The toolbar's up arrow arrives as android.R.id.home and simply finishes the activity; any
     * other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each call creates a new adapter and new fragments. Both fragments share one Bundle instance,
     * which holds the details under "network bundle".
     */
    private void setupViewPager(ViewPager viewPager) {
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        profileTeacherFragment = new ProfileTeacherFragment();
        commentTeacherFragment = new CommentTeacherFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("network bundle", teacherDetails);
        commentTeacherFragment.setArguments(bundle);
        profileTeacherFragment.setArguments(bundle);
        // The order of addFrag sets the tab order: the profile tab first, then the comments tab,
        // each with the title given here.
        mAdapter.addFrag(profileTeacherFragment, "Hồ sơ");
        mAdapter.addFrag(commentTeacherFragment, "Đánh giá");
        viewPager.setAdapter(mAdapter);
    }

    /**
     * For request code 1, the first denied result shows the toast1 string as a long toast and
     * stops. If every permission is granted, nothing more happens here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (requestCode == 1) {
                for (int grant : grantResults) {
                    if (grant != PackageManager.PERMISSION_GRANTED) {
                        CommonUtils.toastLong(mThis, getResources().getString(R.string.toast1));
                        return;
                    }
                }
            }
        }
    }

    /**
     * Only request 102 with RESULT_OK opens the rating dialog; any other result is passed to the
     * superclass and otherwise ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 102){
            if(resultCode == RESULT_OK){
                showDialogRating();
            }
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch. commitAllowingStateLoss lets the
     * add go through even when called from onActivityResult after the state was saved, at the cost
     * of the dialog possibly not being restored.
     */
    private void showDialogRating(){
        RatingDialog ratingDialog = new RatingDialog();
        ratingDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        ratingDialog.setCancelable(false);
        getSupportFragmentManager().beginTransaction().add(ratingDialog,"tag").commitAllowingStateLoss();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
    }
}
