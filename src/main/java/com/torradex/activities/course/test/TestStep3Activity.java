/*
 * Shows the result of the spoken test. It first sends the conversation list from the previous step
 * to the server (request 102), then averages the stored recognition stars into a percentage. It
 * sends that percentage as request 103 and displays the returned passed and suggested course
 * titles while animating the arc to the percentage. The two requests run in that order, because
 * the 103 handler needs mPercent from the 102 handler. The buttons then open either the suggested
 * course or the basic course list.
 */
package com.torradex.activities.course.test;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.activities.app.HomeActivity;
import com.torradex.activities.course.basic.BasicSubjectActivity;
import com.torradex.models.BasicSubject;
import com.torradex.models.Conversation;
import com.torradex.models.enums.LessonType;
import com.torradex.models.lesson.ResultTest;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.widgets.ArcProgress;
import com.torradex.views.widgets.CustomClick;

import java.util.ArrayList;

public class TestStep3Activity extends BaseActivity implements OnGetApiDataListener, CustomClick.OnClickListener {

    private Button btnFinish;
    private TestStep3Activity mThis;
    private ArcProgress resultProgress;
    private ProgressDialog mDialog;
    private String mPostId;
    private CountDownTimer mTimmer;
    /**
     * Written by the 102 handler and read by the 103 handler to drive the arc animation.
     */
    private int mPercent;
    private TextView txtLevel,txtOtherLevel;
    private ArrayList<Conversation> mListMessage;

    /**
     * Set only when request 103 returns; btnFinish's click reads it.
     */
    private ResultTest mResultTest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_step3);
        mThis = TestStep3Activity.this;

        mPostId=getIntent().getStringExtra("111");
        // Each conversation is expected to carry the recognition result set in
        // TestStep2VideoActivity.
        mListMessage=(ArrayList<Conversation>)getIntent().getSerializableExtra("112");

        initComponents();
    }

    private void initComponents() {
        txtLevel=findViewById(R.id.txt_level);
        txtOtherLevel=findViewById(R.id.txt_other_level);
        btnFinish = findViewById(R.id.btn_finish);
        resultProgress = findViewById(R.id.arc_result_progress);
        CustomClick customClick = new CustomClick(mThis);
        customClick.setView(btnFinish);
        customClick.setView(txtOtherLevel);

        // 102: save conversation request
        new ApiProcessUtils().saveConversation(mThis,this,102,mPostId,mListMessage);
    }

    @Override
    public void onGetApiData(Object object, int requestCode) {
        // All handling runs on the UI thread because both branches touch views or start further
        // requests from the callback.
        runOnUiThread(() -> {

            if (requestCode == 102) {
                int star =0;
                int total=0;
                // Only lines with a positive star count are averaged, on a 5-star scale, e.g.
                // stars 4, 5 and 3 give 100*12/(3*5) = 80. Integer division rounds down, and with
                // no scored lines the percentage stays 0.
                for(Conversation conversation:mListMessage){
                    if(conversation.getRegconize().getStar()>0){
                        star +=conversation.getRegconize().getStar();
                        total++;
                    }
                }
                mPercent=0;
                if(total>0){
                    mPercent=100*star/(total*5);
                }
                // 103: result test request
                new ApiProcessUtils().getResultTest(mThis,this,103,mPercent);

            }

            if(requestCode==103){
                mResultTest=(ResultTest) object;
                txtLevel.setText(mResultTest.getCoursePassedTitle());
                btnFinish.setText(getResources().getString(R.string.test_subject3_btn1,mResultTest.getCourseSuggestdTitle()));
                setRunProgress(mPercent);
            }
        });
    }
    @Override
    public void onClick(View v) {
        if (v == btnFinish && mResultTest != null) {
            BasicSubject subject = new BasicSubject(mResultTest.getCourseSuggestdId(),
                    mResultTest.getCourseSuggestdTitle(),
                    LessonType.BASIC);
            // Starts the suggested course returned by request 103 as a basic lesson.
            CommonUtils.startLesson(mThis, HomeActivity.class, subject);
        }
        if(v==txtOtherLevel){
            // Opens the basic course list and closes this screen.
            Intent intent=new Intent(mThis, BasicSubjectActivity.class);
            intent.putExtra("111", LessonType.BASIC);
            startActivity(intent);
            finish();
        }
    }


    private void showLoadingDialog(Context context) {
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(getResources().getString(R.string.dialog_progress_content));
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Cancels any earlier animation, then moves the arc linearly over one second, e.g. value 80 at
     * 500 ms elapsed shows 40. onFinish sets the exact value, because ticks need not land on the
     * final millisecond.
     */
    private void setRunProgress(int value) {
        if (mTimmer != null) {
            mTimmer.cancel();
        }

        mTimmer = new CountDownTimer(1000, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                long sub = 1000 - millisUntilFinished;
                int progress = (int) ((float) value / (float) 1000 * (float) sub);
                resultProgress.setProgress(progress);
            }

            @Override
            public void onFinish() {
                resultProgress.setProgress(value);
            }
        }.start();

    }
}
