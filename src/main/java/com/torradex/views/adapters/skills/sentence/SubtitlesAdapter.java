/*
 * Shows a lesson's subtitle lines as a list in which the user picks a language mode, taps a line's
 * play button to select and report it, and taps English words for vocabulary lookup. The
 * constructor starts a fetch of the learner's saved words, and onGetApiData stores the result and
 * redraws, so saved words show a yellow background. A tap on a saved word opens
 * VocalHighLightDialog. A tap on any other word requests a translation and opens SurveyDialog,
 * which calls back onAddWord; that forwards to the host and fetches the saved-word list again. The
 * host hears about every dialog through SubtitleActionListener so it can pause the video.
 */
package com.torradex.views.adapters.skills.sentence;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torradex.R;
import com.torradex.models.Subtitles;
import com.torradex.models.Vocabulary;
import com.torradex.models.enums.LessonType;
import com.torradex.utils.ApiProcessUtils;
import com.torradex.views.listeners.OnGetApiDataListener;
import com.torradex.views.widgets.dialog.SurveyDialog;
import com.torradex.views.widgets.dialog.VocalHighLightDialog;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Locale;

public class SubtitlesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SurveyDialog.AddWordListener, OnGetApiDataListener {

    private Context mContext;
    private String mPostId;
    private ArrayList<Subtitles> mListSubtitles;
    /**
     * Stays null until the first request-code-101 result arrives, and for lesson types other than
     * LEARN_PLAY and SKILL_ADVANCE it is never filled, so no word is highlighted.
     */
    private ArrayList<Vocabulary> mListVocal;

    /**
     * Holds one of the four menu ids handled in onBindViewHolder; any other value matches no case,
     * so a recycled row keeps the visibility from its previous binding.
     */
    private int listenType=R.id.english;
    /**
     * Contraction suffixes that selectionNewWord cuts off a word so that only the base word
     * becomes clickable and is looked up.
     */
    private String[] patten = {"'s", "'re", "'ve", "'d", "'ll", "'m"};

    private LessonType mLessonType;
    private SubtitleActionListener listener;

    public void setOnItemClickListener(SubtitleActionListener listener) {
        this.listener = listener;
    }

    /**
     * Clears every selection flag first, so at most one line is ever selected, then redraws only
     * the old and new rows instead of the whole list.
     */
    public void update(int oldPos,int newPos){
        resetArray();
        mListSubtitles.get(newPos).setSelected(true);
        notifyItemChanged(oldPos);
        notifyItemChanged(newPos);

    }
    public void updateListenType(int type){
        this.listenType=type;
        notifyDataSetChanged();

    }


