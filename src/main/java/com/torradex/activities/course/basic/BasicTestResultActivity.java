/*
 * Shows the outcome of a basic lesson test: it counts the vocabulary items and sentences marked as
 * understood, then drives a chain of three API calls that reuse one callback. Request 101 saves
 * the vocabulary answers, its reply starts 102 to save the sentence answers, and that reply starts
 * 103 to fetch the graded result. The loading dialog opened before 101 stays up until 103 arrives,
 * when the pass or fail title, icon, message and an animated arc percentage are shown. The finish
 * button only closes the screen.
 */
package com.torradex.activities.course.basic;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torradex.R;
import com.torradex.activities.app.BaseActivity;
import com.torradex.models.ListenPreview;
import com.torradex.models.Vocabulary;
import com.torradex.models.lesson.ResultTestLesson;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.widgets.ArcProgress;
import com.torradex.views.widgets.CustomClick;

import java.util.ArrayList;

public class BasicTestResultActivity extends BaseActivity implements OnGetApiDataListener, CustomClick.OnClickListener {
    private BasicTestResultActivity mThis;
    /**
     * Held so a new progress animation can cancel one that is still running.
     */
    private CountDownTimer mTimmer = null;
    /**
     * Shown before request 101 and dismissed only when the 103 reply comes back.
     */
    private ProgressDialog mDialog;
    private String mPostId = "";


    // POJO
    private ArrayList<Vocabulary> mListResultVocabulary;
    private ArrayList<ListenPreview> mListResultSentence;

    // UI
    private TextView txtTitle;
    private TextView txtNumberVocaUnderstand;
    private TextView txtNumberSentenceUnderstand;
    private TextView txtTotalVoca;
    private TextView txtTotalSentence;
    private TextView txtResult;
    private ImageView imvResult;
    private Button btnFinish;
    private ArcProgress resultProgress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_test_result);

        mThis = this;

        initComponents();
    }

    private void initComponents() {
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtNumberVocaUnderstand = (TextView) findViewById(R.id.txt_number_voca_understand);
        txtNumberSentenceUnderstand = (TextView) findViewById(R.id.txt_number_sentence_understand);
        txtTotalVoca = (TextView) findViewById(R.id.txt_total_voca_number);
        txtTotalSentence = (TextView) findViewById(R.id.txt_total_sentence_number);
        txtResult = (TextView) findViewById(R.id.txt_result);
        imvResult = (ImageView) findViewById(R.id.imv_result);
        resultProgress = (ArcProgress) findViewById(R.id.arc_result_progress);
        btnFinish = (Button) findViewById(R.id.btn_finish);
        CustomClick click = new CustomClick(this);
        click.setView(btnFinish);

        if (mApp.getTestLesson() != null) {
            // The post id is reused by both the vocabulary save (101) and the final result fetch
            // (103).
            mPostId = mApp.getTestLesson().getLesson().getPostId();
            mListResultVocabulary = mApp.getTestLesson().getListResultVocabulary();
            mListResultSentence = mApp.getTestLesson().getListResultSentence();
            int numberVoca = 0;
            int numberSentence = 0;

            // Counts understood items for the "n" part of the "n/total" labels, so three
            // understood out of ten shows "3" beside "/10".
            for (Vocabulary vocabulary : mListResultVocabulary) {
                if (vocabulary.isUnderStand()) {
                    numberVoca++;
                }
            }

            for (ListenPreview listenPreview : mListResultSentence) {
                if (listenPreview.isUnderStand()) {
                    numberSentence++;
                }
            }

            int totalVoca = mListResultVocabulary.size();
            int totalSentence = mListResultSentence.size();

            txtNumberVocaUnderstand.setText("" + numberVoca);
            txtNumberSentenceUnderstand.setText("" + numberSentence);
            txtTotalVoca.setText("/"+totalVoca);
            txtTotalSentence.setText("/"+totalSentence);

            // The dialog cannot be cancelled, so the user waits until the whole 101, 102, 103
            // chain has finished.
            showLoadingDialog(mThis);

            // save answer vocabulary
            ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
            apiProcessUtils.saveAnswerVocabulary(mThis, mThis, 101, mPostId, mListResultVocabulary);
        }
    }

    @Override
    public void onGetApiData(Object object, int requestCode) {
        // Wrapped in runOnUiThread so the next request and the view updates run on the main
        // thread, whichever thread delivers the reply.
        runOnUiThread(() -> {
            if (requestCode == 101) {
                // get listenId
                int listenId = mApp.getTestLesson().getListSentenceQuestion().get(0).getListenId();

                ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
                // Chained here so the sentence answers are saved only after the vocabulary save
                // has replied.
                apiProcessUtils.saveAnswerSentence(mThis, mThis, 102, listenId, mListResultSentence);
            }
            if (requestCode == 102) {
                ApiProcessUtils apiProcessUtils = new ApiProcessUtils();
                apiProcessUtils.getResultLessonTest(mThis, mThis, 103, mPostId);
            }
            if (requestCode == 103) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }

                // Only the 103 reply carries a ResultTestLesson; the 101 and 102 replies are not
                // read.
                ResultTestLesson resultTestLesson = (ResultTestLesson) object;

                if (resultTestLesson.isPass()) {
                    txtTitle.setText(getResources().getString(R.string.test_subject1_toolbar));
                    imvResult.setImageResource(R.drawable.ic_test_pass);
                } else {
                    txtTitle.setText(getResources().getString(R.string.test_subject3_toolbar));
                    imvResult.setImageResource(R.drawable.ic_test_failed);
                }

                txtResult.setText(resultTestLesson.getMessage());
                setRunProgress(resultTestLesson.getPercent());
            }
        });
    }

    private void showLoadingDialog(Context mContext) {
        mDialog = new ProgressDialog(mContext);
        mDialog.setMessage(getResources().getString(R.string.dialog_progress_content));
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Animates the arc from 0 up to number over one second, cancelling any earlier animation
     * first.
     */
    private void setRunProgress(final int number) {
        final int totalMillis = 1000;
        if (mTimmer != null) {
            mTimmer.cancel();
        }
        mTimmer = new CountDownTimer(totalMillis, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Scales elapsed time to the target: with number 80 and 250 ms left, the value is
                // 80 / 1000 * 750 = 60.
                int value = (int) (((float) number) / 1000 * (1000 - millisUntilFinished));
                resultProgress.setProgress(value);
            }

            @Override
            public void onFinish() {
                // Sets the exact target, because the last tick can land short of it.
                resultProgress.setProgress(number);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        if (v == btnFinish) {
            finish();
        }
    }
}
