/*
 * Builds a word-sorting exercise for one vocabulary item. Each choice becomes a tappable tile in a
 * flow layout, and the result row gets one underlined slot per choice. Tapping a tile hides it,
 * records its index and writes its text into the next empty slot, appending the text to
 * answerWord; the close button undoes the latest pick. The size of ordinarily always equals the
 * number of filled slots, and that count decides where the next text goes and which slot is
 * undone. When the last slot fills, the host is asked to show its check button, and isRight
 * compares answerWord with the word.
 */
package com.torradex.fragments.skills.vocabulary;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torradex.R;
import com.torradex.activities.skills.vocabulary.PracticeVocabularyActivity;
import com.torradex.models.question.VocabularyQuestion;
import com.torradex.utils.CommonProcessUtils;
import com.torradex.utils.CommonUtils;
import com.torradex.views.listeners.OnShowBtnCheckListener;
import com.torradex.views.threads.MediaPlayerAsynTask;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;

public class PracticeSeeAndSortFragment extends Fragment {

    private VocabularyQuestion mQuestion;
    private Context mContext;
    private OnShowBtnCheckListener mListener;

    private FlowLayout layoutCandidate;
    private MediaPlayerAsynTask mPlayer;
    private LinearLayout layoutSort;
    private TextView txtTitle;
    private TextView txtVi;
    private HorizontalScrollView scrollView;

    // danh sách button nằm ở vùng dữ liệu hiện thị để lựa chọn
    private ArrayList<TextView> arrayButtonAnswer = new ArrayList<>();

    // danh sách tất cả button lựa chọn, theo thứ tự ban đầu
    private ArrayList<TextView> listButton = new ArrayList<>();

    // danh sách thứ tự của các button đã được xét đến
    private ArrayList<Integer> ordinarily = new ArrayList<>();

    // danh sách layout các ô đáp án
    private ArrayList<RelativeLayout> listResult = new ArrayList<>();

    /**
     * The picked texts joined in slot order; isRight compares this with the vocabulary word.
     */
    private String answerWord = "";

    private ImageView imgClose;

    public PracticeSeeAndSortFragment() {

        // Required empty public constructor
    }

