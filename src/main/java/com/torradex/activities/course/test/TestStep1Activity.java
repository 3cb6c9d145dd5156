/*
 * Entry screen of the test flow. Start requests the test lesson and, when it returns, opens
 * DowloadAudioActivity in TEST_LEVEL mode. Skip, or an empty answer, sends the user to the home
 * screen instead. Both buttons are wired through CustomClick, and the API answer comes back
 * through onGetApiData with request code 101.
 */
package com.torradex.activities.course.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.activities.skills.DowloadAudioActivity;
import com.torradex.models.enums.DowloadType;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.widgets.CustomClick;

public class TestStep1Activity extends BaseActivity implements CustomClick.OnClickListener, OnGetApiDataListener {

    private TestStep1Activity mThis;
    private Button btnStart;
    private TextView btnSkip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_step1);
        mThis = this;
        initComponents();
    }

    private void initComponents() {
        btnStart = findViewById(R.id.btn_start);
        btnSkip = findViewById(R.id.btn_skip);

        CustomClick mClick = new CustomClick(this);
        mClick.setView(btnStart);
        mClick.setView(btnSkip);
    }

    @Override
    public void onClick(View v) {
        if (v == btnStart) {
            new ApiProcessUtils().getTestLesson(mThis, mThis, 101);
        }
        if (v == btnSkip) {
            CommonUtils.startHomeActivity(mThis);
        }
    }

    @Override
    public void onGetApiData(Object result, int requestCode) {
        // The whole check runs on the UI thread because it may start another activity.
        runOnUiThread(() -> {
            if (requestCode == 101) {
                // A non-null result is cast to String and passed on under "111", with the download
                // type under "999". A null result falls back to the home screen.
                if (result != null) {
                    Intent intent = new Intent(mThis, DowloadAudioActivity.class);
                    intent.putExtra("999", DowloadType.TEST_LEVEL);
                    intent.putExtra("111", (String) result);
                    startActivity(intent);
                } else {
                    CommonUtils.startHomeActivity(mThis);
                }
            }
        });
    }
}
