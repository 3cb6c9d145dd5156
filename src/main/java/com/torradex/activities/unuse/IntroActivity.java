/*
 * Intro screen that shows the signed-in user's avatar above a looping horizontal pager of four
 * fixed course cards. The AudioPlayerManager listener callbacks are implemented but do nothing.
 */
package com.torradex.activities.unuse;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.models.Advance;
import com.torradex.utils.CommonUtils;
import com.torradex.views.adapters.unuse.HomePagerAdapter;
import com.torradex.views.widgets.mediaplayer.AudioPlayerManager;
import com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager;

import java.util.ArrayList;

public class IntroActivity extends BaseActivity implements AudioPlayerManager.AudioPlayManagerListener {
    private Context mContext;
    private ArrayList<Advance> mAdvances = new ArrayList<>();
    private ImageView imvUser;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        mContext = this;
        progressBar = findViewById(R.id.progress_bar);
        imvUser = findViewById(R.id.imv_user);
        // The progress bar is hidden from the start, and nothing else on this screen shows it.
        progressBar.setVisibility(View.GONE);
        // The avatar loads only when a profile exists; otherwise imv_user keeps whatever the
        // layout gives it.
        if (mApp.getProfile() != null) {
            CommonUtils.loadImagePicasso(this, imvUser, mApp.getProfile().getAvatarUrl());
        }

        HorizontalInfiniteCycleViewPager hicvp = findViewById(R.id.hicvp);
        mAdvances.add(new Advance(1, "Tiếng Anh\ncơ bản", "Khóa học căn bản dành cho những người mất gốc hoặc mới bắt đầu học tiếng Anh.", "drawable://2131689474"));
        mAdvances.add(new Advance(2, "Kỹ năng\nchuyên sâu", "Chuyên sâu các kỹ năng: từ vựng, ngữ pháp, nghe, nói, đọc và viết trong Tiếng Anh.", "drawable://2131689476"));
        mAdvances.add(new Advance(3, "Tiếng Anh\nchuyên ngành", "Các khóa học tiếng Anh chuyên ngành công nghệ thông tin, kinh tế, thương mại,...", "drawable://2131689472"));
        mAdvances.add(new Advance(4, "Vui học\ntiếng anh", "Học tiếng Anh qua bản tin, các bài hát và bộ phim nổi tiếng.", "drawable://2131689477"));
        hicvp.setAdapter(new HomePagerAdapter(this, mAdvances));
    }

    /**
     * All four audio callbacks are empty, so position changes and start, end or reset events have
     * no effect on this screen.
     */
    @Override
    public void onPositionChange(long position) {

    }

    @Override
    public void onStartVideo() {

    }

    @Override
    public void onEndVideo() {

    }

    @Override
    public void onResetVideo() {

    }
}
