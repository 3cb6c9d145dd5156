/*
 * Shows an overview of one course before its lessons open: a backdrop image, a description, the
 * average and individual ratings, a price and goals. On creation it lays out the views, reads the
 * subject and a target screen class from the intent, and requests the overview under request code
 * 101. The API result arrives in onGetApiData, which fills the views on the UI thread. Leaving
 * through goToSubject, or through a 301 result for request 101, records the course as overviewed,
 * opens the lesson screen and closes this one.
 */
package com.torradex.activities.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.models.BasicSubject;
import com.torradex.models.OverViewSubject;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.utils.SharePreference;
import com.torradex.views.adapters.unuse.RatingAdapter;
import com.torradex.views.listeners.AppBarStateChangeListener;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.widgets.SubjectGoalView;
import com.torradex.views.widgets.textview.JustifyTextView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.makeramen.roundedimageview.RoundedImageView;

public class OverViewSubjectActivity extends BaseActivity implements OnGetApiDataListener {
    private Toolbar toolbar;
    private RoundedImageView imvBackDrop;
    private JustifyTextView txtDescription;
    private TextView txtSeeMore;
    private RecyclerView listRating;
    private RatingBar rbAverageRating;
    private TextView txtCost, txtCostSale;
    private AppBarLayout appBarLayout;

    private Context mThis;
    /**
     * Subject passed under intent key "111". It must be a BasicSubject, since it is cast to one
     * for its id and title, and it is forwarded as is to the lesson screen.
     */
    private Object mExtra;
    /**
     * Screen class passed under key "112" that CommonUtils.startLesson opens when the user
     * proceeds.
     */
    private Class<?> mCls;
    private int mCourseId;
    private SubjectGoalView layoutGoal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overview_subject);
        mThis = this;
        initComponents();

    }

    private void initComponents() {
        toolbar = findViewById(R.id.toolbar);
        imvBackDrop = findViewById(R.id.imv_backdrop);
        txtDescription = findViewById(R.id.txt_description);
        txtSeeMore = findViewById(R.id.txt_see_more);
        listRating = findViewById(R.id.list_rating);
        rbAverageRating = findViewById(R.id.rb_average_rating);
        txtCost = findViewById(R.id.txt_cost);
        txtCostSale = findViewById(R.id.txt_cost_sale);
        appBarLayout = findViewById(R.id.appbar);

        // Keeps the backdrop at a 3:2 ratio, for example 1080 px wide and 720 px high on a 1080 px
        // screen.
        CollapsingToolbarLayout.LayoutParams params = new CollapsingToolbarLayout.LayoutParams(mApp.getWidthScreen(), mApp.getWidthScreen() * 2 / 3);
        imvBackDrop.setLayoutParams(params);
        // Strikes through txtCost so it reads as the price before the sale price in txtCostSale.
        txtCost.setPaintFlags(txtCost.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // Expanded uses the black_tran_0 colour over the image, collapsed uses the primary
                // colour, and in-between states keep whichever colour was last set.
                switch (state) {
                    case EXPANDED:
                        toolbar.setBackgroundColor(ContextCompat.getColor(mThis, R.color.black_tran_0));
                        break;
                    case COLLAPSED:
                        toolbar.setBackgroundColor(ContextCompat.getColor(mThis, R.color.colorPrimary));
                        break;
                    default:
                        break;
                }
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        listRating.setNestedScrollingEnabled(false);
        listRating.setLayoutManager(manager);

        mExtra = getIntent().getSerializableExtra("111");
        mCls = (Class<?>) getIntent().getSerializableExtra("112");

        // The course id feeds both the overview request and the preference saved in toSubject.
        mCourseId = ((BasicSubject) mExtra).getCourseId();

        toolbar.setTitle(((BasicSubject) mExtra).getTitle());
        toolbar.setNavigationOnClickListener(view -> finish());

        // Request code 101 routes the answer to the matching branch in onGetApiData.
        new ApiProcessUtils().getOverViewSubject(this, this, 101, mCourseId, true);
    }

    public void goToSubject(View view) {
        toSubject();
    }

    public void toSubject() {
        // Saves this course id through saveShowOverview before the lesson opens, then finishes so
        // that back does not return here.
        new SharePreference(mThis).saveShowOverview(mCourseId);
        CommonUtils.startLesson(mThis, mCls, mExtra);
        finish();
    }

    public void goToBilling(View view) {
        CommonUtils.startBillingActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of 301 for request 101 follows the same path as tapping the go-to-subject
        // button.
        if (requestCode == 101 && resultCode == 301) {
            toSubject();
        }
    }

    @Override
    public void onGetApiData(Object object, int requestCode) {
        if (requestCode == 101) {
            OverViewSubject overViewSubject = (OverViewSubject) object;
            if (overViewSubject == null) return;
            // Views are touched only inside runOnUiThread, so the callback may arrive on any
            // thread.
            runOnUiThread(() -> {
                CommonUtils.imageLoader(imvBackDrop, overViewSubject.getImageUrl());

                // Divides the stored average by 20, so for example 80 becomes four stars.
                rbAverageRating.setRating(overViewSubject.getRatingAverage() / 20);
                CommonUtils.dimensionScreen((Activity) mThis);

                // Estimates characters per line as the usable width divided by one 14sp glyph. For
                // example, (1080 − 60) / 42 gives 24.
                int numberOfWord = ((mApp.getWidthScreen() - CommonUtils.convertDpToPx(20, mThis)) / CommonUtils.convertSpToPx(14, mThis));

                // Show roughly six lines of the description until "see more" is tapped
                if (overViewSubject.getDescription().length() / numberOfWord > 6) {
                    // Integer division means truncation starts only at seven lines' worth. For
                    // example, with 24 per line, 168 characters or more are cut to 144, so the
                    // substring always stays within the text.
                    txtDescription.setText(overViewSubject.getDescription().substring(0, numberOfWord * 6));
                    txtSeeMore.setVisibility(View.VISIBLE);
                    txtSeeMore.setOnClickListener(view -> {
                        txtDescription.setText(overViewSubject.getDescription());
                        txtSeeMore.setVisibility(View.GONE);
                    });
                } else {
                    txtSeeMore.setVisibility(View.GONE);
                    txtDescription.setText(overViewSubject.getDescription());
                }

                RatingAdapter adapter = new RatingAdapter(mThis, overViewSubject.getRatings());
                listRating.setAdapter(adapter);

                layoutGoal = findViewById(R.id.layout_goals);

                // Goals are bound only after the response arrives, through the SubjectGoalView
                // found here.
                layoutGoal.setGoals(overViewSubject.getTargets());
            });
        }
    }
}
