/*
 * Picture-description screen built on BaseToeicFragment. It hides the sentence view, always shows
 * the picture and scrolls to the bottom whenever it resumes. The player is paused when the
 * fragment pauses and cleared when it is destroyed, and a denied permission for request code 1 is
 * reported with a toast.
 */
package com.torradex.fragments.skills.toeic;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.torradex.R;
import com.torradex.models.toeic.Toeic;
import com.torradex.utils.CommonUtils;

public class LookPictureListenDescriptionFragment extends BaseToeicFragment {


    public static LookPictureListenDescriptionFragment newInstance(Toeic toeic) {
        LookPictureListenDescriptionFragment fragment = new LookPictureListenDescriptionFragment();
        Bundle args = new Bundle();
        args.putSerializable("111", toeic);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void handleView(View view) {
        txtSentence.setVisibility(View.GONE);
        // Forced visible even when initComponents hid it because the image URL was missing.
        imgExam.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1: {
                if (requestCode == 1) {
                    // Returns at the first non-granted entry so the toast shows once; an empty
                    // result array shows nothing.
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            CommonUtils.toastLong(mContext, mContext.getResources().getString(R.string.toast1));
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (scrollView != null) {
            // Posted so the scroll runs after the view's pending layout; super.onResume has
            // already scheduled audio playback.
            scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
        }
    }

    @Override
    public void onPause() {
        // super.onPause first removes the pending playback post and stops the player, and
        // pauseAudio is then applied as well.
        super.onPause();
        if (mediaPlayerLayout != null) {
            mediaPlayerLayout.pauseAudio();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayerLayout != null) {
            mediaPlayerLayout.clearAudio();
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_toeic_type_complex;
    }

}