    /**
     * Passing an AppCompatActivity matters because later code casts mContext to Activity and
     * AppCompatActivity to reach runOnUiThread and the support FragmentManager.
     */
    public SubtitlesAdapter( AppCompatActivity context, ArrayList<Subtitles> listSubtitles,
                                String id, LessonType lessonType) {
        this.mContext = context;
        this.mListSubtitles = listSubtitles;
        this.mPostId = id;
        this.mLessonType = lessonType;

        //API
        if (mLessonType==LessonType.LEARN_PLAY){
            // The result returns later through onGetApiData with request code 101.
            new ApiProcessUtils().getNewWord(mContext,this,101,mPostId);
        }else if (mLessonType== LessonType.SKILL_ADVANCE){
            new ApiProcessUtils().getAdvanceNewWord(mContext,this,101,mPostId,null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_subtitle, viewGroup, false);
        return  new SubtitlesViewHolder(view);
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder viewHolder, final int position) {
        SubtitlesViewHolder holder = (SubtitlesViewHolder) viewHolder;

        //last item
        if (position == mListSubtitles.size()-1){
            holder.viewEmpty.setVisibility(View.VISIBLE);
        }else {
            holder.viewEmpty.setVisibility(View.GONE);
        }

        switch (listenType){
            case R.id.vietnamese:
                holder.txtOnlyListen.setVisibility(View.GONE);
                holder.txtMajor.setVisibility(View.VISIBLE);
                holder.txtMinor.setVisibility(View.GONE);

                holder.txtMajor.setText(mListSubtitles.get(position).getVietnamese());
                holder.viewEmpty.setVisibility(position == mListSubtitles.size()-1 ? View.VISIBLE : View.GONE);
                break;
            case R.id.english:
                holder.txtOnlyListen.setVisibility(View.GONE);
                holder.txtMajor.setVisibility(View.VISIBLE);
                holder.txtMinor.setVisibility(View.GONE);

                holder.txtMajor.setText(mListSubtitles.get(position).getEnglish());
                break;
            case R.id.listen:
                holder.txtOnlyListen.setVisibility(View.VISIBLE);
                // In listen-only mode neither language is shown, only a fixed placeholder string.
                holder.txtOnlyListen.setText(mContext.getResources().getString(R.string.learn_play_txt1));

                holder.txtMajor.setVisibility(View.GONE);
                holder.txtMinor.setVisibility(View.GONE);
                break;
            case R.id.parallel:
                holder.txtOnlyListen.setVisibility(View.GONE);
                holder.txtMajor.setVisibility(View.VISIBLE);
                holder.txtMinor.setVisibility(View.VISIBLE);

                holder.txtMajor.setText(mListSubtitles.get(position).getEnglish());
                holder.txtMinor.setText(mListSubtitles.get(position).getVietnamese());
                break;
        }

        // Must run after the switch, because selectionNewWord rebuilds spans from the text the
        // switch has just set.
        updateView(holder,position);

        // The lambda captures the position of this binding, selects that line alone, redraws every
        // row and reports the position to the host.
        holder.imgPlay.setOnClickListener(v -> {
            resetArray();
            mListSubtitles.get(position).setSelected(true);
            notifyDataSetChanged();

            if (listener!=null){
                listener.onItemClick(position);
            }
        });
    }

    private void updateView(SubtitlesViewHolder holder,int position){

        // Only modes whose major text is English get clickable word spans; Vietnamese and
        // listen-only text is left plain.
        if (listenType==R.id.parallel || listenType==R.id.english){
            holder.txtMajor.setFocusable(true);
            holder.txtMajor.setFocusableInTouchMode(true);
            holder.txtMajor.setTextIsSelectable(true);
            selectionNewWord(holder.txtMajor, mListSubtitles.get(position).isSelected());
        }

        if (mListSubtitles.get(position).isSelected()){
            holder.layoutSubtitles.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.colorPrimary));

            holder.txtOnlyListen.setTextColor(ContextCompat.getColor(mContext,R.color.white));
            holder.txtMajor.setTextColor(ContextCompat.getColor(mContext,R.color.white));
            holder.txtMinor.setTextColor(ContextCompat.getColor(mContext,R.color.white));
            // The selected line shows ic_play and the others ic_pause; unselected rows also force
            // the button back to visible.
            holder.imgPlay.setImageResource(R.drawable.ic_play);
        }else {
            holder.layoutSubtitles.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.grey_200));

            holder.txtOnlyListen.setTextColor(ContextCompat.getColor(mContext,R.color.grey_500));
            holder.txtMajor.setTextColor(ContextCompat.getColor(mContext,R.color.blue_grey_800));
            holder.txtMinor.setTextColor(ContextCompat.getColor(mContext,R.color.grey_500));
            holder.imgPlay.setVisibility(View.VISIBLE);
            holder.imgPlay.setImageResource(R.drawable.ic_pause);
        }

    }

    /**
     * Splits the text into word segments and puts one ClickableSpan on each segment that starts
     * with a letter or digit; LinkMovementMethod is what routes taps to those spans. Trimming and
     * resetting the text as SPANNABLE is needed so the cast to Spannable holds.
     */
    private void selectionNewWord(final TextView textView, boolean isSelect) {
        String text = textView.getText().toString().trim();
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(text, TextView.BufferType.SPANNABLE);
        final Spannable spans = (Spannable) textView.getText();
        BreakIterator iterator = BreakIterator.getWordInstance(Locale.US);

        iterator.setText(text);
        int start = iterator.first();
        //nếu khác -1 là chưa kết thúc
        while (iterator.next() != BreakIterator.DONE) {
            int end = iterator.current();
            String word = text.substring(start, end).toLowerCase();
            // Punctuation and space segments fail this test and get no span.
            if (Character.isLetterOrDigit(word.charAt(0))) {
                for (int i = 0; i < patten.length; i++) {
                    // If "it's" comes back as one segment at 0..4, it contains "'s", so the word
                    // becomes "it" and end drops to 2. Start is then set to 2, so the next segment
                    // is read as "'s " from 2 to 5, and its leading apostrophe keeps it
                    // unclickable.
                    if (word.contains(patten[i])) {
                        word = word.split(patten[i])[0];
                        end = start + word.length();
                    }
                }
                ClickableSpan myClickableSpan = getClickableSpan(word, isSelect);
                spans.setSpan(myClickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            start = end;
        }

    }

    /**
     * The span closes over the trimmed lowercase word and the row's selection state, so colours
     * are fixed when the span is built and change only on rebind.
     */
    private ClickableSpan getClickableSpan(final String word, boolean isSelect) {
        return new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // A word already in the saved list opens its stored entry locally; only unknown
                // words cost a translation request, answered with request code 102.
                if (mListVocal!=null){
                    for (Vocabulary vocabulary : mListVocal){
                        if (word.toLowerCase().equals(vocabulary.getWord().toLowerCase())){
                            showHighLightDialog(vocabulary);
                            return;
                        }
                    }
                }

                //vocabulary detail
                new ApiProcessUtils().translateVocabulary(mContext,SubtitlesAdapter.this,102,word);
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(mContext.getResources().getColor(R.color.black));

                // A saved word gets a yellow background and keeps black text, returning before the
                // selection colour below is applied.
                if (mListVocal!=null){
                    for (Vocabulary vocabulary : mListVocal){
                        if (word.toLowerCase().equals(vocabulary.getWord().toLowerCase())){
                            ds.bgColor = mContext.getResources().getColor(R.color.yellow_200);
                            return;
                        }
                    }
                }

                if (isSelect){
                    ds.setColor(Color.WHITE);
                }else {
                    ds.setColor(ContextCompat.getColor(mContext,R.color.blue_grey_800));
                }


            }
        };
    }

    /**
     * Passes the Vocabulary under key "111" and makes the dialog non-cancelable.
     * commitAllowingStateLoss lets the add go ahead even after the activity has saved its state,
     * instead of throwing.
     */
    private void showHighLightDialog(Vocabulary vocabulary){
        VocalHighLightDialog dialog = new VocalHighLightDialog();

        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
        Bundle bundle =new Bundle();
        bundle.putSerializable("111",vocabulary);
        dialog.setArguments(bundle);
        dialog.setCancelable(false);
        FragmentManager fm = ((AppCompatActivity)mContext).getSupportFragmentManager();
        fm.beginTransaction().add(dialog, "tag").commitAllowingStateLoss();

        if (listener!=null){
            listener.onPauseVideo();
        }
    }

    @Override
    public int getItemCount() {
        return mListSubtitles.size();
    }

    /**
     * Caches the row's views once per inflated item_subtitle layout so binding does no lookups.
     */
    public static class SubtitlesViewHolder extends RecyclerView.ViewHolder {

        private TextView txtOnlyListen;
        private TextView txtMajor;
        private TextView txtMinor;
        private LinearLayout layoutSubtitles;
        private ImageView imgPlay;
        private View viewEmpty;


        SubtitlesViewHolder(View itemView) {
            super(itemView);
            txtOnlyListen=itemView.findViewById(R.id.txt_only_listen);
            txtMajor = itemView.findViewById(R.id.txt_major);
            txtMinor = itemView.findViewById(R.id.txt_minor);
            layoutSubtitles = itemView.findViewById(R.id.layout_text_subtitle);
            imgPlay = itemView.findViewById(R.id.img_play);
            viewEmpty = itemView.findViewById(R.id.view_empty);
        }

    }

    private void resetArray() {
        for (Subtitles subtitles : mListSubtitles) {
            subtitles.setSelected(false);
        }
    }

    /**
     * Called back by SurveyDialog after the user acts on a word; refetching the saved-word list
     * makes a newly added word appear highlighted once the 101 result arrives.
     */
    @Override
    public void onAddWord(boolean listen) {
        if (listener!=null){
            listener.onAddWord(listen);
        }
        //reload list
        if (mLessonType==LessonType.LEARN_PLAY){
            new ApiProcessUtils().getNewWord(mContext,this,101,mPostId);
        }else if (mLessonType== LessonType.SKILL_ADVANCE){
            new ApiProcessUtils().getAdvanceNewWord(mContext,this,101,mPostId,null);
        }
    }

    @Override
    public void onGetApiData(Object object, int requestCode) {
        if (requestCode == 101){    //new word
            mListVocal = (ArrayList<Vocabulary>)object;
            // The refresh is posted through runOnUiThread so notifyDataSetChanged runs on the main
            // thread whatever thread delivers the result.
            if (mContext!=null){
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }

        if (requestCode == 102){
            Vocabulary vocabulary = (Vocabulary)object;
            SurveyDialog dialog = new SurveyDialog();

            dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.NoTitleDialog);
            Bundle bundle =new Bundle();
            // The dialog gets the lesson type, post id and translated Vocabulary so it can act on
            // the same lesson the adapter fetches for.
            bundle.putString("111",mLessonType.toString());
            bundle.putString("112",mPostId);
            bundle.putSerializable("Word",vocabulary);
            dialog.setArguments(bundle);
            dialog.setCancelable(false);
            FragmentManager fm = ((AppCompatActivity)mContext).getSupportFragmentManager();
            fm.beginTransaction().add(dialog, "tag").commitAllowingStateLoss();

            // Registering this adapter is what routes the dialog's result into onAddWord.
            dialog.setOnCallBack(this);
            if (listener!=null){
                listener.onPauseVideo();
            }
        }

    }

    /**
     * The host supplies this to receive line taps, pause requests whenever a dialog opens, and
     * word-add results.
     */
    public interface SubtitleActionListener {
        void onItemClick(int position);
        void onPauseVideo();
        void onAddWord(boolean isAdd);
    }

}