    public static PracticeSeeAndSortFragment newInstance(VocabularyQuestion objects) {
        PracticeSeeAndSortFragment fragment = new PracticeSeeAndSortFragment();
        Bundle agrs = new Bundle();
        agrs.putSerializable("111", objects);
        fragment.setArguments(agrs);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mQuestion = (VocabularyQuestion) getArguments().getSerializable("111");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be PracticeVocabularyActivity; any other context throws
        // ClassCastException.
        mListener = (PracticeVocabularyActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext is set here rather than in onCreate, so it is only available from view creation
        // onward.
        mContext = this.getActivity();
        // Inflate the layout for this fragment
        View mContentView = inflater.inflate(R.layout.fragment_word_practice_see_and_sort, container, false);
        initComponents(mContentView);
        return mContentView;
    }

    private void initComponents(View mContentView) {
        // ánh xạ
        layoutSort = (LinearLayout) mContentView.findViewById(R.id.layout_sort); // khung vùng kết quả
        layoutCandidate = (FlowLayout) mContentView.findViewById(R.id.layout_candidate); // khung vùng dự kiến
        txtTitle = mContentView.findViewById(R.id.txt_title);
        txtVi = mContentView.findViewById(R.id.txt_vi);
        imgClose = mContentView.findViewById(R.id.img_close);
        scrollView = (HorizontalScrollView) mContentView.findViewById(R.id.layout_scroll_sort);
        //
        txtVi.setText(mQuestion.getVocabulary().getMean());
        txtTitle.setText(mQuestion.getTitle());

        // thiết lập sự kiện onclick
        imgClose.setOnClickListener(view -> removeTextFromResult());
        setupViewSortQuestion(); // xây dựng chức năng sắp xếp
        setupResultView(); // thiêt lập bố cục vùng kết quả
        initAudio();
    }

    public void initAudio() {
        mPlayer = new MediaPlayerAsynTask(mContext);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    public void playAudio() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each call creates a new player, replacing the one made in initAudio, and the
                // sound starts half a second after the call.
                mPlayer = new MediaPlayerAsynTask(getContext());
                mPlayer.start(mQuestion.getVocabulary().getSoundUrl(), mQuestion.getVocabulary().getWord());
            }
        }, 500);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    public void clearAudio() {
        if (mPlayer != null) {
            mPlayer.release();
        }
    }

    @Override
    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * thiết lập chức năng sắp xếp của câu hỏi đáp án
     */
    private void setupViewSortQuestion() {
        // mảng dữ liệu dự kiến để hiện thị
        layoutCandidate.removeAllViews();
        listButton.clear();
        arrayButtonAnswer.clear();
        ordinarily.clear();
        answerWord = "";
        // One tile is built per choice. The same tile goes into listButton, a fixed list indexed
        // by choice position, and into arrayButtonAnswer, the tiles still available.
        for (int i = 0; i < mQuestion.getChoices().size(); i++) {
            TextView textView = new TextView(mContext);
            textView.setTextSize(20);
            listButton.add(textView);

            textView.setTextColor(ContextCompat.getColor(mContext, R.color.grey_700));
            textView.setGravity(Gravity.CENTER);
            textView.setText(mQuestion.getChoices().get(i));
            textView.setBackgroundResource(R.drawable.bg_sort_word);
            textView.setBackgroundTintList(ContextCompat.getColorStateList(mContext, R.color.white));

            // set view
            layoutCandidate.addView(textView);

            // Every tile is 80dp tall with wrap-content width, plus 10dp right and bottom margins.
            int sizeBacsic = 80;
            int sizeImg = CommonUtils.convertDpToPx(sizeBacsic, mContext);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    sizeImg);
            lp.leftMargin = 0;
            lp.gravity = Gravity.CENTER;
            lp.rightMargin = CommonUtils.convertDpToPx(10, mContext);
            lp.bottomMargin = CommonUtils.convertDpToPx(10, mContext);

            textView.setLayoutParams(lp);
            arrayButtonAnswer.add(textView);
            // sự kiện click
            final int index = i; // phục vù sự kiện click vào
            // The tile stays in the layout but becomes INVISIBLE, so the other tiles keep their
            // positions. The captured index is how removeTextFromResult finds the tile again
            // through listButton.
            textView.setOnClickListener(v -> {
                // đưa kết quả ra vùng kết quả và ẩn và xóa đối tượng khỏi danh sách
                textView.setVisibility(View.INVISIBLE);
                arrayButtonAnswer.remove(textView);
                ordinarily.add(index);
                // nút đóng (xóa) vùng kết quả được hiện ra
                imgClose.setVisibility(View.VISIBLE);

                //cập nhật kết quả
                updateResult(textView.getText().toString());
            });
        }
    }

    //cập nhật vùng kết quả
    private void updateResult(String result) {
        // khỏi tạo đối tượng
        int x = ordinarily.size() - 1;
        // x is the slot just filled: ordinarily already holds the new index, so after the first
        // pick x is 0.
        final RelativeLayout layout = listResult.get(x);
        View line = listResult.get(x).getChildAt(0);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) line.getLayoutParams();
        // The filled slot's underline drops from 3dp to 1dp; a 3dp line marks the slot that
        // receives the next pick.
        layoutParams1.height = CommonUtils.convertDpToPx(1, mContext);
        line.setLayoutParams(layoutParams1);

        final TextView textViewResult = new TextView(mContext);
        textViewResult.setTextSize(20);
        textViewResult.setTextColor(ContextCompat.getColor(mContext, R.color.grey_700));
        textViewResult.setText(result);

        layout.addView(textViewResult);
        RelativeLayout.LayoutParams layout1Params = (RelativeLayout.LayoutParams) textViewResult.getLayoutParams();
        // Line ids are the slot index plus one, as set in setupResultView, so ABOVE x + 1 places
        // the text on top of this slot's own underline.
        layout1Params.addRule(RelativeLayout.ABOVE, x + 1);
        layout1Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textViewResult.setLayoutParams(layout1Params);

        answerWord += result;


        // If another slot follows, its line becomes the 3dp marker. If x was the last slot, every
        // choice has been placed and the host is told to show the check button.
        if (x + 1 < listResult.size()) {
            RelativeLayout LayAnswer = listResult.get(x + 1);
            View lingTemp = LayAnswer.getChildAt(0);
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) lingTemp.getLayoutParams();
            layoutParams2.height = CommonUtils.convertDpToPx(3, mContext);
            lingTemp.setLayoutParams(layoutParams2);
        } else {
            if (mListener != null) {
                mListener.onShowBtnCheck(true);
            }
        }
        // Posted so the scroll runs after the new text has been laid out, keeping the newest slot
        // in view.
        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_RIGHT));
    }

    // xóa từ khỏi vùng kết quả
    private void removeTextFromResult() {

        // Any removal leaves the answer incomplete, so the check button is hidden first.
        if (mListener != null) {
            mListener.onShowBtnCheck(false);
        }

        // điều chỉnh vùng dữ liệu
        answerWord = answerWord.substring(0, answerWord.length() - 1);
        // hủy từ
        listResult.get(ordinarily.size() - 1).removeView(listResult.get(ordinarily.size() - 1).getChildAt(1));

        // bỏ đường gạch đi
        TextView buttonTmp = listButton.get(ordinarily.get(ordinarily.size() - 1)); //tmp
        // The last filled slot, at ordinarily.size() - 1, loses its text view (child 1; the
        // underline is child 0). Its line goes back to 3dp because it is again the next slot to
        // fill.
        View line = listResult.get(ordinarily.size() - 1).getChildAt(0);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) line.getLayoutParams();
        layoutParams1.height = CommonUtils.convertDpToPx(3, mContext);
        line.setLayoutParams(layoutParams1);

        // đường gạch tiếp theo dịch lên
        if (ordinarily.size() < listResult.size()) {
            // The slot after it, if any, had been the marker and returns to 1dp. For example, with
            // 3 of 5 slots filled, slot 2 is cleared and thickened, and slot 3 is thinned.
            RelativeLayout LayAnswer = listResult.get(ordinarily.size());
            View lingTemp = LayAnswer.getChildAt(0);
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) lingTemp.getLayoutParams();
            layoutParams2.height = CommonUtils.convertDpToPx(1, mContext);
            lingTemp.setLayoutParams(layoutParams2);
        }

        arrayButtonAnswer.add(buttonTmp);
        // The index is popped only after the layout changes above, because each of them reads
        // positions from the old size.
        ordinarily.remove(ordinarily.size() - 1);

        buttonTmp.setVisibility(View.VISIBLE);

        // The close button hides once answerWord has no picked text left.
        if (answerWord.equals("")) {
            // nút đóng wvafr kết quả được đóng lại
            imgClose.setVisibility(View.INVISIBLE);
        }
    }

    // thiết lập kết quả
    private void setupResultView() {
        // tạo vùng kết quả dựa trên kích thước mảng dữ liệu
        layoutSort.removeAllViews(); // xóa bố cuc cũ
        listResult.clear();
        // Builds one RelativeLayout slot per choice in listResult order. Each slot holds only its
        // underline as child 0 until updateResult adds the text as child 1.
        for (int i = 0; i < mQuestion.getChoices().size(); i++) {

            // thiết lập vùg kết quả
            RelativeLayout layout = new RelativeLayout(mContext);
            // add view
            layoutSort.addView(layout);
            // thiết lập kich thước view
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            layoutParams.leftMargin = CommonUtils.convertDpToPx(5, mContext);
            layout.setLayoutParams(layoutParams);

            // thiết lập đường gạch ngang đường kết quả
            final View line = new View(mContext);
            // Ids start at 1, matching the ABOVE x + 1 anchor used in updateResult.
            line.setId(i + 1);
            // add view
            line.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_500));
            layout.addView(line);
            //
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // getRealMetrics includes system decorations and exists from API 17; older versions
            // fall back to getMetrics.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                ((Activity) mContext).getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            else
                ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int displayWidth = displayMetrics.widthPixels;

            // measure(0, 0) measures unconstrained in both directions, giving the close button's
            // natural width before any layout pass.
            imgClose.measure(0, 0);
            int widthImgClose = imgClose.getMeasuredWidth();

            int lineWidth;
            // With more than six choices the slots share the row: screen width minus the close
            // button, 120dp and a 5dp margin per slot, divided by the count. For example, 1080px
            // wide, a 96px close button, density 3 and 8 choices give (1080 - 96 - 360 - 120) / 8
            // = 63px. Up to six slots get a fixed 40dp.
            if (mQuestion.getChoices().size() > 6) {
                lineWidth = (displayWidth - widthImgClose - CommonUtils.convertDpToPx(120, mContext) - CommonUtils.convertDpToPx(5, mContext) * mQuestion.getChoices().size()) / mQuestion.getChoices().size();
            } else {
                lineWidth = CommonUtils.convertDpToPx(40, mContext);
            }
            int lineHiegth = CommonUtils.convertDpToPx(1, mContext);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(lineWidth, lineHiegth);
            // The first slot starts as the 3dp marker because it receives the first pick.
            if (i == 0) {
                rlp.height = CommonUtils.convertDpToPx(3, mContext);
            }
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            line.setLayoutParams(rlp);


            // add data
            listResult.add(layout);
        }
    }

    public boolean isRight() {
        // The comparison is against the word itself, while txtVi shows its meaning.
        return CommonProcessUtils.checkMatchingSentence(
                mQuestion.getVocabulary().getWord(),
                answerWord
        );
    }
}
